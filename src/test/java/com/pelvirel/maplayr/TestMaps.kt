/*
 * bundle finds a named test folder through its manifest.json on the classpath, and mapView loads
 * the default bundle unless it is given a map.
 */
package com.pelvirel.maplayr

import android.view.View
import app.map.BundleSource
import com.pelvirel.maplayr.model.map.Map
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The small bundles under src/test/resources/map, and a laid-out map view showing one. */
object TestMaps {
    fun bundle(name: String = "bundle") =
        BundleSource.FileBundleSource(File(javaClass.getResource("/map/$name/manifest.json")!!.toURI()).parent)

    fun mapView(map: Map = Map.load(bundle())): MapView {
        val view = MapView(RuntimeEnvironment.getApplication(), null)
        view.map = map
        // An exact 800-pixel spec followed by layout gives the view a real size before any frame
        // is requested.
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 800, 800)
        return view
    }
}
