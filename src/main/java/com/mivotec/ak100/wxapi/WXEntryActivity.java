/*
 * Declares the WeChat OAuth callback activity for this package; all its behaviour is inherited.
 */
package com.mivotec.ak100.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
