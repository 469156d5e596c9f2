/*
 * Averages two screen points' coordinates, e.g. (0,0) and (4,2) give (2,1).
 */
package geometry2

import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate

internal fun midpoint(
    a: ScreenPointCoordinate,
    b: ScreenPointCoordinate,
): ScreenPointCoordinate =
    ScreenPointCoordinate((a.x + b.x) / 2f, (a.y + b.y) / 2f)
