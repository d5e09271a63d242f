package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotec.ankao100.R;
import com.mivotec.ankao100.SearchResultActivity;
import com.mivotec.ankao100.TakePhotoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Scanner;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: a stand-in for the uni-app host (the JavaScript app), run under Robolectric with
 * {@code mvn -q test -Dtest=UniAppHost [-Dtoken=...]}. It does the host's part: finds the module in
 * assets/dcloud_uniplugins.json, calls gotoNativePage(token, callback) as JavaScript does, starts the
 * page the module asks for and hands the page's result to the module. In between it does what the
 * system and the user do: the preview surface comes up, the camera is allowed, a photo is taken (from
 * the camera stand-in), the search runs against the server that search_base_url names, and back is
 * pressed on the result and on the camera page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class UniAppHost {
    @Test
    public void run() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        JSONObject plugin = new JSONObject(new Scanner(host.getAssets().open("dcloud_uniplugins.json")).useDelimiter("\\A").next())
                .getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(host);
        UniJSCallback callback = data -> System.out.println("JS callback: " + data);
        module.getClass().getMethod("gotoNativePage", String.class, UniJSCallback.class)
                .invoke(module, System.getProperty("token", "demo-token"), callback);

        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class, opened.intent).setup();
        TakePhotoActivity page = controller.get();
        TextureView preview = page.findViewById(R.id.pre_textureview);
        // Android's TextureView reports its surface itself once the view is attached to a
        // hardware-accelerated window; here the listener is called by hand.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Unlike a real permission dialog, the grant and the callback with request code 100 are
        // given directly, with no one asked.
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        page.findViewById(R.id.take_picture).performClick();
        ShadowActivity.IntentForResult search = shadowOf(page).getNextStartedActivityForResult();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search.intent).setup().get();
        ListView list = result.findViewById(R.id.result_list);
        TextView message = result.findViewById(R.id.result_message);
        for (int i = 0; i < 300 && !result.isFinishing() && list.getAdapter() == null && message.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Search message: " + message.getText());
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("Question " + (i + 1) + ": " + list.getAdapter().getItem(i));
        }
        if (!result.isFinishing()) {
            result.onBackPressed();
        }
        // Android delivers this result itself when the search page finishes; here it is passed
        // over by hand.
        shadowOf(page).receiveResult(search.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        if (!page.isFinishing()) {
            controller.pause().stop().restart();
            page.findViewById(R.id.back1).performClick();
        }
        module.onActivityResult(opened.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
