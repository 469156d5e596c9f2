/*
 * Rejects a Matrix4 array, naming the size given against sixteen.
 */
package com.pelvirel.maplayr.model.geometry.matrix

class Matrix4ArraySizeException(size: Int) : IllegalArgumentException("Matrix4 needs 16 values, got $size")
