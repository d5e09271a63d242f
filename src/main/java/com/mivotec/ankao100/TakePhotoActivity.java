/*
 * Shows a camera preview under a CoverBox. On the shutter, it puts the captured bitmap into the
 * box view, crops the boxed area to a JPEG data URI and sends that to SearchResultActivity. The
 * camera runs through PreManager: it is opened when the texture surface becomes available and
 * camera permission is held, or after the permission is granted, and again on restart; it is
 * closed on stop and on destroy. The back button replies with status 0. A search result reporting
 * Result.CODE_NOT_LOGGED_IN is forwarded with RESULT_OK and the page finishes.
 */
package com.mivotec.ankao100;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivotec.ankao100.http.Result;
import com.mivotec.ankao100.sdk.PreManager;
import com.mivotec.ankao100.sdk.PreviewCallback;
import com.mivotec.ankao100.sdk.PreviewSizeSureListener;
import com.mivotec.ankao100.sdk.TakePhotoCallback;

//拍照页面Activity
public class TakePhotoActivity extends Activity implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private TextureView pre_textureview;
    /**
     * The same id is passed to both preview and capture, so both use one camera.
     */
    private String mCameraId = "0";
    private PreManager mManager;
    private CoverBox coverBox;
    private ViewGroup takingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        findViewById(R.id.take_picture).setOnClickListener(this);
        findViewById(R.id.back1).setOnClickListener(this);

        takingContainer = findViewById(R.id.taking_container);
        coverBox = findViewById(R.id.clip_cover_box);
        pre_textureview = findViewById(R.id.pre_textureview);
        pre_textureview.setSurfaceTextureListener(this);

        // The manager saves photos under DCIM in external storage and reports log messages to
        // mLogHandler.
        mManager = new PreManager(this);

        String photoPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        mManager.setPhotoPath(photoPath);

        mManager.enableLog(mLogHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released while the page is hidden; onRestart opens it again.
        mManager.closeCamera();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Undoes the hiding done after a capture and clears the still image, so the live preview
        // shows through the mask again.
        takingContainer.setVisibility(View.VISIBLE);
        pre_textureview.setVisibility(View.VISIBLE);
        openCamera();
        coverBox.setBackgroundImage(null);
        coverBox.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_picture) {
            takePicture();
        } else if (id == R.id.back1) {
            Intent intent = getIntent();
            intent.putExtra("status", 0);
            // RESULT_FIRST_USER is not RESULT_OK, so only callers that ignore the result code see
            // this status 0.
            setResult(RESULT_FIRST_USER,intent);
            finish();
        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        mManager.takePhoto(mCameraId, new TakePhotoCallback() {
            @Override
            public void OnTakePhotoSuccess(Bitmap picture) {
                // The preview is hidden so the still image drawn by the box view is visible.
                // setBackgroundImage must run before clipImage, because clipImage reads that
                // bitmap.
                takingContainer.setVisibility(View.INVISIBLE);
                pre_textureview.setVisibility(View.INVISIBLE);
                coverBox.setBackgroundImage(picture);

                String base64Img;
                try {
                    // Any exception from the crop, such as a box lying outside the bitmap, still
                    // launches the search page, with an empty string.
                    base64Img = coverBox.clipImage();
                } catch (Exception e) {
                    ShowToast("截取题干失败~");
                    coverBox.setBackgroundImage(null);
                    base64Img = "";
                }
                Log.d("截取到图片",base64Img);

                Intent intent = new Intent(TakePhotoActivity.this, SearchResultActivity.class);
                intent.putExtra("base64Img", base64Img);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);


            }

            @Override
            public void OnTakePhotoFail(int errorCode) {
                ShowToast("OnTakePhotoFail:" + errorCode);
            }
        });
    }

    void ShowToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used in onSurfaceTextureAvailable; only the first result is
        // checked because a single permission is requested.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "没有拍照权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Both branches send the same request. The preview starts either here, when the permission
        // is already held, or from onRequestPermissionsResult after it is granted.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(TakePhotoActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        100);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        } else {
            openCamera();
        }
    }


    private void openCamera() {
        // Only a preview failure has a visible effect (a toast with its error code); the start,
        // end and size notifications are ignored.
        mManager.startPreview(mCameraId, pre_textureview, new PreviewCallback() {

            @Override
            public void OnPreviewStarted() {
            }

            @Override
            public void OnPreviewFail(int errorCode) {
                ShowToast("OnPreviewFail:" + errorCode);
            }

            @Override
            public void OnPreviewEnded() {

            }

        }, new PreviewSizeSureListener() {

            @Override
            public void previewSize(int width, int height) {
            }

        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("SurfaceTexture", "onSurfaceTextureSizeChanged:" + width + "-" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the camera once more here, in addition to onStop.
        mManager.closeCamera();

    }

    /**
     * Passes messages only to Handler's default handling, so PreManager's log messages have no
     * visible effect.
     */
    private final Handler mLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK reply is expected to carry data, and a missing status is read as 1. Only the
        // not-logged-in status ends this page; any other status leaves the user here to take
        // another photo.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int status = data.getIntExtra("status", 1);
            if(status==Result.CODE_NOT_LOGGED_IN){
                // The launching intent is reused as the reply, so the caller receives its own
                // extras plus status.
                Intent intent = getIntent();
                intent.putExtra("status", Result.CODE_NOT_LOGGED_IN);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }


}
