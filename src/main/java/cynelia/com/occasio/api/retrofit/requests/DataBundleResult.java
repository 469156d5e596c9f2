package cynelia.com.occasio.api.retrofit.requests;

/**
 * The outcome of fetching the app's data bundle from the API.
 */
public abstract class DataBundleResult
{
    private DataBundleResult()
    {
    }

    /**
     * shouldReport is false for failures that are expected, such as being offline.
     */
    public static final class Unsuccessful extends DataBundleResult
    {
        private final Throwable throwable;
        private final boolean report;

        public Unsuccessful(Throwable throwable, boolean shouldReport)
        {
            this.throwable = throwable;
            this.report = shouldReport;
        }

        public Throwable getThrowable()
        {
            return throwable;
        }

        public boolean shouldReport()
        {
            return report;
        }
    }
}
