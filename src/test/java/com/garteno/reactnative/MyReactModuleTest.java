package com.garteno.reactnative;

import static com.garteno.reactnative.HostExample.call;
import static com.garteno.reactnative.HostExample.output;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.chentian.saber.garteno.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.umeng.analytics.MobclickAgent;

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
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import oss.server.OSSServer;

@RunWith(RobolectricTestRunner.class)
public class MyReactModuleTest {
    private final String endpoint = RuntimeEnvironment.getApplication().getString(R.string.oss_endpoint);
    private File objects;
    private OSSServer server;

    @Before
    public void start() throws Exception {
        objects = Files.createTempDirectory("oss").toFile();
        server = new OSSServer(URI.create(endpoint).getPort(), objects);
        output.clear();
        HostExample.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static File file(File dir, String path, int width) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static File file(String path, int width) throws Exception {
        return file(Environment.getExternalStorageDirectory(), path, width);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void hostFindsModuleAndReceivesEvents() {
        assertEquals("MyReactModule", HostExample.module.getName());
        WritableMap params = Arguments.createMap();
        params.putString("progress", "25");
        MyReactModule.sendEvent(MyReactModule.reactContext, "ossProgress", params);
        assertEquals(Collections.singletonList("event ossProgress {\"progress\":\"25\"}"), output);
    }

    @Test
    public void uploadAndDownloadBack() throws Exception {
        File file = file("up.png", 300);
        assertEquals("resolved Success", call("uploadOSS", null, "bkt", "k", file.getPath()));
        assertTrue(output.contains("event ossProgress {\"progress\":\"100\"}"));
        assertEquals("resolved Success", call("downloadFile", null, "bkt", "k", "d.png"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(file.getParent(), "GarteNo/d.png").toPath()));
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        String missing = call("downloadFile", null, "bkt", "none", "e");
        assertTrue(missing, missing.startsWith("rejected msg <?xml") && missing.contains("<Code>NoSuchKey</Code>"));
    }

    @Test
    public void downloadImageSavesServedBytesOrRejectsEscapesUnasked() throws Exception {
        File served = file(objects, "img/a.png", 4);
        String result = call("downloadImage", null, endpoint + "/img/a.png", "a.png");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(result.substring(9)).toPath()));
        int requests = server.requests.get();
        assertEquals("rejected fail 保存失败", call("downloadImage", null, endpoint + "/img/a.png", "../a.png"));
        assertEquals("rejected msg 写入出错", call("downloadFile", null, "img", "a.png", "../a.png"));
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void notificationTapHandsItsValueBack() throws Exception {
        call("showNotification", null, "Title", "Content", "comment:1");
        HostExample.report();
        assertEquals("notification commentChannel Title: Content", output.get(0));
        assertEquals(1, output.size());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("event notificationClick {\"type\":\"comment:1\"}", output.get(1));
    }

    @Test
    public void pickersListTheirKindsAndGivePaths() throws Exception {
        File song = file("Music/b.mp3", 1);
        file("Music/y.jpg", 5);
        file("A.txt", 1);
        file("c.mp4", 1);
        file("x.png", 3);
        assertTrue(call("pickLocalFile", Arrays.asList(0, 0)).endsWith("b.mp3\",\"fileSize\":\"" + song.length() + "\"}"));
        String images = call("pickImage", Arrays.asList(0, 1), 9);
        assertTrue(images, images.matches(".*y.jpg\",\"width\":5,\"height\":8},\\{.*x.png\",\"width\":3,\"height\":8}]"));
        assertTrue(call("pickVideo", Arrays.asList(0)).endsWith("c.mp4\"}]"));
        assertNull(call("pickImage", Collections.emptyList(), 9));
        HostExample.report();
        assertTrue(output.contains("toast 啥都没选"));
    }

    @Test
    public void shareWithWebPicksPlatformAndToasts() throws Exception {
        for (int tagType = 0; tagType < 3; tagType++) {
            call("shareWithWeb", null, tagType, "https://example.org", "Title", "", "Desc");
            assertEquals(new String[]{"WEIXIN", "WEIXIN_CIRCLE", "SINA"}[tagType], started().getStringExtra(Intent.EXTRA_TITLE));
        }
        HostExample.report();
        assertEquals(Arrays.asList("toast 开始分享", "toast 成功"), output.subList(4, 6));
    }

    @Test
    public void openUrlWithSafariStartsView() throws Exception {
        call("openUrlWithSafari", null, "https://example.org/a");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void showImageViewerStartsAtIndexUnlessJsonIsMalformed() throws Exception {
        call("showImageViewer", null, "[{\"url\":\"u1\"},{\"url\":\"u2\"}]", 1, true);
        Intent intent = started();
        assertEquals(1, intent.getIntExtra("index", 0));
        assertEquals(Arrays.asList("u1", "u2"), intent.getStringArrayListExtra("urls"));
        call("showImageViewer", null, "[{\"uri\":\"u1\"}]", 0, true);
        assertNull(started());
    }

    @Test
    public void sendUMEventCountsTheEvent() throws Exception {
        int count = MobclickAgent.getCount("like");
        call("sendUMEvent", null, "like");
        assertEquals(count + 1, MobclickAgent.getCount("like"));
    }
}
