/*
 * A function type turning a tile index into a typed Tile.
 */
package app.tile

import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex

interface TileFactory<T : Any> : (TileIndex) -> Tile<T>
