/*
 * Hosts the app's root screen and acts as the top-level Parent, returning null for its interface
 * fragment, modal and storyboard interface. onCreate sets the theme, starts a screen trace that
 * onResume ends, and starts push-token registration. It then listens for modal results, runs the
 * storyboard's initial action and routes the launch intent; onNewIntent routes later intents the
 * same way. Intent data goes first to the application context; otherwise a notification extra goes
 * to NotificationCenter, and an ACTION_VIEW intent becomes a JavaScript deep-link event.
 * Permission results update shared-preference flags, then step through a location chain that ends
 * in background location, analytics and the start of location tracking.
 */
package cynelia.com.occasio.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.api.retrofit.requests.APIPushToken
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.action_bridges.Permission
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.notification.Notification
import cynelia.com.occasio.notification.NotificationCenter
import cynelia.com.occasio.notification.NotificationIntentKeys
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.storyboard.StoryboardInterface
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.utils.LocationReporter
import cynelia.com.occasio.utils.NetworkUtils
import cynelia.com.occasio.variables_scope.VariableScope
import com.google.firebase.messaging.FirebaseMessaging
import location.LocationTracker
import modal.ModalPresenter
import tracing.Trace
import tracing.TraceType
import tracing.Tracer

class MainActivity : DelegateActivity(), Parent {

    private var screenTrace: Trace? = null

    /**
     * Both values are fixed: the push fragment tag is "PUSH_FRAGMENT_TAG0" and the modal result
     * key is "modalFragmentResult-0".
     */
    val isPushFragmentAllowed: Boolean
        get() = false

    val pushFragmentId: Int
        get() = 0

    override fun getPushFragment(): PushFragment? {
        // Searches the activity's own fragment manager. It returns null when no fragment has that
        // tag or the fragment is not a PushFragment.
        return supportFragmentManager.findFragmentByTag("PUSH_FRAGMENT_TAG$pushFragmentId") as? PushFragment
    }

    override fun getContext(): Context {
        return this
    }

    override fun getInterfaceFragment(): InterfaceFragment? {
        return null
    }

    override fun getMainActivity(): MainActivity {
        return this
    }

    override fun getModalFragment(): ModalFragment? {
        return null
    }

    override fun getStoryboardInterface(): StoryboardInterface? {
        return null
    }

    /**
     * While a modal is presented, this method consumes back and does nothing. If a push fragment
     * exists and reports canGoBack, nothing further happens here. Only when there is no push
     * fragment, or it cannot go back, does the default back run, followed by clearing modal state
     * and finishing.
     */
    override fun onBackPressed() {
        if (!ModalPresenter.isModalPresented) {
            val pFragment = getPushFragment()
            if (pFragment == null || !pFragment.canGoBack()) {
                super.onBackPressed()
                ModalPresenter.clearModal()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to views inflated from
        // here on.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        screenTrace = Tracer.startTrace(TraceType.ACTIVITY, "MainActivity")
        setContentView(R.layout.activity_interface)

        // Runs asynchronously, and its callback may arrive after the rest of onCreate has
        // finished.
        registerPushToken()

        //we're adding a listener to receive any results from a modal
        supportFragmentManager.setFragmentResultListener("modalFragmentResult-$pushFragmentId", this) { _, data ->
            ModalPresenter.deliverResult(this@MainActivity, data.getInt("modalFragmentId"), null)
        }

        // By this point results from a modal, keyed "modalFragmentResult-0", are forwarded to
        // ModalPresenter with the modalFragmentId from the result bundle.
        BaseOccasioApplication.storyboard.runInitialAction(this)

        //pick up our data from the incoming intent... if we have any
        if (!BaseOccasioApplication.context.handleData(intent.data)) {
            // An activity relaunched from recents carries the old intent, so its notification or
            // deep link is not replayed. handleData has already been given the data. onNewIntent
            // makes no such check.
            if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                if (intent.hasExtra(NotificationIntentKeys.NOTIFICATION)) {
                    // The extra may come back null if it cannot be read as a Notification; it is
                    // passed to handle unchanged.
                    val notification = intent.getParcelableExtra<Notification>(NotificationIntentKeys.NOTIFICATION)
                    NotificationCenter.getInstance().handle(notification)
                } else if (intent.action == Intent.ACTION_VIEW) {
                    handleDeepLinkIntent(intent)
                }
            }
        }

        // Called on every creation and every new intent, after any incoming notification has been
        // handled.
        registerNotificationHandler()
    }

    override fun onDestroy() {
        // Modal state is cleared before the activity is torn down.
        ModalPresenter.clearModal()
        super.onDestroy()
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved, super included, so fragments and views get no state from this bundle
        // when the activity is recreated. The lint suppression covers the skipped super call.
        outState.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (!BaseOccasioApplication.context.handleData(intent.data)) {
                if (intent.hasExtra(NotificationIntentKeys.NOTIFICATION)) {
                    val notification = intent.getParcelableExtra<Notification>(NotificationIntentKeys.NOTIFICATION)
                    NotificationCenter.getInstance().handle(notification)
                } else if (intent.action == Intent.ACTION_VIEW) {
                    handleDeepLinkIntent(intent)
                }
            }
        }

        registerNotificationHandler()
    }

    private fun registerNotificationHandler() {
        NotificationCenter.getInstance().registerHandler(this)
    }

    /**
     * Asks only when the permission is not already granted. The answer arrives in
     * onRequestPermissionsResult with the same requestCode.
     */
    fun requestPermissionIfNeeded(permissionNeeded: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permissionNeeded) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permissionNeeded), requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Unknown request codes give null and skip this bookkeeping. For a pair (X, name), the
        // first result only sets Permission_X_Initial. On API 23 and up, a later result marks
        // Permission_X_Requestable false once the system no longer shows a rationale. Below 23,
        // the second result marks it false unconditionally.
        val permissionDetails = Permission.requestCodeToSharedPrefString(requestCode)
        permissionDetails?.let {
            val (prefString, permissionName) = it
            val prefs = BaseOccasioApplication.sharedPreferences
            if (Build.VERSION.SDK_INT >= 23) {
                if (!prefs.getBoolean("Permission_${prefString}_Initial", false)) {
                    prefs.edit().putBoolean("Permission_${prefString}_Initial", true).apply()
                } else {
                    if (!shouldShowRequestPermissionRationale(permissionName))
                        prefs.edit().putBoolean("Permission_${prefString}_Requestable", false).apply()
                }
            } else {
                if (!prefs.getBoolean("Permission_${prefString}_Initial", false))
                    prefs.edit().putBoolean("Permission_${prefString}_Initial", true).apply()
                else
                    prefs.edit().putBoolean("Permission_${prefString}_Requestable", false).apply()
            }
        }

        when (requestCode) {
            REQUEST_NOTIFICATIONS -> {
                // Every returned permission must be granted. An empty result, as when the request
                // is interrupted, leaves this true and still moves on to background location.
                var notificationAccessGranted = true
                for (index in permissions.indices) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED)
                        notificationAccessGranted = false
                }

                if (notificationAccessGranted)
                    requestBackgroundLocationPermission()
            }
            REQUEST_LOCATION_AND_BLUETOOTH -> {
                // Coarse and fine together lead to background location. Coarse alone re-asks for
                // both under REQUEST_SINGLE_LOCATION. If coarse is not granted, the chain stops
                // here without starting tracking.
                val (coarse, fine) = locationPermissionGrants(permissions, grantResults)
                if (coarse && fine) {
                    requestBackgroundLocationPermission()
                } else if (coarse && !fine) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ),
                        REQUEST_SINGLE_LOCATION
                    )
                }
            }
            REQUEST_SINGLE_LOCATION -> {
                // Only the coarse flag is used here; coarse is enough to continue to background
                // location.
                val (coarse) = locationPermissionGrants(permissions, grantResults)
                if (coarse) {
                    requestBackgroundLocationPermission()
                }
            }
            // Tracking starts after this request, or the background request that ends the location
            // chain, whatever was granted. Analytics read the live grant state rather than this result.
            REQUEST_BACKGROUND_LOCATION, REQUEST_PERMISSIONS -> {
                sendLocationPermissionAnalytics()

                LocationTracker
                    .getInstance()
                    .finishPermissionRequest()

                LocationTracker
                    .getInstance()
                    .startUpdates()
            }
        }
    }


    /**
     * Maps each result back to its permission by index. A permission missing from the request
     * stays false, and a repeated entry overwrites an earlier one.
     */
    private fun locationPermissionGrants(
        permissions: Array<String>,
        grantResults: IntArray
    ): Pair<Boolean, Boolean> {

        var coarse = false
        var fine = false

        for (index in permissions.indices) {
            val permission = permissions[index]
            if (permission == Manifest.permission.ACCESS_COARSE_LOCATION)
                coarse = grantResults[index] == PackageManager.PERMISSION_GRANTED
            else if (permission == Manifest.permission.ACCESS_FINE_LOCATION)
                fine = grantResults[index] == PackageManager.PERMISSION_GRANTED
        }

        return Pair(coarse, fine)
    }

    /**
     * Its result comes back as REQUEST_BACKGROUND_LOCATION, which reaches the branch that starts
     * tracking.
     */
    private fun requestBackgroundLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            REQUEST_BACKGROUND_LOCATION
        )
    }

    /**
     * Each flag comes from checkSelfPermission at call time, so the event reflects the current
     * grants rather than the request that just finished.
     */
    private fun sendLocationPermissionAnalytics() {
        LocationReporter
            .getInstance()
            .logEvent(
                "permission",
                "location_bluetooth_android_12",
                LocationReporter.EventParam(
                    "approximate_location",
                    PrimitiveWrapper.Boolean(
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                ),
                LocationReporter.EventParam(
                    "precise_location",
                    PrimitiveWrapper.Boolean(
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                ),
                LocationReporter.EventParam(
                    "background_location",
                    PrimitiveWrapper.Boolean(
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                ),
                LocationReporter.EventParam(
                    "bluetooth",
                    PrimitiveWrapper.Boolean(
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_SCAN
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                )
            )

    }

    /**
     * The URL is intent.data as a string. A null Uri becomes the text "null".
     */
    private fun handleDeepLinkIntent(intent: Intent) {
        JavaScriptEnvironment.getInstance().run(
            "didOpenDeepLink",
            EventContext(
                this, VariableScope(variables = mapOf("URL" to Text(intent.data.toString())))
            )
        )
    }

    /**
     * The callback does nothing unless the device is online when it fires. task.result throws if
     * the token task failed, and that exception is logged by the catch below.
     */
    private fun registerPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (NetworkUtils.isConnectedToInternet()) {
                try {
                    val token = task.result

                    // Stores the token in the package-named preferences and sets the sent flag to
                    // false before the upload is posted.
                    val editor = getSharedPreferences(packageName, MODE_PRIVATE).edit()
                    editor.putString("SP_GCM_ID", token)
                    editor.putBoolean("SP_SENT_GCM_TOKEN", false)
                    editor.apply()

                    // Posts the upload to the main looper instead of calling it directly from this
                    // callback.
                    Handler(Looper.getMainLooper()).post { APIPushToken.sendPushToken() }

                    // The token is exposed to the JavaScript event as the variable DeviceToken.
                    val variableScope = VariableScope()
                    variableScope.setVariableValueForName("DeviceToken", Text(token))
                    JavaScriptEnvironment.getInstance().run(
                        "didRegisterPushNotificationToken",
                        EventContext(this, variableScope)
                    )
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        screenTrace?.end()
    }

    /**
     * Request codes used to tell permission results apart. 102 and 200 share the branch that logs
     * analytics and starts tracking.
     */
    companion object {
        private const val REQUEST_NOTIFICATIONS = 101
        private const val REQUEST_BACKGROUND_LOCATION = 102
        private const val REQUEST_LOCATION_AND_BLUETOOTH = 103
        private const val REQUEST_SINGLE_LOCATION = 104
        private const val REQUEST_PERMISSIONS = 200
    }
}
