/*
 * Text view that takes part in the Occasio view tree. Lookups of fragments, activity, storyboard
 * and properties go through a ParentHelper built from the parent and the LabelProperties. Appliers
 * registered by LabelProperties are kept in an ApplierContainer. Drawing is routed through
 * CompatDrawDispatcher and measuring through ArchitectMeasureHelper. The compat and architect
 * objects are null until their setters run, and those helpers receive them as they stand, so
 * drawing or measuring before the setters run passes null.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label;

import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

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
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.ArchitectMeasureHelper;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.CompatDrawDispatcher;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat;

public class Label extends AppCompatTextView
        implements IOccasioCompatible<LabelProperties> {

    /**
     * Holds every applier the properties object attaches; both apply overloads simply forward
     * here.
     */
    private final ApplierContainer applierContainer = new ApplierContainer();
    private final ParentHelper<LabelProperties> parentHelper;

    private IOccasioArchitect iOccasioArchitect;
    private IOccasioCompat iOccasioCompat;

    public Label(Parent parent, LabelProperties properties) {
        // The Android context comes from the parent, and the parent and properties are kept only
        // inside the ParentHelper.
        super(parent.getContext());
        parentHelper = new ParentHelper<>(parent, properties);
    }

    @Override
    public <T> void apply(AnyProperty<T> property, SingleApplier<T> applier) {
        applierContainer.apply(property, applier);
    }

    @Override
    public void draw(Canvas canvas) {
        // This hook runs before the whole view is drawn, background included, while onDraw below
        // wraps only the content drawing with a pre and a post call.
        CompatDrawDispatcher.preDraw(iOccasioCompat, this, canvas);
        super.draw(canvas);
    }

    @Override
    public View getAsAndroidView() {
        return this;
    }

    @Override
    public InterfaceFragment getInterfaceFragment() {
        return parentHelper.getInterfaceFragment();
    }

    @Override
    public MainActivity getMainActivity() {
        return parentHelper.getMainActivity();
    }

    @Override
    public ModalFragment getModalFragment() {
        return parentHelper.getModalFragment();
    }

    @Override
    public PushFragment getPushFragment() {
        return parentHelper.getPushFragment();
    }

    @Override
    public StoryboardInterface getStoryboardInterface() {
        return parentHelper.getStoryboardInterface();
    }

    @Override
    public void onDraw(Canvas canvas) {
        CompatDrawDispatcher.preOnDraw(iOccasioCompat, this, canvas);
        super.onDraw(canvas);
        CompatDrawDispatcher.postOnDraw(iOccasioCompat, this, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The architect may replace the measure specs: when it returns a derivation, the label is
        // measured with the derivation's width and height specs; when it returns null, the
        // parent's specs are used unchanged.
        IOccasioArchitect.Derivation derivation = ArchitectMeasureHelper.measure(iOccasioArchitect, this, widthMeasureSpec, heightMeasureSpec);
        if (derivation != null) {
            super.onMeasure(derivation.getViewWidthSpec(), derivation.getViewHeightSpec());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Called by the parent with this child's bounds, before (pre) or after (post) the parent draws
     * it; both calls are forwarded to the compat object.
     */
    @Override
    public void postDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        CompatDrawDispatcher.postDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }

    @Override
    public void preDrawFromParent(Canvas canvas, int left, int top, int right, int bottom) {
        CompatDrawDispatcher.preDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom);
    }

    @Override
    public void setOccasioArchitect(IOccasioArchitect iOccasioArchitect) {
        this.iOccasioArchitect = iOccasioArchitect;
    }

    @Override
    public void setOccasioCompat(IOccasioCompat iOccasioCompat) {
        this.iOccasioCompat = iOccasioCompat;
        // The dispatcher is told as soon as a compat object is set, after the field is updated, so
        // later draw hooks see the same object.
        CompatDrawDispatcher.compatConnected(iOccasioCompat, this);
    }

    @Override
    public void apply(AbstractApplier applier) {
        applierContainer.apply(applier);
    }

    @Override
    public LabelProperties getProperties() {
        return parentHelper.getProperties();
    }
}
