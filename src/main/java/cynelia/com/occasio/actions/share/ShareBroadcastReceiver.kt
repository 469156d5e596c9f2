/*
 * Turns the chooser's result intent into one analytics event, then cleans up after the share. Each
 * count extra and the origin become event parameters, or parameters with a null value when the
 * intent lacks them. If a temporary video location was passed, that video is deleted after the
 * event is logged.
 */
package cynelia.com.occasio.actions.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.utils.ContentUriFiles
import cynelia.com.occasio.utils.LocationReporter

/**
 * Told by the share chooser which app the content went to: reports the share ("content/shared",
 * as a save is reported by the share sheet) and deletes the video downloaded for it.
 */
class ShareBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // hasExtra is checked first because getIntExtra's default of 0 would report a missing
        // count as zero; an absent count becomes a null value instead.
        fun count(name: String) = if (intent.hasExtra(name)) PrimitiveWrapper.Number(intent.getIntExtra(name, 0)) else null
        // Null when the chooser reported no component, which leaves the destination parameter's
        // value null.
        val destination = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.packageName
        LocationReporter.getInstance().logEvent(
            "content",
            "shared",
            LocationReporter.EventParam("content_saved", PrimitiveWrapper.Boolean(false)),
            LocationReporter.EventParam("content_destination", destination?.let { PrimitiveWrapper.String(it) }),
            LocationReporter.EventParam("content_image_count", count("extra_content_image_count")),
            LocationReporter.EventParam("content_video_count", count("extra_content_video_count")),
            LocationReporter.EventParam("content_text_count", count("extra_content_text_count")),
            LocationReporter.EventParam("content_url_count", count("extra_content_url_count")),
            LocationReporter.EventParam("origin", intent.getStringExtra("extra_origin")?.let { PrimitiveWrapper.String(it) })
        )
        intent.getStringExtra("extra_temp_video_location")?.let { ContentUriFiles.deleteContentFile(Uri.parse(it)) }
    }
}
