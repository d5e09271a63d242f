/*
 * Runs SearchResultActivity under Robolectric against a MockWebServer on the port of
 * search_base_url, so the real Retrofit client reaches it. Each test queues one reply, opens the
 * page, then polls until the page finishes, shows a message or gets a list. The tests check the
 * request line, the token header and the JSON body, the listed rows, the 1019 hand-back, and the
 * message shown for an HTTP error or an empty list.
 */
package com.mivotec.ankao100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotec.ankao100.http.AuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private final MockWebServer server = new MockWebServer();

    /** Serves on the port of the app's search_base_url. */
    @Before
    public void setUp() throws Exception {
        // Only the port is taken from search_base_url, so the app needs no test URL. start throws
        // if that port is already in use.
        server.start(HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.search_base_url)).port());
        // The token is static, so it is set before each test; the request header must carry it.
        AuthToken.token = "token-1";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the page on "data:image/jpg;base64,AAAA" and waits for the server's answer. */
    private SearchResultActivity search(MockResponse answer) throws Exception {
        server.enqueue(answer);
        Intent intent = new Intent().putExtra("base64Img", "data:image/jpg;base64,AAAA");
        // setup() runs the page through create, start and resume, so the request has already been
        // sent when this returns.
        SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TextView message = page.findViewById(R.id.result_message);
        ListView list = page.findViewById(R.id.result_list);
        // The reply comes on an IO thread and is posted to the main looper, which Robolectric runs
        // only when idled. The loop allows up to 100 rounds of 50 ms, about 5 seconds, and stops
        // once any of the three outcomes shows.
        for (int i = 0; i < 100 && !page.isFinishing() && message.length() == 0 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void imageAndTokenArriveAndQuestionsAreListed() throws Exception {
        SearchResultActivity page = search(new MockResponse().setBody(
                "{\"code\":200,\"msg\":\"ok\",\"data\":[{\"question\":\"Q1\",\"answer\":\"A1\"},{\"question\":\"Q2\",\"answer\":\"A2\"}]}"));
        // takeRequest blocks until the server has recorded a request.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/tiku/picSearch HTTP/1.1", request.getRequestLine());
        assertEquals("token-1", request.getHeader("token"));
        // Gson writes only the base64Img field, so the body is exactly this JSON.
        assertEquals("{\"base64Img\":\"data:image/jpg;base64,AAAA\"}", request.getBody().readUtf8());
        ListView list = page.findViewById(R.id.result_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Q2\n答案：A2", list.getAdapter().getItem(1));
    }

    @Test
    public void notLoggedInFinishesWithStatus1019() throws Exception {
        SearchResultActivity page = search(new MockResponse().setBody("{\"code\":1019,\"msg\":\"未登录\"}"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1019, shadowOf(page).getResultIntent().getIntExtra("status", -1));
    }

    @Test
    public void failureOrEmptyResultShowsTheMessage() throws Exception {
        // A 500 reply makes the RxJava adapter signal an HttpException, whose message the page
        // shows.
        SearchResultActivity page = search(new MockResponse().setResponseCode(500));
        assertEquals("HTTP 500 Server Error", ((TextView) page.findViewById(R.id.result_message)).getText().toString());

        // A second page in the same test takes the next reply queued on the same server.
        page = search(new MockResponse().setBody("{\"code\":200,\"msg\":\"没有找到相关题目\",\"data\":[]}"));
        assertEquals("没有找到相关题目", ((TextView) page.findViewById(R.id.result_message)).getText().toString());
    }
}
