/*
 * Drives one legacy Camera at a time. startPreview first closes any open camera, then opens the
 * camera with the given numeric id, picks the preview size closest in shape to the TextureView,
 * reports that size and starts the preview. takePhoto needs that open camera: it writes the JPEG
 * into the photo folder and decodes it for the caller. closeCamera releases the camera and reports
 * the end of a preview that started. mCamera and mPreviewCallback are the shared state, every step
 * is also sent to log, and setPhotoPath must be called before a photo is taken.
 */
package com.mivotec.ankao100.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机预览与拍照，基于 android.hardware.Camera。
 */
public class PreManager {
    public static final int ERROR_OPEN_CAMERA = 1;     // 打开相机或预览失败
    public static final int ERROR_CAMERA_CLOSED = 2;   // 拍照时相机未打开
    public static final int ERROR_SAVE_PHOTO = 3;      // 照片保存失败
    public static final int ERROR_DECODE_PHOTO = 4;    // 照片无法解码

    private Camera mCamera;
    private PreviewCallback mPreviewCallback;
    private String mPhotoPath;
    private Handler mLogHandler;

    public PreManager(Context context) {
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    /**
     * 日志行以 Message.obj 发给 handler。
     */
    public void enableLog(Handler handler) {
        mLogHandler = handler;
    }

    private void log(String line) {
        Log.d("PreManager", line);
        if (mLogHandler != null) {
            // The message has what 0 and the line as obj. It is handled later on the handler's
            // looper, so a test must idle that looper before reading it.
            mLogHandler.obtainMessage(0, line).sendToTarget();
        }
    }

    public void startPreview(String cameraId, TextureView textureView, PreviewCallback callback,
                             PreviewSizeSureListener sizeListener) {
        // Closing first means a second startPreview releases the earlier camera, and fires that
        // preview's OnPreviewEnded, before the new camera opens.
        closeCamera();
        try {
            // A non-numeric id such as "back" throws NumberFormatException here, and the catch
            // reports ERROR_OPEN_CAMERA.
            mCamera = Camera.open(Integer.parseInt(cameraId));
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(),
                    textureView.getWidth(), textureView.getHeight());
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            // The listener hears the chosen size before the preview starts; in PreManagerTest this
            // is 320x240.
            sizeListener.previewSize(size.width, size.height);
            mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            mCamera.startPreview();
        } catch (Exception e) {
            log("camera " + cameraId + " preview failed: " + e);
            // The closeCamera above already cleared mPreviewCallback, so this release reports no
            // OnPreviewEnded for a start that failed.
            closeCamera();
            callback.OnPreviewFail(ERROR_OPEN_CAMERA);
            return;
        }
        log("camera " + cameraId + " preview started");
        mPreviewCallback = callback;
        callback.OnPreviewStarted();
    }

    /**
     * 预览尺寸是横向的，取长宽比与 view 最接近的一个。
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int viewWidth, int viewHeight) {
        // viewRatio is the long side over the short side: a 1080x1920 view gives 1.78. The max(1,
        // …) keeps a 0x0 view from dividing by zero, giving a ratio of 0.
        float viewRatio = 1f * Math.max(viewWidth, viewHeight) / Math.max(1, Math.min(viewWidth, viewHeight));
        // The loop starts from the first size and replaces it only on a strictly smaller
        // difference, so a tie keeps the earlier size. An empty list throws here.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Worked example: for a view ratio of 1.78, 1280x720 (difference 0) beats 640x480
            // (1.33, difference 0.45).
            if (Math.abs(1f * size.width / size.height - viewRatio) < Math.abs(1f * best.width / best.height - viewRatio)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * JPEG 回调在打开相机的线程（主线程）上执行，照片存入 setPhotoPath 给出的目录。
     */
    public void takePhoto(final String cameraId, final TakePhotoCallback callback) {
        if (mCamera == null) {
            log("camera " + cameraId + " is not open");
            callback.OnTakePhotoFail(ERROR_CAMERA_CLOSED);
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = new File(mPhotoPath);
                // Each file name comes from the current time in milliseconds.
                File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                // The mkdirs result is not checked. If the folder cannot be made, as under a plain
                // file in PreManagerTest, the stream below fails and ERROR_SAVE_PHOTO is reported.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    out.write(data);
                } catch (IOException e) {
                    log("saving photo failed: " + e);
                    callback.OnTakePhotoFail(ERROR_SAVE_PHOTO);
                    return;
                }
                // Decoding happens only after saving, so the file stays on disk even when
                // ERROR_DECODE_PHOTO is reported.
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    log("photo " + photo + " does not decode");
                    callback.OnTakePhotoFail(ERROR_DECODE_PHOTO);
                    return;
                }
                log("photo saved: " + photo);
                callback.OnTakePhotoSuccess(picture);
            }
        });
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            log("camera closed");
            // 只有开始过的预览才报告结束
            if (mPreviewCallback != null) {
                mPreviewCallback.OnPreviewEnded();
                mPreviewCallback = null;
            }
        }
    }
}
