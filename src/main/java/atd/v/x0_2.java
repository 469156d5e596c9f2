package atd.v;

/**
 * Final class with no fields, methods or constructors of its own.
 */
public final class x0_2 {
}
