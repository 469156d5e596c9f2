/*
 * Sets up the app at startup by reading a JSON description supplied by the subclass and a
 * JavaScript environment, then serves the results to the rest of the app through static accessors
 * on the companion object. The JSON load builds the lookup containers, the style properties, the
 * schema with its user data, the objects and the storyboard. attachBaseContext applies a supported
 * system locale before the base context is attached. onCreate installs the logger and callback
 * manager and then blocks until both loads finish. Only after that does it register the lifecycle
 * delegate. The accessors read lateinit fields, so they fail until onCreate has filled them.
 */
package cynelia.com.occasio

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.LocaleList

import cynelia.com.occasio.data_management.ManifestUnloadableException
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.logging.OccasioLoggerCallback
import cynelia.com.occasio.scream.localization.Configurations
import cynelia.com.occasio.scream.localization.Locales
import cynelia.com.occasio.scream.localization.TokenizedContainer
import cynelia.com.occasio.scream.schema.Schema
import cynelia.com.occasio.storyboard.Storyboard
import cynelia.com.occasio.ui.ActivityLifecycleHub
import cynelia.com.occasio.ui.GlobalApplicationLifecycleDelegate
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObject
import cynelia.com.occasio.utils.AssetIndex
import cynelia.com.occasio.utils.FileStore
import cynelia.com.occasio.variables_scope.VariableScope

import app.download.FileDownloader.DownloadFileType
import app.metadata.AppMetadata
import storage.Directories.BinaryDirectory
import storage.Directories.StaticDirectory

import payments.PaymentProviderList

import com.facebook.CallbackManager

import java.io.File
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

abstract class BaseOccasioApplication : Application() {
    private lateinit var mCallbackManager: CallbackManager
    private lateinit var mGlobalProperties: InterfaceStyle
    private lateinit var mObjects: MutableList<IObject<*>>
    private lateinit var mSchema: Schema
    private lateinit var mStoryboard: Storyboard
    /**
     * The order of this list decides lookups: the locale container is added before the
     * configuration container, so on a duplicate key the locale value wins.
     */
    private val tokenizedContainers: MutableList<TokenizedContainer> = ArrayList()

    /**
     * Sets the static instance at construction, so companion accessors can reach this object even
     * before onCreate runs; the lateinit fields they read still throw until loading completes.
     */
    init {
        appContext = this
    }

    abstract fun getOccasioJson(): String
    abstract fun getInternalOccasioJs(): String
    abstract fun getStaticDirectory(): StaticDirectory
    @Throws(ManifestUnloadableException::class)
    abstract fun getBinaryDirectory(): BinaryDirectory
    abstract fun allowMissingStoryboardInterfaces(): Boolean
    abstract fun handleData(data: Uri?): Boolean
    abstract fun getFlavourName(): String
    abstract fun getAppVersionCode(): Int
    abstract fun getAppVersionName(): String
    abstract fun getOccasioLogger(): OccasioLoggerCallback
    abstract fun getApiKey(): String
    abstract fun getResourceLocale(): String
    abstract fun getLocaleList(): Array<String>
    abstract val zapparInstance: JavaScriptBridge

    /**
     * The style's payment providers, which the payment control offers an order's methods from.
     */
    val paymentProviderConfiguration: PaymentProviderList
        get() = mGlobalProperties.paymentProviders

    companion object {
        private lateinit var appContext: BaseOccasioApplication

        /**
         * Valid only after onCreate has created the manager; reading it earlier throws because the
         * field is lateinit.
         */
        @JvmStatic
        val callbackManager: CallbackManager
            get() = appContext.mCallbackManager

        /**
         * Never returns: always throws, with a message of the form "tag: error", for example "Net:
         * timeout".
         */
        @JvmStatic
        fun fatalError(tag: String, error: String) {
            throw RuntimeException("${tag}: ${error}")
        }

        @JvmStatic
        val context: BaseOccasioApplication
            get() = appContext

        @JvmStatic
        fun getInstance(): BaseOccasioApplication = appContext

        @JvmStatic
        fun getData(key: String): Type.Data<*, *>? {
            for (container in appContext.tokenizedContainers) {
                val data = container.getData(key)
                if (null != data) {
                    return data
                }
            }
            return null
        }

        @JvmStatic
        fun getData(key: String, tokens: Map<String, Text>): Type.Data<*, *>? {
            for (container in appContext.tokenizedContainers) {
                val data: Type.Data<*, *>? = container.getData(key, tokens)
                if (null != data) {
                    return data
                }
            }
            return null
        }

        @JvmStatic
        val globalProperties: InterfaceStyle
            get() = appContext.mGlobalProperties

        @JvmStatic
        val schema: Schema
            get() = appContext.mSchema

        /**
         * Builds a fresh lookup on each access, using a private preferences file named after the
         * package.
         */
        @JvmStatic
        val sharedPreferences: SharedPreferences
            get() = appContext.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE)

        @JvmStatic
        val storyboard: Storyboard
            get() = appContext.mStoryboard
    }

    /**
     * Runs on the IO dispatcher. The keys "configuration", "properties", "entities", "collections"
     * and "objects" are required, and a missing one makes getJSONObject or getJSONArray throw.
     * "locales" is optional.
     */
    private suspend fun loadOcassioJson() {
        withContext(Dispatchers.IO) {
            try {
                val json = JSONObject(getOccasioJson())
                val formatting = JSONObject(FileStore.readRawResource(context, R.raw.formatting))
                val configurations = json.getJSONObject("configuration")
                val locales = json.optJSONObject("locales")
                val properties = json.getJSONObject("properties")
                val entities = json.getJSONObject("entities")
                val collections = json.getJSONArray("collections")
                val objectConfigurations = json.getJSONArray("objects")
                // Without a "locales" section, the locale container is built from the bundled
                // formatting resource alone.
                if (locales != null) {
                    tokenizedContainers.add(Locales.init(locales, formatting))
                } else {
                    tokenizedContainers.add(Locales.init(formatting))
                }
                tokenizedContainers.add(
                    Configurations.init(
                        configurations
                    )
                )
                mGlobalProperties = InterfaceStyle(properties)
                mSchema = Schema(entities, collections)
                // Loads stored user data and writes it back at once.
                mSchema.loadUserData()
                mSchema.saveUserDataImmediately()
                // Creates the download subfolders for images and videos, if they are missing,
                // before any object that could download is built.
                FileStore.ensureDirectory(File(FileStore.getImageDirectory(), DownloadFileType.IMAGE.label))
                FileStore.ensureDirectory(File(FileStore.getVideoDirectory(), DownloadFileType.VIDEO.label))

                mObjects = ArrayList()
                val objectCount = objectConfigurations.length()
                for (i in 0..<objectCount) {
                    val definition =
                        ObjectDefinitionFactory.createObjectDefinition(
                            objectConfigurations.optJSONObject(
                                i
                            )
                        )
                    // Each object gets its own fresh VariableScope and ViewContext. The result of
                    // the second init is cast to IObject, and a definition that yields another
                    // type throws ClassCastException here.
                    mObjects.add(definition.init(VariableScope(), ViewContext()).init(null, null) as IObject<*>)
                }
                // The storyboard is built last, from the whole document rather than from one
                // section.
                mStoryboard = Storyboard(json)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
        }
    }

    // Applies the first system locale whose language the app supports.
    private fun setDefaultLocale(context: Context) {
        val localeList: LocaleList = LocaleList.getDefault()
        val supported = getLocaleList()

        // Walks the user's locales in preference order, so the first preferred language that the
        // app supports wins; if none match, the locale is left unchanged.
        for (i in 0..<localeList.size()) {
            // Keeps only the language subtag, so "en-GB" becomes "en". Matching is exact, so
            // supported entries must be bare language codes.
            val language = localeList.get(i).toLanguageTag().split("-".toRegex()).toTypedArray()[0]
            for (supportedLanguage in supported) {
                if (language == supportedLanguage) {
                    val locale = Locale(supportedLanguage)
                    val config = Configuration(context.resources.configuration)

                    Locale.setDefault(locale)
                    config.setLocale(locale)

                    context.resources.updateConfiguration(config, context.resources.displayMetrics)
                    context.createConfigurationContext(config)
                    return
                }
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        // LocaleList exists only from API 24, so on older devices no locale is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setDefaultLocale(base)
        }

        // The locale is applied before super, so the context being attached already carries it.
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // The logger is installed first so that later startup steps can log through it.
        Logger.setCallback(getOccasioLogger())
        AppMetadata.applicationContext = this
        AssetIndex.preload()
        mCallbackManager = CallbackManager.Factory.create()
        // Blocks the main thread until both child coroutines finish. The JSON load switches to IO
        // while the JavaScript load runs in the same scope, and a failure in either is rethrown
        // here.
        runBlocking {
            launch { loadOcassioJson() }
            launch { JavaScriptEnvironment.getInstance().loadOccasioJS() }
        }
        // Registered only after both loads complete, so the delegate can read the loaded state.
        ActivityLifecycleHub.getInstance().addListener(GlobalApplicationLifecycleDelegate())
    }
}
