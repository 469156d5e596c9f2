package cynelia.com.app;

public final class BuildConfig {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String APPLICATION_ID = "com.sampleresort.app";
    public static final String BUGSNAG_VERSION_NAME = "1.0.14+c4b91ab";
    public static final int BUGSNAG_VERSION_CODE = 1000014;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "sampleresortProduction";
    public static final String FLAVOR_environment = "production";
    public static final String FLAVOR_resort = "sampleresort";
    public static final String[] LOCALE_LIST = {"en"};
    public static final int VERSION_CODE = 49;
    public static final String VERSION_NAME = "1.0.12";
}
