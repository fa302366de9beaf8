// Stand-in for the phone's camera under Robolectric: a shadow of android.hardware.Camera whose takePicture
// hands the JPEG callback a small plain picture (made here with Bitmap.compress), where Robolectric's own
// ShadowCamera hands it an empty frame. Like a device, it refuses to shoot with a released camera.
// Compiled for the tests only and registered in src/test/resources/robolectric.properties.
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(value = Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (isReleased()) {
            throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
