package lifecycle

import android.os.Bundle

import cynelia.com.occasio.ui.FragmentLifecycle.MapInterface

/**
 * The default lifecycle calls of [MapInterface] for Java views, which don't inherit Kotlin's
 * default bodies: each does nothing.
 */
object MapInterfaceDefaults {
    @JvmStatic fun onCreate(view: MapInterface, savedInstanceState: Bundle?) {}
    @JvmStatic fun onStart(view: MapInterface) {}
    @JvmStatic fun onAttach(view: MapInterface) {}
    @JvmStatic fun onDetach(view: MapInterface) {}
    @JvmStatic fun onStop(view: MapInterface) {}
    @JvmStatic fun onSaveInstanceState(view: MapInterface, outState: Bundle?) {}
    @JvmStatic fun onDestroy(view: MapInterface) {}
    @JvmStatic fun onLowMemory(view: MapInterface) {}
}
