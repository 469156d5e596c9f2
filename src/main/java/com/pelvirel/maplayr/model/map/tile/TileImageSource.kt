/*
 * Wraps a callback that turns a tile index into either a bitmap or an empty result.
 */
package com.pelvirel.maplayr.model.map.tile

import android.graphics.Bitmap

data class TileImageSource(
    val tileSource: (TileIndex) -> Result
) {

    sealed class Result {
        class Success(val image: Bitmap) : Result()
        object Empty : Result()
    }
}
