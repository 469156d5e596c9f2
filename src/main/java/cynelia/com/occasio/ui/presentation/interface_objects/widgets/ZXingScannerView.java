/*
 * Adapts the library's barcode scanner view to the app's component model. ParentHelper holds the
 * parent and the typed properties and answers every context lookup: activity, fragments and
 * storyboard. ApplierContainer receives property appliers. An optional architect can replace the
 * measure specs before the library measures, and an optional compat object gets hooks around this
 * view's own drawing. Around each child, the view also forwards parent-side pre and post hooks
 * with the child's margins, so a child that is itself compatible can take part.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.widgets;

import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.AnyProperty;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.ParentHelper;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.ArchitectMeasureHelper;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.CompatDrawDispatcher;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat;

public class ZXingScannerView<P extends IOccasioCompatibleProperties> extends me.dm7.barcodescanner.zxing.ZXingScannerView implements IOccasioCompatible<P> {

    /**
     * Collects appliers passed in through both apply overloads; this view only forwards to it and
     * never reads it directly.
     */
    private final ApplierContainer applierContainer = new ApplierContainer();

    private final ParentHelper<P> parentHelper;

    private IOccasioArchitect iOccasioArchitect;
    /**
     * Stays null until setOccasioCompat runs; CompatDrawDispatcher skips every compat hook while
     * it is null, so drawing works without one.
     */
    private IOccasioCompat iOccasioCompat;

    public ZXingScannerView(Parent parent, P properties) {
        // The library view is built from the parent's context; the parent itself is kept only
        // inside parentHelper.
        super(parent.getContext());

        parentHelper = new ParentHelper<>(parent, properties);
    }

    @Override
    public void apply(AbstractApplier applier) {
        applierContainer.apply(applier);
    }

    @Override
    public <T> void apply(AnyProperty<T> property, SingleApplier<T> applier) {
        applierContainer.apply(property, applier);
    }

    @Override
    public P getProperties() {
        return parentHelper.getProperties();
    }

    @Override
    public View getAsAndroidView() { return this; }

    @Override
    public InterfaceFragment getInterfaceFragment() { return parentHelper.getInterfaceFragment(); }

    @Override
    public MainActivity getMainActivity() { return parentHelper.getMainActivity(); }

    @Override
    public ModalFragment getModalFragment() { return parentHelper.getModalFragment(); }

    @Override
    public PushFragment getPushFragment() { return parentHelper.getPushFragment(); }

    @Override
    public StoryboardInterface getStoryboardInterface() { return parentHelper.getStoryboardInterface(); }


    @Override
    public void setOccasioArchitect(IOccasioArchitect iOccasioArchitect) {
        this.iOccasioArchitect = iOccasioArchitect;
    }


    @Override
    public void setOccasioCompat(IOccasioCompat iOccasioCompat) {
        this.iOccasioCompat = iOccasioCompat;
        // The compat learns about this view as soon as it is set; passing null stores null and
        // notifies nothing.
        CompatDrawDispatcher.compatConnected(iOccasioCompat, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a derivation comes back, both of its specs replace the incoming ones; otherwise the
        // parent's specs pass through unchanged.
        IOccasioArchitect.Derivation derivation = ArchitectMeasureHelper.measure(iOccasioArchitect, this, widthMeasureSpec, heightMeasureSpec);

        if (derivation != null) {
            super.onMeasure(derivation.getViewWidthSpec(), derivation.getViewHeightSpec());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The cast relies on each child carrying FrameLayout params; any other params type throws
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();

        // The pre hook runs before the child paints and the post hook after it, so a compatible
        // child can draw both behind and in front of itself; margins are passed as left, top,
        // right, bottom.
        CompatDrawDispatcher.dispatchPreDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        boolean returnValue = super.drawChild(canvas, child, drawingTime);

        CompatDrawDispatcher.dispatchPostDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        // The invalidate flag from the framework's drawChild is returned unchanged.
        return returnValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // These hooks wrap only this view's own content drawing, not its children.
        CompatDrawDispatcher.preOnDraw(iOccasioCompat, this, canvas);
        super.onDraw(canvas);
        CompatDrawDispatcher.postOnDraw(iOccasioCompat, this, canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw gets only a pre hook, and it runs before super.draw, so whatever the compat does to
        // the canvas is in place for the whole draw pass, children included.
        CompatDrawDispatcher.preDraw(iOccasioCompat, this, canvas);
        super.draw(canvas);
    }

    @Override
    public void preDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        // Runs when this view's parent draws it as a child; the compat receives this view's
        // margins.
        CompatDrawDispatcher.preDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }

    @Override
    public void postDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        CompatDrawDispatcher.postDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }
}
