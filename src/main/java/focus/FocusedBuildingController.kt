package focus

import app.gesture2.BuildingFocusListener
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.opengl.building.BuildingState
import com.pelvirel.maplayr.model.state.MapViewState

/**
 * Finds each frame the buildings whose influence area and span hold the camera, and tells its
 * listeners which buildings came into and went out of focus.
 */
class FocusedBuildingController : MapView.FrameProvider {
    private val listeners = ArrayList<BuildingFocusListener>()
    private var focusedBuildings: Set<Building> = emptySet()

    fun addListener(listener: BuildingFocusListener) {
        listeners += listener
    }

    override fun provideFrame(createFrame: () -> MapViewFrameContext?) {
        if (listeners.isEmpty()) return
        val frame = createFrame() ?: return
        val focused = frame.mapViewContext.map.buildings
            .filter { it.influenceArea.contains(frame) && it.influenceSpan.contains(frame) }
            .toSet()
        val gained = focused - focusedBuildings
        val lost = focusedBuildings - focused
        focusedBuildings = focused
        lost.forEach { building -> listeners.forEach { it.buildingDidBecomeUnfocused(building) } }
        gained.forEach { building -> listeners.forEach { it.buildingDidBecomeFocused(building) } }
    }

    fun saveState() = BuildingState(focusedBuildings)

    fun restoreState(state: MapViewState) {
        focusedBuildings = state.buildingState.focusedBuildings
    }
}
