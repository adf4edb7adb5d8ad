/*
 * Checks NetService and the start-up requests against the local server. A first launch of
 * MainActivity2 registers a user and shows the unread count. Form posts keep Chinese values
 * intact, a refused connection calls back through onFailure just once, and an uploaded file
 * reaches the server with its fields and bytes. record builds a callback that appends each outcome
 * to replies, a synchronized list, so callbacks on any thread can append while the test polls its
 * size.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.Model;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private LocalServer server;
    /**
     * One entry per callback, either "ok " plus the reply body or "fail"; the number of entries
     * shows how many times a request called back.
     */
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        server = ServerSupport.server();
    }

    private HttpCallBack record() {
        return new HttpCallBack() {
            @Override
            public void onSuccess(String data, int id) {
                replies.add("ok " + data);
            }

            @Override
            public void onFailure(Exception e, String msg, int id) {
                // A failure must carry its exception.
                assertNotNull(e);
                replies.add("fail");
            }
        };
    }

    @Test
    public void firstStartRegistersAUserAndShowsItsUnreadCount() {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The stored id stays empty until the registration reply has been saved, so the wait ends
        // once an id exists.
        ServerSupport.waitFor(() -> !sp.getId().isEmpty());
        assertTrue(server.users.containsKey(sp.getId()));

        ViewGroup tips = (ViewGroup) main.findViewById(R.id.tip_frame);
        // The tip frame gains a single visible child holding the unread count; the count request
        // must carry the newly registered id.
        ServerSupport.waitFor(() -> tips.getChildCount() == 1 && tips.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(sp.getId(), server.lastParams("/mobile/message/count/1").get("userId"));
        assertEquals("3", ((TextView) tips.getChildAt(0)).getText().toString());
    }

    @Test
    public void postsChineseFormValuesIntact() {
        List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair("userId", "t-net"));
        form.add(new BasicNameValuePair("info", "房子很好，谢谢！"));
        new NetService().doAsynPostRequest(AppConfig.SUGGESTION, form, record());
        ServerSupport.waitFor(() -> replies.size() == 1);
        assertTrue(replies.get(0).startsWith("ok "));
        Map<String, String> got = server.lastParams("/mobile/suggestion");
        assertEquals("房子很好，谢谢！", got.get("info"));
    }

    @Test
    public void aRefusedConnectionIsReportedOnceThroughOnFailure() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection.
        new NetService().doAsynPostRequest("http://127.0.0.1:1/app/mobile/suggestion",
                new ArrayList<BasicNameValuePair>(), record());
        ServerSupport.waitFor(() -> replies.size() == 1);
        // Pauses after the first callback so that a second, duplicate callback would have time to
        // arrive and lengthen the list.
        Thread.sleep(200);
        assertEquals(Collections.singletonList("fail"), replies);
    }

    @Test
    public void anUploadedFileArrivesAtTheServer() throws Exception {
        File file = File.createTempFile("header", ".png");
        // The contents need not be an image, because only the exact bytes are compared.
        byte[] bytes = "not really a png".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        Map<String, String> fields = Collections.singletonMap("userId", "t-up");
        // The new upload is read at the index equal to the earlier count, so uploads from other
        // tests are skipped.
        int before = server.uploads.size();
        new NetService().doAsynUpFile(file.getPath(), AppConfig.UPLOAD, fields, record());
        ServerSupport.waitFor(() -> replies.size() == 1);
        assertTrue(replies.get(0), replies.get(0).contains("\"status\":\"1\""));
        Model.Upload upload = server.uploads.get(before);
        assertEquals("t-up", upload.userId);
        assertArrayEquals(bytes, upload.bytes);
    }
}
