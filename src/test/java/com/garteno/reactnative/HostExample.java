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

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays React Native's host for MyReactModule: mvn -q test -Dtest=HostExample -Dcall=NAME
 * -Dargs='JSON array' [-Dpick=positions, empty to cancel] [-Dstorage=folder for external storage]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static final List<String> output = new CopyOnWriteArrayList<>();
    static HostActivity host;
    static ReactApplicationContext context;
    static NativeModule module;

    public static class HostActivity extends Activity {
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
        context = new ReactApplicationContext(host);
        context.jsHandler = (proxy, method, args) -> {
            print("event " + args[0] + " " + new JSONObject((Map<?, ?>) args[1]));
            return null;
        };
        module = new MyReactPackage().createNativeModules(context).get(0);
    }

    /**
     * Calls the @ReactMethod on a background thread, as React Native does, and runs the main looper until
     * the promise settles or all is quiet. With picks, the picker the call starts gets those items tapped
     * and confirmed, or with none, cancelled.
     */
    static String call(String name, List<Integer> picks, Object... args) throws Exception {
        CompletableFuture<String> settled = new CompletableFuture<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = new Promise() {
            @Override
            public void resolve(Object value) {
                settled.complete("resolved " + JSONObject.wrap(value));
            }

            @Override
            public void reject(String code, String message) {
                settled.complete("rejected " + code + " " + message);
            }
        };
        Thread thread = new Thread(() -> {
            try {
                for (Method method : module.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                        method.invoke(module, all);
                    }
                }
            } catch (Exception e) {
                settled.complete("threw " + e.getCause());
            }
        });
        thread.start();
        long quietSince = 0;
        int seen = -1;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Quiet: the call has returned, and for 2 s the main looper had nothing to run and nothing was emitted.
            if (thread.isAlive() || !shadowOf(Looper.getMainLooper()).isIdle() || seen != output.size()) {
                quietSince = System.currentTimeMillis();
                seen = output.size();
            }
            boolean done = settled.isDone() || System.currentTimeMillis() - quietSince > 2000;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = picks == null ? null : shadowOf(host).getNextStartedActivityForResult();
            if (started != null) {
                Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                AdapterView<?> list = picker.findViewById(android.R.id.list);
                for (int position : picks) {
                    list.performItemClick(null, position, position);
                }
                if (picks.isEmpty()) {
                    picker.onBackPressed();
                } else {
                    picker.findViewById(android.R.id.button1).performClick();
                }
                host.onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            }
            if (done) {
                break;
            }
        }
        String result = settled.getNow(null);
        if (result != null) {
            print(result);
        }
        return result;
    }

    static void report() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            print("started " + intent.toUri(0));
        }
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification " + n.getChannelId() + " " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            print("toast " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
        }
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")));
        }
        start();
        ShadowLog.stream = System.out;
        JSONArray json = new JSONArray(System.getProperty("args", "[]"));
        Object[] args = new Object[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = json.get(i);
        }
        String pick = System.getProperty("pick");
        List<Integer> picks = pick == null ? null : new ArrayList<>();
        for (String position : pick == null || pick.isEmpty() ? new String[0] : pick.split(",")) {
            picks.add(Integer.parseInt(position));
        }
        call(System.getProperty("call"), picks, args);
        report();
    }
}
