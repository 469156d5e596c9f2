/*
 * Checks that a map view's camera position and terrain animation state survive Android's save and
 * restore. State saved from one view goes through a real Parcel and is restored into a fresh view
 * of the same map, and the fresh view's next frame must match a reference frame taken before
 * saving.
 */
package com.pelvirel.maplayr

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapViewStateTest {

    @Test
    fun cameraAndLevelSurviveSaveAndRestoreThroughAParcel() {
        val view = TestMaps.mapView()
        val hall = view.map!!.buildings.single()
        view.moveCamera(coordinate = GeographicCoordinate(51.9995, 4.0005), altitude = 100.0)
        view.selectBuildingLevel(hall, hall.levels[1])
        // The reference frame is taken one second ahead, after the level change has settled, and
        // the restored view must reproduce it.
        val saved = view.createFrameContext(System.nanoTime() + 1_000_000_000L)!!
        Thread.sleep(400) // saving samples the camera and terrain now, after the 0.3 s level transition

        // Android saves hierarchy state only for views with an id, and restores it by the same id,
        // so both views get id 1.
        view.id = 1
        val states = SparseArray<Parcelable>()
        view.saveHierarchyState(states)
        val parcel = Parcel.obtain()
        // Writing the Bundle into a Parcel and reading it back makes every saved value actually go
        // through parceling.
        parcel.writeBundle(states[1] as Bundle)
        parcel.setDataPosition(0)
        val restored = TestMaps.mapView(view.map!!)
        restored.id = 1
        restored.restoreHierarchyState(SparseArray<Parcelable>().apply { put(1, parcel.readBundle(javaClass.classLoader)) })

        val frame = restored.createFrameContext()!!
        assertEquals(saved.cameraPosition.x, frame.cameraPosition.x, 1e-4f)
        assertEquals(saved.cameraPosition.y, frame.cameraPosition.y, 1e-4f)
        assertEquals(saved.cameraPosition.elevation, frame.cameraPosition.elevation, 1e-4f)
        assertEquals(saved.animatingTerrainConfigurations.configurations, frame.animatingTerrainConfigurations.configurations)
    }
}
