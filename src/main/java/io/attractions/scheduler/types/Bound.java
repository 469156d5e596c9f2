package io.attractions.scheduler.types;

/**
 * A point from which ranges are looked for; inclusive keeps a range that ends exactly there.
 */
public class Bound<S> {
    public final S value;
    public final boolean inclusive;

    public Bound(S value, boolean inclusive) {
        this.value = value;
        this.inclusive = inclusive;
    }
}
