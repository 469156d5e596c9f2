package cynelia.com.occasio.ui.presentation.interface_objects.views.qr

import com.google.zxing.Result
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.ZXingScannerView

/**
 * A camera preview that reads codes: the camera runs while the view is attached, and each code
 * read sets "Code" and runs the "scan" actions, then scanning goes on.
 */
class CameraQrView(parent: Parent, properties: CameraQrViewProperties) :
    ZXingScannerView<CameraQrViewProperties>(parent, properties),
    me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    init {
        setResultHandler(this)
    }

    override fun handleResult(result: Result) {
        properties.mCode.setValue(Text(result.text))
        properties.performAction(this, "scan")
        resumeCameraPreview(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startCamera()
    }

    override fun onDetachedFromWindow() {
        stopCamera()
        super.onDetachedFromWindow()
    }
}
