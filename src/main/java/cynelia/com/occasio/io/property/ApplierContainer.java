/*
 * Owns the clearable appliers created for one host. clearAll clears each one and then empties the
 * list. Both apply methods wrap their argument in an object whose constructor runs it at once.
 */
package cynelia.com.occasio.io.property;

import java.util.ArrayList;
import java.util.List;

import appliers.ApplierHost;
import w1.Clearable;

public class ApplierContainer implements ApplierHost {
    private final List<Clearable> appliers = new ArrayList<>();

    public void clearAll() {
        for (Clearable clearable : appliers) {
            clearable.clear();
        }
        appliers.clear();
    }

    public <T> void apply(AnyProperty<T> property, SingleApplier<T> applier) {
        appliers.add(new SingleApplier.ObservingApplier<>(applier, property));
    }

    @Override
    public void apply(AbstractApplier applier) {
        appliers.add(new AbstractApplier.Holder(applier));
    }
}
