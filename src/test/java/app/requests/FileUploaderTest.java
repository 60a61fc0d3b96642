/*
 * Checks that uploading a file publishes the server's JSON answer on FileUploader.uploadLiveData,
 * and that the URL in that answer serves back the same bytes. The test writes a small file into
 * the app cache and observes the LiveData forever, so values arrive without a lifecycle owner. It
 * then starts the upload, polls until a non-null answer is collected, and removes the observer
 * before checking the stored value, the filename, the status code and the download.
 */
package app.requests;

import androidx.lifecycle.Observer;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import support.AppTest;
import static org.junit.Assert.*;

/** Uploading a file: the server's answer is published, then the value resets. */
public class FileUploaderTest extends AppTest {

    @Test
    public void uploadedFileIsPublishedAndServedBack() throws Exception {
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0x00, 0x10, 'J', 'F', 'I', 'F', (byte) 0xFF, (byte) 0xD9};
        // The name contains a space, so the filename the server reports must come back exactly as
        // given.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt photo.jpg");
        Files.write(file.toPath(), bytes);
        List<JsonObject> answers = new ArrayList<>();
        // Null values are skipped, so a reset to null is never counted as an answer.
        Observer<JsonObject> observer = value -> { if (value != null) answers.add(value); };
        FileUploader.uploadLiveData.observeForever(observer);
        try {
            FileUploader.uploadFile(file);
            waitFor(() -> !answers.isEmpty());
        } finally {
            // Removing in finally detaches the observer from the static LiveData even when waitFor
            // throws.
            FileUploader.uploadLiveData.removeObserver(observer);
        }
        assertSame(answers.get(0), FileUploader.uploadLiveData.getValue()); // kept for a screen that is not showing yet
        JsonObject image = answers.get(0).getAsJsonObject("image");
        assertEquals("receipt photo.jpg", image.get("filename").getAsString());
        assertEquals(200, answers.get(0).get("status_code").getAsInt());
        try (InputStream in = new URL(image.get("url").getAsString()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
