package cynelia.com.occasio.ui.presentation.interface_objects.widgets;

import android.graphics.Canvas;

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
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.ArchitectMeasureHelper;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.CompatDrawDispatcher;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat;

/**
 * android.widget.FrameLayout that joins the Occasio pipeline: it holds its property appliers, and its measuring and
 * drawing go through the optional architect and compat hooks, for itself and for each child.
 */
public class FrameLayout<P extends IOccasioCompatibleProperties> extends android.widget.FrameLayout implements IOccasioCompatible<P> {
    private final ApplierContainer applierContainer = new ApplierContainer();
    private final Parent parent;
    private final P properties;
    private IOccasioArchitect iOccasioArchitect;
    private IOccasioCompat iOccasioCompat;

    public FrameLayout(Parent parent, P properties) {
        super(parent.getContext());
        this.parent = parent;
        this.properties = properties;
    }

    @Override
    public P getProperties() {
        return properties;
    }

    @Override
    public InterfaceFragment getInterfaceFragment() { return parent.getInterfaceFragment(); }

    @Override
    public MainActivity getMainActivity() { return parent.getMainActivity(); }

    @Override
    public ModalFragment getModalFragment() { return parent.getModalFragment(); }

    @Override
    public PushFragment getPushFragment() { return parent.getPushFragment(); }

    @Override
    public StoryboardInterface getStoryboardInterface() { return parent.getStoryboardInterface(); }

    @Override
    public android.view.View getAsAndroidView() {
        return this;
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
    public void setOccasioArchitect(IOccasioArchitect iOccasioArchitect) {
        this.iOccasioArchitect = iOccasioArchitect;
    }

    @Override
    public void setOccasioCompat(IOccasioCompat iOccasioCompat) {
        this.iOccasioCompat = iOccasioCompat;
        CompatDrawDispatcher.compatConnected(iOccasioCompat, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IOccasioArchitect.Derivation derivation = ArchitectMeasureHelper.measure(iOccasioArchitect, this, widthMeasureSpec, heightMeasureSpec);
        if (derivation != null) {
            super.onMeasure(derivation.getViewWidthSpec(), derivation.getViewHeightSpec());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, android.view.View child, long drawingTime) {
        CompatDrawDispatcher.dispatchPreDrawFromParent(child, canvas, child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        boolean returnValue = super.drawChild(canvas, child, drawingTime);
        CompatDrawDispatcher.dispatchPostDrawFromParent(child, canvas, child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        return returnValue;
    }

    @Override
    public void draw(Canvas canvas) {
        CompatDrawDispatcher.preDraw(iOccasioCompat, this, canvas);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CompatDrawDispatcher.preOnDraw(iOccasioCompat, this, canvas);
        super.onDraw(canvas);
        CompatDrawDispatcher.postOnDraw(iOccasioCompat, this, canvas);
    }

    @Override
    public void preDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        CompatDrawDispatcher.preDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }

    @Override
    public void postDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        CompatDrawDispatcher.postDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }
}
