/*
 * Drives TakePhotoActivity under Robolectric, with the camera shadowed by ShadowPhotoCamera, so a
 * click on take_picture yields the bytes of a stored JPEG. setUp builds the page and fires the
 * preview surface's availability by hand, and each test answers the permission request itself. The
 * tests cover a denied camera; a photo saved under DCIM, clipped to the default box and sent to
 * SearchResultActivity with request code 1; a box dragged off the photo; the back1 result; the
 * search page's results; and CoverBox's own dragging limits.
 */
package com.mivotec.ankao100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.ShadowPhotoCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class TakePhotoActivityTest {
    private ActivityController<TakePhotoActivity> controller;
    private TakePhotoActivity page;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(TakePhotoActivity.class, new Intent()).setup();
        page = controller.get();
        TextureView preview = page.findViewById(R.id.pre_textureview);
        // The page's surface listener is called directly, with a new SurfaceTexture and the view's
        // current size, as if the surface had come up.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
    }

    private void answerPermission(int result) {
        // Fails unless the page's last permission request used request code 100.
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        // Only the callback is invoked. The grant itself comes from grantPermissions, which the
        // granting tests call first.
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    /** Takes a picture and returns the search page's intent. */
    private ShadowActivity.IntentForResult takePicture() {
        page.findViewById(R.id.take_picture).performClick();
        // This is null if the click started no page for a result.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    private static Bitmap decodeClip(String dataUri) {
        assertTrue(dataUri.startsWith("data:image/jpg;base64,"));
        // Everything after the first comma is the base64 payload.
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The events are down, one move and up; the single move carries the whole drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void deniedCameraShowsToastAndOpensNoPreview() {
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("没有拍照权限", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.take_picture).performClick();
        // With no permission no camera was opened, so takePhoto reports ERROR_CAMERA_CLOSED, shown
        // as the toast "OnTakePhotoFail:2".
        assertEquals("OnTakePhotoFail:2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsSavedClippedAndSearched() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult search = takePicture();

        assertEquals(1, search.requestCode);
        assertEquals(SearchResultActivity.class.getName(), search.intent.getComponent().getClassName());
        // The photo is written to the DCIM folder of external storage, one file per shot.
        File[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        // The default box spans 3%..97% of the width and 10%..22% of the height of the 640x480 photo.
        Bitmap clip = decodeClip(search.intent.getStringExtra("base64Img"));
        // Worked numbers: 94% of 640 is 601.6 and 12% of 480 is 57.6; a delta of 3 allows for
        // rounding.
        assertEquals(601, clip.getWidth(), 3);
        assertEquals(57, clip.getHeight(), 3);
        // The taking UI is hidden once the search page has been started.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.taking_container).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void boxDraggedOffThePhotoSendsEmptyImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        View box = page.findViewById(R.id.clip_cover_box);
        // 0.16 of the box view's height lies inside the default 10%..22% band, so the touch lands
        // on the box.
        float y = box.getHeight() * .16f;
        // Moving the touch from the centre to minus the full width shifts the box wholly off the
        // left edge.
        drag(box, box.getWidth() / 2f, y, -box.getWidth(), y);

        // The empty clip is still sent as the extra, and a toast reports the failure.
        assertEquals("", takePicture().intent.getStringExtra("base64Img"));
        assertEquals("截取题干失败~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void back1FinishesWithStatus0() {
        page.findViewById(R.id.back1).performClick();
        assertTrue(page.isFinishing());
        // back1 finishes with result code 1, not RESULT_OK (which is -1), and status 0.
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("status", -1));
    }

    @Test
    public void searchResultStatus1019ClosesThePageOtherResultsReturnToCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Intent search = takePicture().intent;

        // A cancel and a status other than 1019 both leave the page open.
        shadowOf(page).receiveResult(search, Activity.RESULT_CANCELED, null);
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("status", 200));
        assertFalse(page.isFinishing());
        // After stop there is no open camera, so a click reports code 2; restart brings the taking
        // UI back.
        controller.pause().stop();
        page.findViewById(R.id.take_picture).performClick();
        assertEquals("OnTakePhotoFail:2", ShadowToast.getTextOfLatestToast());
        controller.restart();
        assertEquals(View.VISIBLE, page.findViewById(R.id.taking_container).getVisibility());
        assertThrows(NullPointerException.class, () -> ((CoverBox) page.findViewById(R.id.clip_cover_box)).clipImage());
        search = takePicture().intent;

        // Status 1019 from the search page finishes this page with RESULT_OK and the same status.
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("status", 1019));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1019, shadowOf(page).getResultIntent().getIntExtra("status", -1));
    }

    @Test
    public void coverBoxMovesInsideAndStopsAt20px() throws Exception {
        // A CoverBox made without a layout is measured to exactly 200x500, so its box positions
        // come from those numbers.
        CoverBox box = new CoverBox(page, null);
        box.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        int[] pixels = new int[200 * 500];
        for (int i = 0; i < pixels.length; i++) {
            // The top half is white and the bottom half red, so a clip's colour shows which half
            // the box covers.
            pixels[i] = i < pixels.length / 2 ? Color.WHITE : Color.RED;
        }
        box.setBackgroundImage(Bitmap.createBitmap(pixels, 200, 500, Bitmap.Config.ARGB_8888));

        // The default box is 6..194 x 50..110; dragged inside it moves onto the red lower half.
        assertEquals(Color.WHITE, decodeClip(box.clipImage()).getPixel(94, 30) | 0x0f0f0f);
        // The check above reads clip pixel (94,30), which is photo pixel (100,80) in the white
        // half; ORing with 0x0f0f0f absorbs JPEG noise in the low bits. This drag from y 80 to 380
        // moves the box down 300, to 350..410.
        drag(box, 100, 80, 100, 380);
        box.requestLayout();
        box.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        Bitmap clip = decodeClip(box.clipImage());
        // Moving the box keeps its height at 110 - 50 = 60.
        assertEquals(60, clip.getHeight());
        assertTrue(Color.red(clip.getPixel(94, 30)) > 200 && Color.green(clip.getPixel(94, 30)) < 60);

        // The bottom edge (now at 410) pushed up past the top stops at 20 px.
        drag(box, 100, 410, 100, 0);
        assertEquals(20, decodeClip(box.clipImage()).getHeight());
        // The vertical drag leaves the width at 194 - 6 = 188.
        assertEquals(188, decodeClip(box.clipImage()).getWidth());
    }
}
