package io.attractions.scheduler.types;

/**
 * Thrown when a range would end before it starts.
 */
public class RangeOrderException extends Exception {
    public RangeOrderException(Object start, Object end) {
        super("Range ends before it starts: " + start + " > " + end);
    }
}
