/*
 * Inflates every layout file in the main layout folder with the app's theme and fails on any
 * layout that cannot be inflated.
 */
package resources;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import smart.tap.rappid.in.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every layout the app ships inflates with the app's theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The folder path is relative to the working directory, so the test must run from the
        // module's folder.
        File[] files = new File("src/main/res/layout").listFiles();
        // Requiring more than 20 files guards against reading the wrong folder, where the loop
        // would check nothing.
        assertTrue(files.length > 20);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // Maps the file name to the R.layout field of the same name by reflection; the field
            // is static, hence getInt(null).
            int id = R.layout.class.getField(name).getInt(null);
            // Inflating against a parent without attaching resolves the root's layout parameters
            // as a real screen would; the layout's name is the failure message.
            assertNotNull(name, LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }
    }
}
