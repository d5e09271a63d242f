/*
 * Calls TakePhotoModule as the uni-app host would, with a UniSDKInstance over a Robolectric
 * activity, and records whatever the module passes to its JavaScript callback in received. The
 * tests check that gotoNativePage stores the token and opens TakePhotoActivity with request code
 * 1, and that a context that is not an activity opens nothing. They check that page results are
 * forwarded as their bare status, while a result with no data only shows a toast. The two wxapi
 * entry activities must be exported in the manifest and finish as soon as they start.
 */
package com.mivotec.ankao100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.mivotec.ak100.wxapi.WXEntryActivity;
import com.mivotec.ak100.wxapi.WXPayEntryActivity;
import com.mivotec.ankao100.http.AuthToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoModuleTest {
    /**
     * received::add stands in for the JavaScript callback, so each invoke appends its argument
     * here.
     */
    private final List<Object> received = new ArrayList<>();
    private final TakePhotoModule module = new TakePhotoModule();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        // The field is set directly, as the host does before calling any module method.
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    @Test
    public void gotoNativePageKeepsTokenAndOpensCameraPage() throws Exception {
        module.gotoNativePage("token-1", received::add);
        assertEquals("token-1", AuthToken.token);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        assertEquals(TakePhotoActivity.class.getName(), opened.intent.getComponent().getClassName());
    }

    @Test
    public void contextThatIsNoActivityOpensNothing() throws Exception {
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        module.gotoNativePage("token-2", received::add);
        // The token is stored even though no page can be opened.
        assertEquals("token-2", AuthToken.token);
        // With the application context as the module's context, nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pageResultReachesCallbackAndNoDataCancels() throws Exception {
        module.gotoNativePage("token-1", received::add);
        module.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", 1019));
        // The result code is not checked: code 1, as from back1, forwards its status 0 just as
        // RESULT_OK does.
        module.onActivityResult(1, 1, new Intent().putExtra("status", 0));
        // The callback receives the bare status integers, in the order the results arrived.
        assertEquals(List.of(1019, 0), received);

        // A cancel with null data shows the toast and calls back nothing, so received keeps its
        // two entries.
        module.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("取消拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(2, received.size());
    }

    @Test
    public void weChatEntriesAreDeclaredExportedAndStart() throws Exception {
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // Each entry is looked up under a fixed package name, so a missing manifest entry
            // throws NameNotFoundException.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName("com.mivotec.ak100", "com.mivotec.ak100.wxapi." + entry.getSimpleName()), 0);
            assertTrue(info.exported);
            Intent intent = new Intent().setClassName("com.mivotec.ak100", info.name);
            // Started over the stub base classes, each entry finishes in onCreate.
            assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
        }
    }
}
