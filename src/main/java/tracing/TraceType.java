package tracing;

/**
 * What a trace measures.
 */
public enum TraceType
{
    ACTIVITY,
    FRAGMENT
}
