package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's camera (a device), used under Robolectric through
 * {@code @Config(shadows = ShadowPhotoCamera.class)}: takePicture hands the JPEG callback the bytes
 * of the file named by the system property camera.photo, else stubs/server/photo.jpg.
 */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        try {
            // Unlike Android's Camera, this calls back at once, skips the shutter and raw
            // callbacks, and passes a null camera.
            jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("camera.photo", "stubs/server/photo.jpg"))), null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
