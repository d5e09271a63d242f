/*
 * Exercises PreManager under Robolectric. Every callback appends a word to events, so the tests
 * can assert the order of calls. One test checks that a preview reports its size before it starts,
 * that close reports its end, and that log lines reach a main-looper Handler. The other checks the
 * error codes for a photo with no camera, a non-numeric id, and a photo folder that cannot be
 * created.
 */
package com.mivotec.ankao100.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreManagerTest {
    private final List<String> events = new ArrayList<>();
    private final PreManager manager = new PreManager(RuntimeEnvironment.getApplication());

    private final PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void OnPreviewStarted() {
            events.add("started");
        }

        @Override
        public void OnPreviewFail(int errorCode) {
            events.add("fail " + errorCode);
        }

        @Override
        public void OnPreviewEnded() {
            events.add("ended");
        }
    };

    private final TakePhotoCallback photoCallback = new TakePhotoCallback() {
        @Override
        public void OnTakePhotoSuccess(Bitmap picture) {
            events.add("photo");
        }

        @Override
        public void OnTakePhotoFail(int errorCode) {
            events.add("photo fail " + errorCode);
        }
    };

    private void startPreview(String cameraId) {
        // This TextureView was never laid out, so it is 0x0 and the view ratio is 0. The size with
        // the smallest aspect ratio wins, or the first one on a tie; the tests expect 320x240.
        manager.startPreview(cameraId, new TextureView(RuntimeEnvironment.getApplication()), previewCallback,
                (width, height) -> events.add(width + "x" + height));
    }

    @Test
    public void previewReportsSizeStartsLogsAndCloses() {
        List<Object> log = new ArrayList<>();
        manager.enableLog(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                log.add(msg.obj);
            }
        });
        startPreview("0");
        manager.closeCamera();
        // Callbacks run at once, but log lines are posted, so the looper is idled before log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The order shows that the size is reported before start and that close reports the end.
        assertEquals(List.of("320x240", "started", "ended"), events);
        assertEquals(List.of("camera 0 preview started", "camera closed"), log);
    }

    @Test
    public void previewAndPhotoFailuresReportTheirCodes() throws Exception {
        // A temp file is used as a folder: mkdirs cannot create anything under it, so writing the
        // photo fails.
        File notAFolder = File.createTempFile("photo", ".jpg");
        manager.setPhotoPath(notAFolder + "/DCIM/");
        // No camera is open yet, so this gives code 2.
        manager.takePhoto("0", photoCallback);
        // "back" is not a number, so opening fails with code 1, and no size or start is reported.
        startPreview("back");
        startPreview("0");
        manager.takePhoto("0", photoCallback);

        // "photo fail 3" comes from the failed write. No "ended" appears because the camera is
        // never closed.
        assertEquals(List.of("photo fail 2", "fail 1", "320x240", "started", "photo fail 3"), events);
    }
}
