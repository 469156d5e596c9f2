package cynelia.com.occasio.ui

import android.os.Bundle

/**
 * The screen fragment's lifecycle as the views that need it (the map, a barcode) receive it.
 */
object FragmentLifecycle {

    /** A view told of its screen's lifecycle; each call does nothing unless the view overrides it. */
    interface MapInterface {
        fun onCreate(savedInstanceState: Bundle?) {}
        fun onStart() {}
        fun onAttach() {}
        fun onPause() {}
        fun onResume() {}
        fun onDetach() {}
        fun onStop() {}
        fun onSaveInstanceState(outState: Bundle?) {}
        fun onDestroy() {}
        fun onLowMemory() {}
    }
}
