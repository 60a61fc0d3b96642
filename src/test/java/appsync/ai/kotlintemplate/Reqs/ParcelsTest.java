/*
 * Writes the upload answer's classes to a Parcel and reads them back through their creators,
 * checking that each copy equals its original. The full response also carries the nested image,
 * medium, request and success objects through the same trip.
 */
package appsync.ai.kotlintemplate.Reqs;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import support.AppTest;
import static org.junit.Assert.*;

/** The upload answer's classes survive a Parcel unchanged. */
public class ParcelsTest extends AppTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end; rewinding to 0 lets the creator read from
            // the first byte.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void responseMediumAndRequestComeBackEqual() {
        Medium medium = new Medium("jpg", "a_md.jpg", "image/jpeg", "a_md", "http://h/a_md.jpg");
        Request request = new Request("upload", "file");
        Image image = new Image("a.jpg", "a", "image/jpeg", "jpg", "http://h/a.jpg", medium);
        ImageServerResponse response = new ImageServerResponse(image, request, 200, new Success("image uploaded", 200), "OK");

        // The check relies on each class's equals comparing every field that went through the
        // parcel.
        assertEquals(response, roundTrip(response, ImageServerResponse.CREATOR));
        assertEquals(medium, roundTrip(medium, Medium.CREATOR));
        assertEquals(request, roundTrip(request, Request.CREATOR));
    }
}
