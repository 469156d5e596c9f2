package appliers;

import cynelia.com.occasio.io.property.AbstractApplier;

/**
 * Runs appliers and keeps them while it lives.
 */
public interface ApplierHost {
    void apply(AbstractApplier applier);
}
