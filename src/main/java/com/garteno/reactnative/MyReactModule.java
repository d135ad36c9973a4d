/*
 * A React Native bridge module that gives JavaScript OSS upload and download with progress events,
 * local notifications, image saving, file, image and video pickers, web sharing, URL opening, an
 * image viewer and analytics events. The picker methods start a picker activity and then block on
 * a one-slot queue. The activity listener registered in the constructor fills that queue from
 * onActivityResult with the chosen path or paths, or an empty value on cancel. The constructor
 * stores the context in the static reactContext field, which every method and the static sendEvent
 * rely on, so it must run before any bridge call. Upload and download progress both reach
 * JavaScript as "ossProgress" events.
 */
package com.garteno.reactnative;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import cc.shinichi.library.ImagePreview;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chentian.saber.garteno.R;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garteno.MyGlideEngine;
import com.garteno.NotificationClickReceiver;
import com.garteno.utils.oss.DownloadCallback;
import com.garteno.utils.oss.OSSClient;
import com.garteno.utils.oss.UploadCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import me.rosuh.filepicker.bean.FileItemBeanImpl;
import me.rosuh.filepicker.config.AbstractFileFilter;
import me.rosuh.filepicker.config.FilePickerManager;
import me.rosuh.filepicker.filetype.AudioFileType;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReactModule extends ReactContextBaseJavaModule {
    /**
     * Shared across instances and overwritten by each constructed module. Static so that the
     * static sendEvent and the anonymous callbacks can reach the current context.
     */
    static public ReactContext reactContext;

    public static String TAG = "MyReactModule";

    public MyReactModule(ReactApplicationContext reactContext) {
        // mActivityEventListener is a field initializer, so it has already run and is non-null
        // when it is registered here. Registration is what lets picker results reach the queues
        // below.
        super(reactContext);
        MyReactModule.reactContext = reactContext;
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "MyReactModule";
    }

    /**
     * Request code shared by pickImage and pickVideo, so both receive their Matisse result through
     * imageQueue.
     */
    private int REQUEST_CODE_CHOOSE = 1111;

    /**
     * One-slot hand-off from onActivityResult to pickLocalFile. The listener puts in one path, or
     * "" on cancel, and pickLocalFile's take() consumes it, so at most one result waits at a time.
     */
    ArrayBlockingQueue<String> fileQueue = new ArrayBlockingQueue<String>(1);

    /**
     * Same hand-off for Matisse results, shared by pickImage and pickVideo. A cancel puts in an
     * empty list rather than nothing, so the waiting take() always wakes.
     */
    ArrayBlockingQueue<List> imageQueue = new ArrayBlockingQueue<List>(1);

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // 10401 matches the code passed to forResult in pickLocalFile. maxSelectable(1) there
            // means only the first entry of the obtained list is forwarded.
            if (requestCode == 10401) {
                if (resultCode == Activity.RESULT_OK) {
                    List<String> fileList = FilePickerManager.INSTANCE.obtainData();
                    fileQueue.add(fileList.get(0));
                } else {
                    ToastUtils.showShort("啥都没选");
                    fileQueue.add("");
                }
            }
            if (requestCode == REQUEST_CODE_CHOOSE) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Uris: " + Matisse.obtainResult(data));
                    Log.d(TAG, "Paths: " + Matisse.obtainPathResult(data));
                    Log.d(TAG, "Use the selected photos with original: " + Matisse.obtainOriginalState(data));
                    // The path list, not the Uri list, goes to the queue, because callers read
                    // file length and image bounds from paths.
                    imageQueue.add(Matisse.obtainPathResult(data));
                } else {
                    ToastUtils.showShort("啥都没选");
                    imageQueue.add(new ArrayList());
                }
            }

        }
    };

    /**
     * Canonical paths resolve ".." and symlinks, so a name like "../x.jpg" falls outside and
     * returns false. The appended separator rejects a sibling such as "GarteNo2" and the base
     * directory itself. An IOException also returns false.
     */
    private static boolean isInSaveDir(String savePath) {
        try {
            String baseDir = new File(Environment.getExternalStorageDirectory(), "GarteNo").getCanonicalPath();
            String target = new File(savePath).getCanonicalPath();
            return target.startsWith(baseDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delivers a named event with an optional map to JavaScript listeners through the device event
     * emitter. The upload and download callbacks use it with the static reactContext.
     */
    public static void sendEvent(ReactContext reactContext, String eventName,
                                 @Nullable WritableMap params) {
        Log.d(TAG, "reactContext: " + reactContext);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod //把文件上传到Oss
    public void uploadOSS(String bucketName, String objectKey, String localFilePath, Promise promise) {
        // The promise settles only through the callbacks below: resolve with "Success", or reject
        // with code "msg". Progress events may arrive any number of times before that.
        OSSClient.uploadFile(bucketName, objectKey, localFilePath, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest request, long currentSize, long totalSize) {
                WritableMap params = Arguments.createMap();
                // The multiplication comes before the division so the integer percent keeps
                // precision. For example, 512 of 2048 bytes gives 51200 / 2048 = 25, sent as the
                // string "25".
                String p = "" + (int)(currentSize * 100 / totalSize);
                params.putString("progress", p);
                sendEvent(reactContext, "ossProgress", params);
            }

            @Override
            public void onSuccessListener(PutObjectRequest request, PutObjectResult result) {
                promise.resolve("Success");
            }

            @Override
            public void onFailListener(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A service error's raw message is preferred over a client error's message. The
                // fixed text is used only when both are null.
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                } else if (clientException != null) {
                    promise.reject("msg", clientException.getMessage());
                } else {
                    promise.reject("msg", "网络错误");
                }

            }
        });
    }

    /**
     * Every call to showNotification reuses this id, so a new notification replaces the previous
     * one with the same id and tag.
     */
    public static int notifyId = 11;

    @ReactMethod
    public void showNotification(String title, String content, String value, Promise promise) {//展示通知栏通知
        Log.d(TAG, "showNotification: " + title + "/" + content + "/" + value);
        NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O on, a notification needs a channel. Creating "commentChannel" with high
        // importance before building attaches the builder to it. Older versions use the
        // channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("commentChannel", "commentChannel", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(reactContext, "commentChannel");
        } else {
            builder = new Notification.Builder(reactContext);
        }
        // A tap broadcasts to NotificationClickReceiver with the caller's value as the "type"
        // extra. With request code 1 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent
        // and replaces its extras with the latest value.
        Intent intent = new Intent(reactContext, NotificationClickReceiver.class);
        intent.putExtra("type", value);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(reactContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // Build.VERSION_CODES.LOLLIPOP:21
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setContentTitle(title);
        builder.setContentText(content);

        if (null != notificationManager) {
            // First post, untagged, under notifyId.
            notificationManager.notify(notifyId, builder.build());
        }

        // On API 21 and up, a second copy is posted under tag notifyId + "notification"
        // ("11notification" for id 11), with the full-screen flag set and a null intent. After
        // three seconds only this tagged copy is cancelled, so the untagged one stays in the
        // shade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Build.VERSION_CODES.LOLLIPOP:21
            builder.setFullScreenIntent(null, true);
            String tag = notifyId + "notification";
            if (null != notificationManager) {
                notificationManager.notify(tag, notifyId, builder.build());
            }
            if (null != notificationManager) {
                try {
                    // This sleep runs on the thread that called the bridge method, so the call
                    // returns only after the tagged copy is cancelled.
                    Thread.sleep(3 * 1000);
                    notificationManager.cancel(tag, notifyId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @ReactMethod//下载图片
    public void downloadImage(String url, String name, Promise promise) {
        try {
            // The target is checked before downloading, so a name that escapes GarteNo is rejected
            // without any network traffic.
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarteNo/" + name;
            if (!isInSaveDir(savePath)) {
                promise.reject("fail", "保存失败");
                return;
            }
            // get() blocks until Glide has fetched the URL into its cache and returns that cached
            // file. The file is then moved, not copied, to the checked path under GarteNo.
            File file = Glide.with(reactContext).load(url).downloadOnly(1024, 1024).get();
            FileUtils.moveFile(file, new File(savePath), null);
            Uri uri = Uri.fromFile(new File(savePath));
            // The media-scanner broadcast makes the moved file visible to gallery apps. The
            // promise resolves with the absolute save path.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
            reactContext.sendBroadcast(mediaScanIntent);
            promise.resolve(savePath);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure after the path check, whether download, move or broadcast, is caught
            // here and reported with the same message as a rejected path.
            promise.reject("fail", "保存失败");
        }
    }

    @ReactMethod//下载文件
    public void downloadFile(String bucketName, String objectKey, String fileName, Promise promise) {
        // The path check uses the same GarteNo base as isInSaveDir and runs before OSSClient is
        // called. A name that escapes the directory never starts a download.
        if (!isInSaveDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarteNo/" + fileName)) {
            promise.reject("msg", "写入出错");
            return;
        }
        OSSClient.downloadFile(bucketName, objectKey, new DownloadCallback() {
            @Override
            public void onProgressListener(GetObjectRequest request, long currentSize, long totalSize) {
                WritableMap params = Arguments.createMap();
                String p = "" + (int)(currentSize * 100 / totalSize);
                params.putString("progress", p);
                sendEvent(reactContext, "ossProgress", params);
            }

            @Override
            public void onSuccessListener(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                // Rebuilt from fileName exactly as in the check above, so the written path is the
                // one that was validated.
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarteNo/" + fileName;
                // writeFileFromIS returns false on a write failure, which rejects with "写入出错".
                // Only on success is the media scanner notified and the promise resolved.
                if (FileIOUtils.writeFileFromIS(savePath, inputStream)) {
                    Uri uri = Uri.fromFile(new File(savePath));
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                    reactContext.sendBroadcast(mediaScanIntent);
                    promise.resolve("Success");
                } else {
                    promise.reject("msg", "写入出错");
                }
            }

            @Override
            public void onFailListener(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Same error precedence as uploadOSS: service message, then client message, then
                // the fixed network text.
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                } else if (clientException != null) {
                    promise.reject("msg", clientException.getMessage());
                } else {
                    promise.reject("msg", "网络错误");
                }
            }
        });
    }


    @ReactMethod//选择本地文件
    public void pickLocalFile(Promise promise) {
        // Directories are kept so the user can browse into folders. Among files, only those the
        // picker classifies as AudioFileType are shown.
        AbstractFileFilter customFileFilter = new AbstractFileFilter() {
            @NotNull
            @Override
            public ArrayList<FileItemBeanImpl> doFilter(@NotNull ArrayList<FileItemBeanImpl> list) {
                ArrayList<FileItemBeanImpl> result = new ArrayList<FileItemBeanImpl>();
                for (FileItemBeanImpl file : list) {
                    if (file.isDir() || file.getFileType() instanceof AudioFileType) {
                        result.add(file);
                    }
                }
                return result;
            }
        };
        FilePickerManager
                .INSTANCE.from(ActivityUtils.getTopActivity())
                .maxSelectable(1)
                .filter(customFileFilter)
                .forResult(10401);
        try {
            // Blocks until onActivityResult handles request 10401. An empty string means cancel
            // and rejects with "cancel". Otherwise the promise resolves with filePath and the byte
            // length as the string fileSize.
            String resultPath = fileQueue.take();
            if (!resultPath.equals("")) {
                long size = FileUtils.getFileLength(resultPath);
                WritableMap map = new WritableNativeMap();
                map.putString("filePath", resultPath);
                map.putString("fileSize", "" + size);
                promise.resolve(map);
            } else {
                promise.reject("cancel", "啥都没选");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared listener for all shares. It only shows a toast at start, success, error and
     * cancel, and reports nothing back to the promise.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            ToastUtils.showShort("开始分享");
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showShort("成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShort("取消了");
        }
    };

    @ReactMethod// 分享链接
    public void shareWithWeb(int tagType, String url, String title, String bannerURL, String desc, Promise promise) {
        SHARE_MEDIA media;
        // tagType 0 selects WEIXIN, 1 selects WEIXIN_CIRCLE, and any other value falls back to
        // SINA.
        if (tagType == 0) {
            media = SHARE_MEDIA.WEIXIN;
        } else if (tagType == 1) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else {
            media = SHARE_MEDIA.SINA;
        }
        // bannerURL is passed as a remote image to be used as the link's thumbnail. The title,
        // description and thumbnail are set on one UMWeb that is shared to the chosen platform.
        UMImage image = new UMImage(reactContext, bannerURL);//网络图片
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(desc);//描述
        new ShareAction(ActivityUtils.getTopActivity())
                .setPlatform(media)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    @ReactMethod// 系统浏览器打开url
    public void openUrlWithSafari(String url, Promise promise) {
        // A generic ACTION_VIEW intent on the parsed URI, started from the top activity, lets the
        // system pick whichever app handles the scheme.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    @ReactMethod//选择图片
    public void pickImage(int maxCount, Promise promise) {
        // Only images are offered, with numbered selection capped at maxCount. The result comes
        // back through REQUEST_CODE_CHOOSE and imageQueue.
        Matisse.from(ActivityUtils.getTopActivity())
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(maxCount)
                .gridExpectedSize(ActivityUtils.getTopActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MyGlideEngine())
                .theme(com.zhihu.matisse.R.style.Matisse_Dracula)
                .showSingleMediaType(true)
                .forResult(REQUEST_CODE_CHOOSE);
        try {
            // Blocks until the listener supplies the path list. An empty list, produced on cancel,
            // rejects with "cancel".
            List pathList = imageQueue.take();
            if (null != pathList && pathList.size() > 0) {
                WritableArray arr = new WritableNativeArray();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = (String)pathList.get(i);
                    WritableMap map = new WritableNativeMap();
                    long size = FileUtils.getFileLength(path);
                    map.putString("size", "" + size);
                    map.putString("path", path);
                    // inJustDecodeBounds reads only the header, so width and height are filled
                    // without allocating pixels. If decoding fails, BitmapFactory sets both to -1,
                    // and those values are sent as they are.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    Log.d(TAG, "path: " + path);
                    Log.d(TAG, "outHeight: " + outHeight);
                    Log.d(TAG, "outWidth: " + outWidth);
                    map.putInt("width", outWidth);
                    map.putInt("height", outHeight);
                    arr.pushMap(map);
                }
                // Each entry carries size as a string, path, and integer width and height.
                promise.resolve(arr);
            } else {
                promise.reject("cancel", "啥都没选");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            promise.reject("error", "出错:InterruptedException");
        }
    }

    @ReactMethod//选择视频
    public void pickVideo(Promise promise) {
        // Same flow as pickImage, but offers videos, allows a single choice and reports only size
        // and path, with no dimensions.
        Matisse.from(ActivityUtils.getTopActivity())
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(ActivityUtils.getTopActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MyGlideEngine())
                .theme(com.zhihu.matisse.R.style.Matisse_Dracula)
                .showSingleMediaType(true)
                .forResult(REQUEST_CODE_CHOOSE);
        try {
            List pathList = imageQueue.take();
            if (null != pathList && pathList.size() > 0) {
                WritableArray arr = new WritableNativeArray();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = (String)pathList.get(i);
                    WritableMap map = new WritableNativeMap();
                    long size = FileUtils.getFileLength(path);
                    map.putString("size", "" + size);
                    map.putString("path", path);
                    arr.pushMap(map);
                }
                promise.resolve(arr);
            } else {
                promise.reject("cancel", "啥都没选");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            promise.reject("error", "出错:InterruptedException");
        }
    }

    @ReactMethod
    public void showImageViewer(String jsonArrString, int selectedPos, boolean showDownloadButton, Promise promise) {
        Log.d(TAG, jsonArrString);
        Log.d(TAG, "" + selectedPos);
        List<String> list = new ArrayList<String>();
        try {
            // Expects an array of objects, each with a "url" string, for example
            // [{"url":"a"},{"url":"b"}]. With selectedPos 1, the viewer opens on "b".
            JSONArray jsonArray = new JSONArray(jsonArrString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                String imageUrl = jsonObject.getString("url");
                Log.d(TAG, "showImageViewer: " + imageUrl);
                list.add(imageUrl);
            }
            // The viewer starts only after every element parses. Malformed JSON or a missing "url"
            // raises JSONException, which is only logged, and nothing is shown.
            ImagePreview
                    .getInstance()
                    .setContext(ActivityUtils.getTopActivity())
                    .setIndex(selectedPos)
                    .setImageList(list)
                    .setEnableDragClose(true)
                    .setShowDownButton(showDownloadButton)
                    .setShowErrorToast(true)
                    .setShowCloseButton(true)
                    .start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void sendUMEvent(String eventId, Promise promise){
        // Records one occurrence of the given event id through MobclickAgent, using the shared
        // context.
        MobclickAgent.onEvent(reactContext, eventId);
    }

}
