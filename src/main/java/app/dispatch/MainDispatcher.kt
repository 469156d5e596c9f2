/*
 * Declares a sealed dispatcher type extending z1_2 and implementing p0_2.
 */
package app.dispatch

import bd.p0_2
import bd.z1_2

sealed class MainDispatcher :
    z1_2(), p0_2
