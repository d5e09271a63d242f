package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the host's WeChat login callback base (a sign-in service, not rebuilt): it takes the
 * intent it was started with and finishes.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AbsWXCallbackActivity", "WeChat login callback: " + getIntent());
        finish();
    }
}
