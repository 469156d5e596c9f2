/*
 * Rejects a Matrix3 array, naming the size given against nine.
 */
package com.pelvirel.maplayr.model.geometry.matrix

class Matrix3ArraySizeException(size: Int) : IllegalArgumentException("Matrix3 needs 9 values, got $size")
