/*
 * Exercises MyReactModule through HostExample and checks its printed output. The cases cover OSS
 * upload and download against a local OSSServer, image download and refusal of names containing
 * "..", notification taps, the three pickers, sharing, activity launches and analytics counts.
 * Before each test, a server is started on the endpoint's port, serving files from external
 * storage. The shared output is also cleared and the host rebuilt. The server is stopped after
 * each test.
 */
package com.garteno.reactnative;

import static com.garteno.reactnative.HostExample.call;
import static com.garteno.reactnative.HostExample.output;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;

import com.chentian.saber.garteno.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import oss.server.OSSServer;

@RunWith(RobolectricTestRunner.class)
public class MyReactModuleTest {
    /**
     * The endpoint in resources needs an explicit port for the server to bind; URI.getPort gives
     * -1 when it has none.
     */
    private final String endpoint = RuntimeEnvironment.getApplication().getString(R.string.oss_endpoint);
    private final File storage = Environment.getExternalStorageDirectory();
    private OSSServer server;

    @Before
    public void start() throws Exception {
        server = new OSSServer(URI.create(endpoint).getPort(), storage);
        output.clear();
        HostExample.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes a black PNG with the given width and a height of 8 under external storage, creating
     * parent folders; pickImage reports these sizes.
     */
    private File file(String path, int width) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Uploads and then downloads the same key. It expects the same bytes under GarteNo in external
     * storage and a media-scan broadcast, and expects a missing key to be rejected with the
     * server's XML error body.
     */
    @Test
    public void uploadAndDownloadBack() throws Exception {
        File file = file("up.png", 300);
        assertEquals("resolved Success", call("uploadOSS", null, "bkt", "k", file.getPath()));
        assertTrue(output.contains("event ossProgress {\"progress\":\"100\"}"));
        assertEquals("resolved Success", call("downloadFile", null, "bkt", "k", "d.png"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(storage.toPath().resolve("GarteNo/d.png")));
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        String missing = call("downloadFile", null, "bkt", "none", "e");
        assertTrue(missing, missing.startsWith("rejected msg <Error>") && missing.contains("<Code>NoSuchKey</Code>"));
    }

    /**
     * Fetches img/a.png over HTTP and reads the saved path after the 9 characters of "resolved ".
     * It then checks that names with "../" are rejected.
     */
    @Test
    public void downloadImageAndRejectedEscapes() throws Exception {
        File served = file("img/a.png", 4);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(Path.of(call("downloadImage", null, endpoint + "/img/a.png", "a.png").substring(9))));
        // The server's request count must not grow, so both rejected names are refused before any
        // request is sent.
        int requests = server.requests;
        assertEquals("rejected fail 保存失败", call("downloadImage", null, endpoint + "/img/a.png", "../a.png"));
        assertEquals("rejected msg 写入出错", call("downloadFile", null, "img", "a.png", "../a.png"));
        assertEquals(requests, server.requests);
    }

    /**
     * Sends the posted notification's content intent as a tap would; the value given to
     * showNotification must come back in a notificationClick event.
     */
    @Test
    public void notificationTapHandsItsValueBack() throws Exception {
        call("showNotification", null, "Title", "Content", "comment:1");
        shadowOf(HostExample.host.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notification commentChannel Title: Content", "event notificationClick {\"type\":\"comment:1\"}"), output);
    }

    /**
     * Each picker must list only its kind. Images sort by full path, so Music/y.jpg (5 by 8) is
     * row 0 and x.png (3 by 8) is row 1, and both return in that order.
     */
    @Test
    public void pickersListTheirKinds() throws Exception {
        File song = file("Music/b.mp3", 1);
        file("Music/y.jpg", 5);
        file("A.txt", 1);
        file("c.mp4", 1);
        file("x.png", 3);
        assertTrue(call("pickLocalFile", new JSONArray("[0,0]")).endsWith("b.mp3\",\"fileSize\":\"" + song.length() + "\"}"));
        String images = call("pickImage", new JSONArray("[0,1]"), 9);
        assertTrue(images, images.matches(".*y.jpg\",\"width\":5,\"height\":8},\\{.*x.png\",\"width\":3,\"height\":8}]"));
        assertTrue(call("pickVideo", new JSONArray("[0]")).endsWith("c.mp4\"}]"));
        // An empty picks array backs out, and each picker must reject with cancel and show a
        // toast.
        assertEquals("rejected cancel 啥都没选", call("pickLocalFile", new JSONArray()));
        assertEquals("rejected cancel 啥都没选", call("pickImage", new JSONArray(), 9));
        assertEquals("rejected cancel 啥都没选", call("pickVideo", new JSONArray()));
        assertEquals("toast 啥都没选", output.get(output.size() - 1));
    }

    @Test
    public void shareWithWebPicksPlatform() throws Exception {
        // tagType 0, 1 and 2 must select WEIXIN, WEIXIN_CIRCLE and SINA, which ShareAction uses as
        // the chooser title. Output is cleared each round because lines are read by position.
        for (int tagType = 0; tagType < 3; tagType++) {
            output.clear();
            call("shareWithWeb", null, tagType, "https://e.org", "T", "", "D");
            assertTrue(output.get(0).contains("CHOOSER;S.android.intent.extra.TITLE=" + List.of("WEIXIN;", "WEIXIN_CIRCLE;", "SINA;").get(tagType)));
            assertEquals(List.of("toast 开始分享", "toast 成功"), output.subList(1, 3));
        }
    }

    /**
     * The second viewer call passes items keyed uri, not url, and must start nothing, so the
     * output holds exactly two lines.
     */
    @Test
    public void openUrlAndImageViewerStartTheirActivities() throws Exception {
        call("openUrlWithSafari", null, "https://example.org/a");
        assertEquals(List.of("started android.intent.action.VIEW https://example.org/a null"), output);
        call("showImageViewer", null, "[{\"url\":\"u1\"},{\"url\":\"u2\"}]", 1, true);
        call("showImageViewer", null, "[{\"uri\":\"u1\"}]", 0, true);
        assertEquals(2, output.size());
        assertTrue(output.get(1).matches("started .*ImagePreviewActivity;.*i.index=1;.*urls=\\[u1, u2].*"));
    }

    /**
     * Compares counts before and after, so events counted earlier don't matter.
     */
    @Test
    public void sendUMEventCountsTheEvent() throws Exception {
        int count = MobclickAgent.getCount("like");
        call("sendUMEvent", null, "like");
        assertEquals(count + 1, MobclickAgent.getCount("like"));
    }
}
