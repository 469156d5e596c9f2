/*
 * At provider startup, stores the application context in AppMetadata and then starts event
 * recording, so recording begins only after the context is set.
 */
package com.pelvirel.pelvirel.util

import android.content.Context
import android.content.pm.ProviderInfo
import app.metadata.AppMetadata
import events.EventRecorder
import startup.BaseInitProvider

class ApplicationContextProvider : BaseInitProvider() {
    override fun attachInfo(context: Context, info: ProviderInfo?) {
        AppMetadata.applicationContext = context.applicationContext
        EventRecorder.start()
    }
}
