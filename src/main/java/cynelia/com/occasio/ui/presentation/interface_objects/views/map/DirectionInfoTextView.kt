/*
 * Text view that shows one of two route labels, time or distance, and flips between them on each
 * tap. It stays hidden until setDirectionLabels supplies labels and hides again when they are
 * cleared. All three constructors set the same hidden state and toggle listener.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class DirectionInfoTextView : AppCompatTextView {

    /**
     * false selects the time label and true the distance label; it starts on time and is kept when
     * labels change.
     */
    private var showingDistance: Boolean = false
    private var directionLabels: DirectionLabels? = null

    constructor(context: Context) : super(context) {
        visibility = View.GONE
        setOnClickListener {
            // Toggles before reading so the tap shows the other label; with no labels set the text
            // becomes null.
            showingDistance = !showingDistance
            text = directionLabels?.getString(showingDistance)
        }
    }

    fun setDirectionLabels(labels: DirectionLabels?) {
        directionLabels = labels
        visibility = if (labels != null) View.VISIBLE else View.GONE
        // Keeps the current mode, so new labels show distance if the user last tapped over to
        // distance.
        text = labels?.getString(showingDistance)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        visibility = View.GONE
        setOnClickListener {
            showingDistance = !showingDistance
            text = directionLabels?.getString(showingDistance)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        visibility = View.GONE
        setOnClickListener {
            showingDistance = !showingDistance
            text = directionLabels?.getString(showingDistance)
        }
    }
}
