package cynelia.com.occasio.api

import android.os.Looper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the API stand-in (stubs/apiserver) as its own process on 127.0.0.1 and reads what it keeps.
 */
object ApiStandIn {
    private var process: Process? = null
    lateinit var url: String
    private val client = OkHttpClient()

    fun start() {
        val java = ProcessHandle.current().info().command().get()
        val started = ProcessBuilder(java, "stubs/apiserver/ApiServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        process = started
        url = started.inputStream.bufferedReader().lineSequence().first { "listening on" in it }.substringAfter(" on ").trim()
    }

    fun stop() {
        process?.destroy()
    }

    /** A control or state call; form fields as "key" to "value". */
    fun call(path: String, vararg form: Pair<String, String>): JSONObject {
        val request = Request.Builder().url(url + path)
        if (form.isNotEmpty()) request.post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
        return client.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    fun installation(token: String): JSONObject = call("_stub/state").getJSONObject("installations").getJSONObject(token)

    /** Runs the main looper until the value is there. */
    fun <T> await(value: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        throw AssertionError()
    }
}
