/*
 * Robolectric test that the camera QR view decodes a synthetic preview frame. A back camera is
 * registered with ShadowCamera, the view is laid out in portrait for a 640 by 480 preview, and a
 * frame holding a QR code is passed to onPreviewFrame. The decoded text must land in the Code
 * property and run the scan action wired to object 2.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.qr

import android.hardware.Camera
import android.os.Looper
import android.util.SparseArray
import android.view.View
import app.toggle.SwitchAction
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import me.dm7.barcodescanner.core.CameraWrapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class CameraQrViewTest {
    /** A 640x480 NV21 frame, white, with a QR code of text in the middle. */
    private fun frame(text: String): ByteArray {
        val width = 640
        val height = 480
        // NV21 stores a full-size luma plane followed by chroma at a quarter of that size, so the
        // frame takes 640 * 480 * 3 / 2 bytes; luma 255 is white and chroma 128 is neutral.
        val data = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        for (y in 0 until 200) for (x in 0 until 200) {
            // Dark modules become luma 0, offset by 220 and 140 so the 200-pixel code is centred:
            // (640 - 200) / 2 = 220 and (480 - 200) / 2 = 140.
            if (code[x, y]) data[(y + 140) * width + x + 220] = 0
        }
        return data
    }

    @Test
    fun aCodeInTheFrameSetsCodeAndRunsScan() {
        val scope = VariableScope()
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(2, mapOf("scan" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"scanned"}}""")))))
        })
        val view = ObjectDefinitionFactory.createObjectDefinition(JSONObject("""{"id":2,"type":"camera_view"}""")).init(scope, screen)!!
            .init(Parent { RuntimeEnvironment.getApplication() }, null) as CameraQrView

        // A back camera with orientation 90, which matches the portrait layout below of 480 wide
        // by 640 high.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val camera = Camera.open()
        // The preview size matches the frame built above.
        camera.parameters = camera.parameters.apply { setPreviewSize(640, 480) }
        view.setupLayout(CameraWrapper.getWrapper(camera, 0))
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 640)

        view.onPreviewFrame(frame("ride-42"), camera)
        // The scan result reaches the properties through the main looper, so the looper is drained
        // before checking.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ride-42", (view.properties.getProperty("Code")!!.getOptionalValue(DefaultUpdatables.INSTANCE) as Text).value)
        assertEquals(true, (scope.getValueForVariableName("scanned", DefaultUpdatables.INSTANCE) as Bool).value)
    }
}
