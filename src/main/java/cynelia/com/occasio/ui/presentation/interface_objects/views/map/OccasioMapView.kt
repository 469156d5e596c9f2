/*
 * Wraps a Google Maps MapView so it can sit inside a vertical ScrollView and report single taps.
 * Every touch event is first fed to a GestureDetector, whose confirmed single taps go to the
 * registered OnMapTouchListener with view-relative coordinates. When a parent ScrollView is set,
 * interception is steered so that drags stay with the map instead of scrolling the page.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ScrollView
import com.google.android.gms.maps.MapView

class OccasioMapView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): MapView(context, attributeSet) {

    private val tapDetector = GestureDetector(context, MapGestureTap())

    private var parentScrollView: ScrollView? = null

    private var mapTouchListener: OnMapTouchListener? = null

    fun setOnMapTouchListener(mapTouchListener: OnMapTouchListener?) {
        this.mapTouchListener = mapTouchListener
    }

    fun setParentScrollView(parentScrollView: ScrollView?) {
        this.parentScrollView = parentScrollView
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let{
            // Fed before normal dispatch, so the detector sees every event, including those the
            // map itself consumes.
            tapDetector.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Without a parent ScrollView, interception falls back to the default MapView behaviour.
        return parentScrollView?.let {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Asks the parent and its ancestors not to steal the gesture, so a drag that
                    // starts on the map pans the map rather than scrolling the page.
                    it.requestDisallowInterceptTouchEvent(true)
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    it.requestDisallowInterceptTouchEvent(true)
                    false
                }

                MotionEvent.ACTION_UP -> {
                    // Lets the parent intercept again once the finger lifts. Returning true routes
                    // this up event to this view's own onTouchEvent instead of its children.
                    it.requestDisallowInterceptTouchEvent(false)
                    true
                }

                else -> super.onInterceptTouchEvent(ev)
            }
        } ?: super.onInterceptTouchEvent(ev)
    }

    inner class MapGestureTap: GestureDetector.SimpleOnGestureListener() {
        /**
         * Fires only after the detector rules out a double tap, so a double-tap zoom does not also
         * report a tap.
         */
        override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
            mapTouchListener?.onMapTouch(ev.x, ev.y)
            return super.onSingleTapConfirmed(ev)
        }
    }
}
