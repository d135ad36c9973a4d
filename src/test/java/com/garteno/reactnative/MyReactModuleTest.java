package com.garteno.reactnative;

import static com.garteno.reactnative.HostExample.call;
import static com.garteno.reactnative.HostExample.output;
import static com.garteno.reactnative.HostExample.report;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;

import com.chentian.saber.garteno.R;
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
import java.util.List;

import javax.imageio.ImageIO;

import oss.server.OSSServer;

@RunWith(RobolectricTestRunner.class)
public class MyReactModuleTest {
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

    // A PNG image, whatever the name.
    private static File file(File dir, String path, int width) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    // The host finds the module by its name; sendEvent reaches it in the OSS and notification tests.
    @Test
    public void uploadAndDownloadBack() throws Exception {
        File file = file(storage, "up.png", 300);
        assertEquals("resolved Success", call("uploadOSS", null, "bkt", "k", file.getPath()));
        assertTrue(output.contains("event ossProgress {\"progress\":\"100\"}"));
        assertEquals("resolved Success", call("downloadFile", null, "bkt", "k", "d.png"));
        assertArrayEquals(bytes(file), bytes(new File(storage, "GarteNo/d.png")));
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        String missing = call("downloadFile", null, "bkt", "none", "e");
        assertTrue(missing, missing.startsWith("rejected msg <?xml") && missing.contains("<Code>NoSuchKey</Code>"));
    }

    @Test
    public void downloadImageSavesServedBytesAndRejectsEscapesUnasked() throws Exception {
        File served = file(storage, "img/a.png", 4);
        assertArrayEquals(bytes(served), bytes(new File(call("downloadImage", null, endpoint + "/img/a.png", "a.png").substring(9))));
        int requests = server.requests.get();
        assertEquals("rejected fail 保存失败", call("downloadImage", null, endpoint + "/img/a.png", "../a.png"));
        assertEquals("rejected msg 写入出错", call("downloadFile", null, "img", "a.png", "../a.png"));
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void notificationTapHandsItsValueBack() throws Exception {
        call("showNotification", null, "Title", "Content", "comment:1");
        report();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notification commentChannel Title: Content", "event notificationClick {\"type\":\"comment:1\"}"), output);
    }

    @Test
    public void pickersListTheirKindsAndGivePaths() throws Exception {
        File song = file(storage, "Music/b.mp3", 1);
        file(storage, "Music/y.jpg", 5);
        file(storage, "A.txt", 1);
        file(storage, "c.mp4", 1);
        file(storage, "x.png", 3);
        assertTrue(call("pickLocalFile", List.of(0, 0)).endsWith("b.mp3\",\"fileSize\":\"" + song.length() + "\"}"));
        String images = call("pickImage", List.of(0, 1), 9);
        assertTrue(images, images.matches(".*y.jpg\",\"width\":5,\"height\":8},\\{.*x.png\",\"width\":3,\"height\":8}]"));
        assertTrue(call("pickVideo", List.of(0)).endsWith("c.mp4\"}]"));
        assertNull(call("pickImage", List.of(), 9));
        report();
        assertTrue(output.contains("toast 啥都没选"));
    }

    @Test
    public void shareWithWebPicksPlatformAndToasts() throws Exception {
        for (int tagType = 0; tagType < 3; tagType++) {
            call("shareWithWeb", null, tagType, "https://example.org", "Title", "", "Desc");
        }
        report();
        // Started activities come newest first.
        for (int i = 0; i < 3; i++) {
            assertTrue(output.get(i).startsWith("started #Intent;action=android.intent.action.CHOOSER;S.android.intent.extra.TITLE="
                    + List.of("SINA;", "WEIXIN_CIRCLE;", "WEIXIN;").get(i)));
        }
        assertEquals(List.of("toast 开始分享", "toast 成功"), output.subList(3, 5));
    }

    @Test
    public void openUrlWithSafariStartsView() throws Exception {
        call("openUrlWithSafari", null, "https://example.org/a");
        report();
        assertEquals(List.of("started https://example.org/a null"), output);
    }

    @Test
    public void showImageViewerStartsAtIndexUnlessJsonIsMalformed() throws Exception {
        call("showImageViewer", null, "[{\"url\":\"u1\"},{\"url\":\"u2\"}]", 1, true);
        call("showImageViewer", null, "[{\"uri\":\"u1\"}]", 0, true);
        report();
        assertEquals(1, output.size());
        assertTrue(output.get(0).matches("started .*ImagePreviewActivity;.*i.index=1;.*urls=\\[u1, u2].*"));
    }

    @Test
    public void sendUMEventCountsTheEvent() throws Exception {
        int count = MobclickAgent.getCount("like");
        call("sendUMEvent", null, "like");
        assertEquals(count + 1, MobclickAgent.getCount("like"));
    }
}
