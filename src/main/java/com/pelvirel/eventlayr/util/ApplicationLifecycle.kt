/*
 * Tracks whether any activity of the app is started and tells registered listeners when the app
 * comes to the foreground or goes to the background. The content provider registers the tracker
 * with the Application, so counting runs from then on. A started-activity counter drives the
 * events. The background notice is delayed on the main looper, so a quick stop and start reports
 * nothing. All state sits in one singleton, changed by activity lifecycle callbacks, which arrive
 * on the main thread.
 */
package com.pelvirel.eventlayr.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import startup.BaseInitProvider

object ApplicationLifecycle {

    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities between onActivityStarted and onActivityStopped; zero means none is
         * started.
         */
        private var startedCount = 0
        private val listeners = ArrayList<LifecycleListener>()
        private val handler = Handler(Looper.getMainLooper())
        private val backgroundRunnable = Runnable { notifyBackground() }
        private var backgroundPending = false

        private fun notifyBackground() {
            backgroundPending = false
            for (listener in listeners) {
                listener.onBackground()
            }
        }

        /**
         * A listener added while an activity is started gets onForeground at once, so it learns
         * the current state. One added while a background notice is pending hears nothing until
         * the next change.
         */
        fun addListener(listener: LifecycleListener) {
            listeners += listener
            if (startedCount > 0) {
                listener.onForeground()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            // Only the first start after background was reported reports foreground. A start
            // instead cancels a pending background notice, so switching activities (stop then
            // start) produces no background/foreground pair.
            if (startedCount == 0) {
                if (backgroundPending) {
                    handler.removeCallbacks(backgroundRunnable)
                    backgroundPending = false
                } else {
                    for (listener in listeners) {
                        listener.onForeground()
                    }
                }
            }
            startedCount ++
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            startedCount --
            if (startedCount == 0) {
                // The last stop only schedules the background notice 700 ms ahead, leaving time
                // for another activity's start to cancel it.
                handler.postDelayed(backgroundRunnable, 700L)
                backgroundPending = true
            }
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    class InitContextProvider : BaseInitProvider() {
        /**
         * Registers the single ActivityTracker object with the application, so the lifecycle
         * callbacks of every activity reach it.
         */
        override fun attachInfo(context: Context, info: ProviderInfo?) {
            ((context.applicationContext as Application).registerActivityLifecycleCallbacks(ActivityTracker))
        }
    }

    fun addListener(listener: LifecycleListener) {
        ActivityTracker.addListener(listener)
    }

    interface LifecycleListener {
        fun onForeground()
        fun onBackground()
    }
}
