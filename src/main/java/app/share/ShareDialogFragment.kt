/*
 * Bottom sheet that shares or saves one piece of content passed in through its arguments: an image
 * URI, a video URL, text, a URL and an origin tag. Sharing builds a content intent for the system
 * chooser plus a tracking intent, wrapped in a PendingIntent, that reports the chosen target to
 * ShareBroadcastReceiver. A video is first downloaded into the cache through OkHttp with a
 * progress dialog. Saving checks the storage permission only on API 23–28, then writes to a public
 * folder (API 28 and below) or inserts into MediaStore (API 29 and up). Every terminal path ends
 * in closeSheet, which unregisters from ActivityLifecycleHub and dismisses the sheet.
 */
package app.share

import android.Manifest
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.actions.share.ShareBroadcastReceiver
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.ui.ActivityLifecycleHub
import cynelia.com.occasio.ui.DelegateActivity
import cynelia.com.occasio.utils.ContentUriFiles
import cynelia.com.occasio.utils.LocationReporter

import app.databinding.ShareSheetBinding
import app.download.FileDownloader
import app.download.ProgressResponseBody

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class ShareDialogFragment : BottomSheetDialogFragment(), ActivityLifecycleHub.LifecycleListener,
    ProgressDialogFragment.CancelListener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding        : ShareSheetBinding? = null
    private var imageUri        : Uri? = null
    private var videoUri        : String? = null
    private var textToShare     : String? = null
    private var urlToShare      : String? = null
    private var origin          : String? = null
    /**
     * Holds the latest enqueued download so that onCancel can abort it.
     */
    private var downloadCall    : Call? = null

    private val preferences = BaseOccasioApplication.sharedPreferences
    /**
     * Preference flag, true by default, saying the storage permission may still be requested. It
     * is set to false after a denial that needs no rationale, and from then on saveClick shows the
     * rationale toast instead of asking.
     */
    private val permissionKey = "Permission_WriteExternalStorage_Requestable"

    private val binding get() = _binding!!

    /**
     * Registered at construction, because the Activity Result API requires registration before the
     * fragment is created.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onPermissionResult(it) }

    companion object Factory {

        /**
         * Parameters travel in the arguments Bundle so they survive fragment recreation. The keys
         * must match the ones read back in onCreateView.
         */
        fun newInstance(
            imageUri                : Uri?,
            videoUri                : String?,
            textToShare             : String?,
            urlToShare              : String?,
            origin                  : String?,
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putParcelable("image_uri", imageUri)
            args.putString("video_uri", videoUri)
            args.putString("text_to_share", textToShare)
            args.putString("url_to_share", urlToShare)
            args.putString("origin", origin)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * The hub callbacks do nothing here. The fragment is added as a listener in onCreateView and
     * removed in onDestroyView and closeSheet.
     */
    override fun onCreate(activity: DelegateActivity) { }

    override fun onStart(activity: DelegateActivity) { }

    override fun onResume(activity: DelegateActivity) { }

    override fun onPause(activity: DelegateActivity) { }

    override fun onStop(activity: DelegateActivity) { }

    override fun onDestroy(activity: DelegateActivity) { }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ShareSheetBinding.inflate(inflater, container, false)

        // With no arguments every field stays null, and shareClick then falls through to its last
        // branch.
        imageUri = arguments?.get("image_uri") as Uri?
        videoUri = arguments?.get("video_uri") as String?
        textToShare = arguments?.get("text_to_share") as String?
        urlToShare = arguments?.get("url_to_share") as String?
        origin = arguments?.get("origin") as String?

        ActivityLifecycleHub.getInstance().addListener(this)

        binding.shareImageView.setOnClickListener { shareClick(it) }
        binding.saveImageView.setOnClickListener { saveClick(it) }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityLifecycleHub.getInstance().removeListener(this)
        _binding = null
    }

    /**
     * Invoked by the progress dialog. Only saveToGallery sets this fragment as the cancel
     * listener, so only save downloads can be cancelled this way.
     */
    override fun onCancel() {
        downloadCall?.cancel()
        closeSheet()
    }

    // The launcher's result takes the same path as a WRITE_EXTERNAL_STORAGE request result.
    private fun onPermissionResult(success: Boolean?) = onRequestPermissionsResult(
        0, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        intArrayOf(if (success == true) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Only a single WRITE_EXTERNAL_STORAGE result is handled; any other request is ignored.
        // grantResults is assumed to hold one entry.
        if (permissions.size != 1 || permissions[0] != Manifest.permission.WRITE_EXTERNAL_STORAGE) return

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) saveToGallery()
        else {
            // After a denial, a false rationale flag means the system will not show the prompt
            // again. The preference is then cleared so later saves skip the request. A true flag
            // is a plain refusal, and the app may ask again next time.
            val showRationale =
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (!showRationale) {
                preferences.edit().putBoolean(permissionKey, false).apply()
                showPermissionRationale()
            } else showPermissionRefused()
            // Both denial branches close the sheet without saving.
            closeSheet()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun shareClick(view: View) {
        val contentIntent = Intent()
        // The read grant lets the receiving app open the content URIs placed in the stream extras
        // and clip data.
        contentIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // The tracking intent collects the origin and content counts. launchChooser wraps it in a
        // PendingIntent that the chooser fires after a target is picked.
        val trackingIntent = Intent(requireContext(), ShareBroadcastReceiver::class.java)
        trackingIntent.putExtra("extra_origin", origin)
        // Branch order matters: a video wins over everything else, an image wins only when it is
        // alone, and any other mix goes through ACTION_SEND_MULTIPLE.
        when {
            videoUri != null -> {
                // This dialog gets no cancel listener, so the share download cannot be aborted
                // through onCancel.
                val progressDialog = ProgressDialogFragment()
                progressDialog.show(parentFragmentManager, "progress_dialog")

                videoUri?.let { downloadFile(it, ProgressListener(progressDialog), object : DownloadCallback {
                    override fun onSuccess(download: FileDownloader.FileDownloadResult.SuccessfulFileDownload) {
                        contentIntent.action = Intent.ACTION_SEND
                        contentIntent.type = "video/*"
                        // The URI is set as clip data as well as EXTRA_STREAM, so the
                        // read-permission flag applies to it.
                        contentIntent.clipData = ClipData.newRawUri("", Uri.parse(download.fileUri))
                        contentIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(download.fileUri))

                        trackingIntent.putExtra("extra_content_video_count", 1)
                        // The cached file's URI goes to the tracking receiver alongside the video
                        // count.
                        trackingIntent.putExtra("extra_temp_video_location", download.fileUri)
                        progressDialog.dismiss()
                        launchChooser(trackingIntent, contentIntent)
                    }

                    override fun onFailure(download: FileDownloader.FileDownloadResult?) {
                        showVideoDownloadError(download?.toString())
                        progressDialog.dismiss()
                        closeSheet()
                    }
                })}
            }
            imageUri != null && textToShare == null && urlToShare == null -> {
                contentIntent.action = Intent.ACTION_SEND
                contentIntent.type = "image/*"
                contentIntent.clipData = ClipData.newRawUri("", imageUri)
                contentIntent.putExtra(Intent.EXTRA_STREAM, imageUri)

                trackingIntent.putExtra("extra_content_image_count", 1)
                launchChooser(trackingIntent, contentIntent)
            }
            else -> {
                // Streams go in as a list, because ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an
                // ArrayList.
                if (imageUri != null || videoUri != null) {
                    val uriList = arrayListOf<Uri>()
                    if (imageUri != null) {
                        uriList.add(imageUri!!)

                        trackingIntent.putExtra("extra_content_image_count", 1)
                    }
                    if (videoUri != null) {
                        uriList.add(Uri.parse(videoUri))

                        trackingIntent.putExtra("extra_content_video_count", 1)
                    }
                    contentIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                }

                // Text and URL are joined with a newline only when both exist. Text T and URL U
                // give "T\nU", and a URL alone is sent with no leading newline.
                var shareText = ""
                if (textToShare != null) {
                    shareText += textToShare.toString()
                    trackingIntent.putExtra("extra_content_text_count", 1)
                }
                if (urlToShare != null) {
                    if (shareText.isNotEmpty()) shareText += "\n"

                    shareText += urlToShare.toString()
                    trackingIntent.putExtra("extra_content_url_count", 1)
                }

                // EXTRA_TEXT is sent as a one-element CharSequence list and is left out entirely
                // when there is neither text nor URL.
                if (shareText.isNotEmpty()) contentIntent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, arrayListOf<CharSequence>(shareText))
                contentIntent.action = Intent.ACTION_SEND_MULTIPLE
                contentIntent.type = "*/*"

                launchChooser(trackingIntent, contentIntent)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun saveClick(view: View) {
        // The runtime check applies only to API 23–28. Below 23 the permission is granted at
        // install, and from 29 the MediaStore path is used instead of a public file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) saveToGallery()
            else {
                val showRequestPermission = preferences.getBoolean(permissionKey, true)
                // When the preference says requests are no longer useful, the rationale toast is
                // shown and the sheet closes instead of asking.
                if (showRequestPermission) permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                else {
                    showPermissionRationale()
                    closeSheet()
                }
            }
        } else saveToGallery()
    }

    private fun saveToGallery() {
        // A video takes precedence over an image. It is downloaded with a cancellable progress
        // dialog, and MediaSaveCallback copies it into Movies afterwards.
        if (videoUri != null) {
            val progressDialog = ProgressDialogFragment()
            progressDialog.setCancelListener(this)
            progressDialog.show(parentFragmentManager, "progress_dialog")

            videoUri?.let { downloadFile(it, ProgressListener(progressDialog), MediaSaveCallback(progressDialog, this)) }
        } else {
            // The image is saved as "jpg"; the extension is only used by the legacy file path.
            imageUri?.let { saveMediaByVersion(it, "jpg", Environment.DIRECTORY_PICTURES, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) }
        }
    }

    /**
     * Picks the write path by API level: 28 and below write a file into the public folder, 29 and
     * up insert into the given MediaStore collection. MediaSaveCallback also calls this for
     * downloaded videos.
     */
    internal fun saveMediaByVersion(uri: Uri, fileExtension: String, folderPath: String, mediaStoreCollection: Uri) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            saveToLegacyStorage(uri, fileExtension, folderPath)
        else
            saveWithMediaStore(uri, folderPath, mediaStoreCollection)
    }

    @Suppress("SameParameterValue")
    private fun saveWithMediaStore(uri: Uri, folderPath: String, mediaStoreCollection: Uri) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            val contentResolver = requireContext().contentResolver

            inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) {
                val contentValues = ContentValues()
                getAppLabel()?.let {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "$folderPath/$it")
                }
                val fileUri = contentResolver.insert(mediaStoreCollection, contentValues)

                if (fileUri != null) {
                    outputStream = contentResolver.openOutputStream(fileUri)
                    if (outputStream != null) {
                        ContentUriFiles.copyStream(inputStream, outputStream)
                        showSaveSuccess()
                    } else {
                        // The inserted row is removed when it cannot be written, so no empty entry
                        // is left in the collection.
                        contentResolver.delete(fileUri, null, null)
                        showSaveError("Android10AndAbove: Image output stream is null")
                    }
                } else showSaveError("Android10AndAbove: Media Store Uri is null")
            } else showSaveError("Android10AndAbove: Unable to open input stream using content resolver")
        } catch (e: Exception) {
            showSaveError("Android10AndAbove: ${e.message}")
        } finally {
            inputStream?.close()
            // The output is flushed before closing so buffered bytes reach the MediaStore file.
            outputStream?.flush()
            outputStream?.close()
        }

        // The sheet closes after every outcome, success or error.
        closeSheet()
    }

    @Suppress("SameParameterValue")
    private fun saveToLegacyStorage(uri: Uri, fileExtension: String, folderPath: String) {
        val contentResolver = requireContext().contentResolver
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) {
                val appName = getAppLabel()
                // Without an app label, the file goes straight into the public directory.
                val parentFolder = if (appName != null) {
                    @Suppress("DEPRECATION")
                    File(Environment.getExternalStoragePublicDirectory(folderPath), appName)
                } else {
                    @Suppress("DEPRECATION")
                    File(Environment.getExternalStoragePublicDirectory(folderPath), "")
                }
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date())
                // Names take the form "image_<yyyyMMdd_HHmmss>.<ext>" for videos as well. Two
                // saves within the same second resolve to the same path, and FileOutputStream
                // replaces the earlier file.
                val fileName = "image_$timeStamp.$fileExtension"

                // The folder must already exist or be created here; otherwise the save is reported
                // as failed.
                if (parentFolder.exists() || parentFolder.mkdirs()) {
                    val file = File("$parentFolder/$fileName")
                    outputStream = FileOutputStream(file)

                    ContentUriFiles.copyStream(inputStream, outputStream)

                    // The scan broadcast lets gallery apps index the new file.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(file)
                    requireContext().sendBroadcast(intent)

                    showSaveSuccess()
                } else showSaveError("Android9AndLower: Unable to create image directory")
            } else showSaveError("Android9AndLower: Unable to open input stream using content resolver")
        } catch (e: FileNotFoundException) {
            showSaveError("Android9AndLower: FileNotFoundException | ${e.message}")
        } catch (e: SecurityException) {
            showSaveError("Android9AndLower: SecurityException | ${e.message}")
        } catch (e: IOException) {
            showSaveError("Android9AndLower: IOException | ${e.message}")
        } finally {
            inputStream?.close()
            outputStream?.close()
        }

        closeSheet()
    }

    private fun downloadFile(link: String, listener: ProgressResponseBody.ProgressListener, callback: DownloadCallback) {
        // Each download builds its own client so that ShareInterceptor reports progress for this
        // request alone. The call is enqueued asynchronously through the Firebase Performance
        // wrapper, and the result arrives via DownloadResponseCallback.
        try {
            val client = OkHttpClient.Builder()
                .addInterceptor(ShareInterceptor(listener))
                .build()
            // Request.Builder.url throws on a malformed link. The catch below then reports the
            // failure synchronously, before any dialog callback runs.
            val request = Request.Builder().url(link).method("GET", null).build()
            val call = client.newCall(request)
            FirebasePerfOkHttpClient.enqueue(call, DownloadResponseCallback(callback))

            // Stored only after a successful enqueue, so onCancel never sees a call that failed to
            // build.
            downloadCall = call
        } catch (e: Exception) {
            callback.onFailure(FileDownloader.FileDownloadResult.FailedFileDownload(e.toString()))
        }
    }

    internal fun showVideoDownloadError(error: String?) {
        // A null error, as from a transport failure, skips logging and still shows the toast.
        if (error != null) {
            Logger.logErrorWithTag("SaveMediaToDisk", "Video Download Failed: $error")
            Logger.leaveBreadcrumb("SaveMediaToDisk | Video Download Failed: $error")
        }
        Toast.makeText(
            requireContext(),
            getString(R.string.native_share_mediaPreparationFailedDialog_title),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun showSaveSuccess() {
        Toast.makeText(requireContext(), R.string.native_share_mediaSavedDialog_message, Toast.LENGTH_SHORT).show()

        // Records a save as a "content shared" event with content_saved set to true. The image and
        // video counts are 1 when the matching input was supplied, and text and URL counts are
        // always null.
        LocationReporter.getInstance().logEvent(
            "content",
            "shared",
            LocationReporter.EventParam("content_saved", PrimitiveWrapper.Boolean(true)),
            LocationReporter.EventParam("content_destination", null),
            LocationReporter.EventParam("content_image_count", if (imageUri != null) PrimitiveWrapper.Number(1) else null),
            LocationReporter.EventParam("content_video_count", if (videoUri != null) PrimitiveWrapper.Number(1) else null),
            LocationReporter.EventParam("content_text_count", null),
            LocationReporter.EventParam("content_url_count", null),
            LocationReporter.EventParam("origin", PrimitiveWrapper.String(origin))
        )
    }

    private fun showSaveError(error: String) {
        Logger.logErrorWithTag("SaveMediaToDisk", error)
        Logger.leaveBreadcrumb("SaveMediaToDisk | $error")
        Toast.makeText(requireContext(), getString(R.string.native_share_mediaSaveFailedDialog_message), Toast.LENGTH_SHORT).show()
    }

    private fun showPermissionRefused() {
        Toast.makeText(requireContext(), getString(R.string.native_share_permissionRefusedDialog_message), Toast.LENGTH_SHORT).show()
    }

    private fun showPermissionRationale() {
        Toast.makeText(requireContext(), getString(R.string.native_share_permissionInformationDialog_message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Every terminal path ends here. Unregistering before dismiss keeps the hub from calling into
     * a dismissed sheet.
     */
    internal fun closeSheet() {
        ActivityLifecycleHub.getInstance().removeListener(this)
        dismiss()
    }

    private fun getAppLabel(): String? {
        context?.applicationInfo?.let {
            val stringId = it.labelRes
            // A labelRes of 0 means the label is not a resource, so nonLocalizedLabel is used. If
            // that is null, Kotlin's toString yields "null".
            return if (stringId == 0) {
                val nonLocalizedLabel = it.nonLocalizedLabel
                nonLocalizedLabel.toString()
            } else context?.getString(stringId)
        }
        return null
    }

    private fun launchChooser(trackingIntent: Intent, contentIntent: Intent) {
        // A fixed request code with FLAG_UPDATE_CURRENT makes the existing PendingIntent carry
        // this share's tracking extras. FLAG_MUTABLE lets the system fill in the chosen component
        // when it fires the intent.
        val pendingIntent = PendingIntent.getBroadcast(
            requireContext(),
            600,
            trackingIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val intentChooser : Intent

        // The chooser overload that takes an IntentSender exists from API 22, so older devices
        // share without tracking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intentChooser = Intent.createChooser(contentIntent, null, pendingIntent.intentSender)
            intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intentChooser = Intent.createChooser(contentIntent, null)
            intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The sheet is dismissed before the chooser starts; the chooser then starts through the
        // host activity, if there is one.
        closeSheet()
        activity?.startActivity(intentChooser)
    }

    /**
     * Receives a download outcome: a successful result on success, or a failed result or null on
     * failure.
     */
    interface DownloadCallback {
        fun onSuccess(download: FileDownloader.FileDownloadResult.SuccessfulFileDownload)
        fun onFailure(result: FileDownloader.FileDownloadResult?)
    }

}
