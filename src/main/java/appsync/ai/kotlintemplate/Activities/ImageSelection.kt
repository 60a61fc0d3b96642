package appsync.ai.kotlintemplate.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * Lets the user pick an image with the system picker, copies it into the app's cache and closes;
 * the caller reads imagePath when imageSelected is set. A cancelled pick closes with nothing
 * selected.
 */
class ImageSelection : AppCompatActivity() {

    companion object {
        var imagePath = ""
        var imageSelected = false
        private const val PICK_IMAGE = 41
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageSelected = false
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(Intent.createChooser(intent, "Select image"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            val file = File(cacheDir, "selected_" + System.currentTimeMillis() + ".jpg")
            contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            imagePath = file.absolutePath
            imageSelected = true
        }
        finish()
    }
}
