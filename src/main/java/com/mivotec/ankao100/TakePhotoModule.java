/*
 * A uni-app module whose gotoNativePage stores the token in AuthToken.token, keeps the JS
 * callback, and opens TakePhotoActivity with request code 1. When that request returns with data,
 * the callback receives the status extra, defaulting to 1, whatever the result code was; this
 * includes status 0 from the back button. Any other result shows a cancel toast.
 */
package com.mivotec.ankao100;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mivotec.ankao100.http.AuthToken;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONException;

public class TakePhotoModule extends UniModule {
    private UniJSCallback callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            Log.e("TestModule", "原生页面返回----" + data.getStringExtra("base64_img"));
            callback.invoke(data.getIntExtra("status", 1));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            Toast.makeText(mUniSDKInstance.getContext(), "取消拍照", Toast.LENGTH_SHORT).show();
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoNativePage(String token, UniJSCallback callback) throws JSONException {
        this.callback = callback;
        AuthToken.token=token;

        // The activity is started only when the module's context is an Activity; otherwise the
        // stored callback is never invoked.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), TakePhotoActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1);
        }
    }

}
