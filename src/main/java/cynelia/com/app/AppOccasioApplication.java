/*
 * Application subclass that supplies the Occasio framework base class with this app's settings.
 * These are values from the generated BuildConfig, asset-based data and static directories, the
 * bundled Occasio.js and Occasio.json text, a locale string resource, deep-link routing, a Zappar
 * JavaScript bridge and a logger. Each override just returns or builds its value. The only
 * ordering is in onCreate, where the shared logger is started before the parent's startup runs.
 */
package cynelia.com.app;

import android.net.Uri;

import cynelia.com.occasio.OccasioApplication;
import cynelia.com.occasio.data_management.ManifestUnloadableException;
import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.logging.OccasioLoggerCallback;
import cynelia.com.occasio.utils.DeepLinkRouter;
import cynelia.com.occasio.utils.FileStore;

import logger.AppLogger;

import storage.Directories;

import zappar.ZapparBridge;

public class AppOccasioApplication extends OccasioApplication {
    /**
     * Single logger instance, both returned by getOccasioLogger and started in onCreate.
     */
    private AppLogger logger = new AppLogger();

    @Override
    public OccasioLoggerCallback getOccasioLogger() {
        return this.logger;
    }

    @Override
    public String getApiKey() {
        return BuildConfig.API_KEY;
    }

    @Override
    public int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public Directories.BinaryDirectory getBinaryDirectory() throws ManifestUnloadableException {
        return new Directories.BinaryDirectory(Directories.DirectorySource.AssetBased, "data");
    }

    @Override
    public String getInternalOccasioJs() {
        // Reads the asset again on every call; nothing is cached here.
        return FileStore.readAsset(getAssets(), "Occasio.js");
    }

    @Override
    public String getOccasioJson() {
        return FileStore.readAsset(getAssets(), "Occasio.json");
    }

    @Override
    public String getFlavourName() {
        return BuildConfig.FLAVOR;
    }

    @Override
    public String[] getLocaleList() {
        return BuildConfig.LOCALE_LIST;
    }

    @Override
    public String getResourceLocale() {
        return getResources().getString(cynelia.com.occasio.R.string.locale);
    }

    @Override
    public boolean handleData(Uri uri) {
        return DeepLinkRouter.route(uri);
    }

    @Override
    public Directories.StaticDirectory getStaticDirectory() {
        return new Directories.StaticDirectory(Directories.DirectorySource.AssetBased, "statics");
    }

    @Override
    public boolean allowMissingStoryboardInterfaces() {
        // Returning false tells the framework that missing storyboard interfaces are not
        // tolerated.
        return false;
    }

    @Override
    public JavaScriptBridge getZapparInstance() {
        // Each call builds a new bridge rather than sharing one.
        return new ZapparBridge();
    }

    @Override
    public void onCreate() {
        // the logger is started before the framework initialises
        this.logger.start();
        super.onCreate();
    }
}
