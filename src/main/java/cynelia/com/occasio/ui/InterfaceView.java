/*
 * Builds the common frame of an interface screen. It inflates a vertical layout with a background
 * image, a toolbar and a container, sets the background color and image from global properties,
 * and moves the given object's Android view into the container. The background image loads
 * asynchronously through an applier that passes its updatables along with the request, and it is
 * set only when the load succeeds. The view consumes every touch that reaches its own
 * onTouchEvent.
 */
package cynelia.com.occasio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.R;
import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.loaders.Request;
import cynelia.com.occasio.ui.presentation.GlobalToolbar;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;
import cynelia.com.occasio.update_notifications.IUpdatables;

/**
 * UI of an interface, with a background, a toolbar and a content view.
 *
 */

public class InterfaceView extends LinearLayout
{
    /**
     * Runs the background applier registered in the constructor and supplies the updatables that
     * go with the image request.
     */
    private final ApplierContainer applierContainer = new ApplierContainer();
    private final GlobalToolbar toolbar;

    public InterfaceView(Context context, IOccasioCompatible o)
    {
        super(context);

        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_interface, this, true);

        final ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);

        toolbar = (GlobalToolbar) findViewById(R.id.toolbar);

        ViewGroup container = (FrameLayout) findViewById(R.id.container);

        applierContainer.apply(
                new AbstractApplier()
                {
                    @Override
                    public void apply(ApplierContainer owner, IUpdatables updatables)
                    {
                        BaseOccasioApplication.getGlobalProperties().loadBackgroundImage(
                                InterfaceView.this.getResources(),
                                new Request.Callback<Drawable>()
                                {
                                    @Override
                                    protected void onCancelled()
                                    {

                                    }

                                    @Override
                                    public void onFailure()
                                    {}

                                    @Override
                                    public void onSuccess(Drawable result)
                                    {
                                        backgroundImage.setImageDrawable(result);
                                    }
                                },
                                updatables
                        );
                    }
                }
        );

        setBackgroundColor(BaseOccasioApplication.getGlobalProperties().getBackgroundColor());

        // A null object leaves the container empty, but background and toolbar are already set up.
        if(null == o) return;

        View v = o.getAsAndroidView();

        // A view can have only one parent, so it is detached from any current one first; addView
        // would otherwise throw IllegalStateException.
        ViewParent parent = v.getParent();

        if(parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(v);
        }

        container.addView(v);
    }

    public GlobalToolbar getGlobalToolbar()
    {
        return toolbar;
    }

    /**
     * Returning true claims every touch that reaches this view, so parent views do not receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }
}
