/*
 * PreManager.takePhoto answers through one of these: the decoded bitmap or an ERROR_ code.
 */
package com.mivotec.ankao100.sdk;

import android.graphics.Bitmap;

public interface TakePhotoCallback {
    void OnTakePhotoSuccess(Bitmap picture);

    void OnTakePhotoFail(int errorCode);
}
