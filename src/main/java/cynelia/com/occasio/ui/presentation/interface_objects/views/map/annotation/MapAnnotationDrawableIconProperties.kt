/*
 * Describes one map marker's look. Data-class equality over all four fields makes it the cache key
 * in MapAnnotationDrawableIconGenerator.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.graphics.Typeface
import cynelia.com.occasio.io.types.data.individual.image.description.ImageDescription

data class MapAnnotationDrawableIconProperties(var iconImage: ImageDescription,
                                               var iconColor: Int,
                                               var iconLabel: String?,
                                               var iconLabelFont: Typeface?)
