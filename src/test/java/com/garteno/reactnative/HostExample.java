package com.garteno.reactnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

// Plays React Native's host; see README.
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static final List<String> output = new CopyOnWriteArrayList<>();
    static HostActivity host;
    static NativeModule module;

    public static class HostActivity extends Activity {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            context.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    static void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    static void start() {
        // As utilcode's provider does when the app starts.
        Utils.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.context.jsModule = (RCTDeviceEventEmitter) (name, data) -> print("event " + name + " " + new JSONObject((Map<?, ?>) data));
        for (NativeModule found : new MyReactPackage().createNativeModules(host.context)) {
            module = found.getName().equals("MyReactModule") ? found : module;
        }
    }

    // Calls on a background thread, as React Native does, and runs the main looper until the promise settles
    // or for 2 s nothing ran; then prints what Android was asked to show. The picker the call starts gets
    // the picks tapped and OK, or with none, back.
    static String call(String name, JSONArray picks, Object... args) throws Exception {
        CompletableFuture<String> settled = new CompletableFuture<>();
        List<Object> all = new ArrayList<>(List.of(args));
        all.add(new Promise() {
            @Override
            public void resolve(Object value) {
                settled.complete("resolved " + JSONObject.wrap(value));
            }

            @Override
            public void reject(String code, String message) {
                settled.complete("rejected " + code + " " + message);
            }
        });
        Thread thread = new Thread(() -> {
            for (Method method : module.getClass().getMethods()) {
                try {
                    if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                        method.invoke(module, all.toArray());
                    }
                } catch (Exception e) {
                    settled.complete("threw " + e.getCause());
                }
            }
        });
        thread.start();
        Looper looper = Looper.getMainLooper();
        for (int quiet = 0, seen = 0; !settled.isDone() && quiet < 200; Thread.sleep(10)) {
            quiet = thread.isAlive() || !shadowOf(looper).isIdle() || seen != output.size() ? 0 : quiet + 1;
            seen = output.size();
            shadowOf(looper).idle();
            ShadowActivity.IntentForResult started = picks == null ? null : shadowOf(host).getNextStartedActivityForResult();
            if (started != null) {
                Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                for (int i = 0; i < picks.length(); i++) {
                    ((AdapterView<?>) picker.findViewById(android.R.id.list)).performItemClick(null, picks.getInt(i), 0);
                }
                if (picks.length() == 0) {
                    picker.onBackPressed();
                } else {
                    picker.findViewById(android.R.id.button1).performClick();
                }
                host.onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            }
        }
        shadowOf(looper).idle();
        String result = settled.getNow(null);
        if (result != null) {
            print(result);
        }
        for (Intent intent; (intent = shadowOf(host.getApplication()).getNextStartedActivity()) != null; ) {
            print("started " + intent.toUri(0) + " " + intent.getExtras());
        }
        for (Notification n : shadowOf(host.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification " + n.getChannelId() + " " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        for (Toast toast : shadowOf(host.getApplication()).getShownToasts()) {
            print("toast " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
        }
        ShadowToast.reset();
        return result;
    }

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("storage");
        if (storage != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage));
        }
        start();
        ShadowLog.stream = System.out;
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.get(i);
        }
        call(System.getProperty("call"), System.getProperty("pick") == null ? null : new JSONArray("[" + System.getProperty("pick") + "]"), values);
    }
}
