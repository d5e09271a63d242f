/*
 * Declares the WeChat payment callback activity for this package; all its behaviour is inherited.
 */
package com.mivotec.ak100.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
