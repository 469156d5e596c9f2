package tracing;

/**
 * Starts screen traces.
 */
public final class Tracer
{
    private Tracer()
    {
    }

    public static Trace startTrace(TraceType type, String name)
    {
        return new Trace(type, name);
    }
}
