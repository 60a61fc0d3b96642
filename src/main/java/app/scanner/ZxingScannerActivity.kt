package app.scanner

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator

/**
 * Scans one QR code with the zxing-android-embedded scanner, keeps its text in scannedResult and
 * closes; WebviewActivity hands the text to the page when it resumes.
 */
class ZxingScannerActivity : AppCompatActivity() {

    companion object {
        var scannedResult = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannedResult = ""
        IntentIntegrator(this)
            .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            .setBeepEnabled(false)
            .initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        scannedResult = result?.contents ?: ""
        finish()
    }
}
