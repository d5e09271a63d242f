package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the host's WeChat pay callback base (a billing service, not rebuilt): it takes the
 * intent it was started with and answers unpaid.
 */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AbsWXPayCallbackActivity", "WeChat pay callback: " + getIntent());
        setResult(RESULT_CANCELED);
        finish();
    }
}
