/*
 * Hosts MyReactModule under Robolectric the way React Native would. It runs either from run with
 * system properties or from MyReactModuleTest through start and call. start builds an activity and
 * a ReactApplicationContext whose JS module prints each emitted event, then takes the module named
 * MyReactModule from MyReactPackage. call invokes a React method by name with a Promise appended,
 * drives the main looper and any picker the module opens, then prints the outcome, the started
 * activities, the notifications and the toasts. Every printed line also goes into output, which
 * tests read and clear. start must run before call.
 */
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

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

// Plays React Native's host; see README.
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static final List<String> output = new Vector<>();
    static Activity host;
    static ReactApplicationContext context;
    static NativeModule module;

    static void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    static void start() {
        // As utilcode's provider does at start.
        Utils.init(RuntimeEnvironment.getApplication());
        host = Robolectric.setupActivity(Activity.class);
        context = new ReactApplicationContext(host);
        // Prints each event as "event name json"; data is cast to Map, which works because
        // WritableNativeMap here extends LinkedHashMap, so keys print in the order they were put.
        context.jsModule = (RCTDeviceEventEmitter) (name, data) -> print("event " + name + " " + new JSONObject((Map<?, ?>) data));
        for (NativeModule found : new MyReactPackage().createNativeModules(context)) {
            module = found.getName().equals("MyReactModule") ? found : module;
        }
    }

    // Calls on a thread, as React Native does, runs the main looper until the promise settles, 2 s pass
    // idle or 60 s pass, and prints what Android was asked to show. A picker gets the picks, then OK or back.
    static String call(String name, JSONArray picks, Object... args) throws Exception {
        CompletableFuture<String> settled = new CompletableFuture<>();
        // The promise goes last, after the caller's arguments, matching React methods that take
        // their Promise as the final parameter.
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
        // Invokes every public method with that name that carries @ReactMethod; if one overload
        // rejects the arguments, its failure can settle the result before another runs.
        Thread thread = new Thread(() -> {
            for (Method method : module.getClass().getMethods()) {
                try {
                    if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                        method.invoke(module, all.toArray());
                    }
                } catch (Exception e) {
                    // invoke wraps what the method throws, so getCause is that exception; for an
                    // argument type mismatch there is no cause and this prints "threw null".
                    settled.complete("threw " + e.getCause());
                }
            }
        });
        thread.start();
        Looper looper = Looper.getMainLooper();
        // quiet counts turns in a row where the call thread has ended and the looper is idle; at
        // 10 ms a turn, 200 quiet turns make the 2 s limit and 6000 turns the 60 s cap.
        for (int quiet = 0, time = 0; !settled.isDone() && quiet < 200 && time++ < 6000; Thread.sleep(10)) {
            quiet = thread.isAlive() || !shadowOf(looper).isIdle() ? 0 : quiet + 1;
            shadowOf(looper).idle();
            // Pickers are answered only when picks is not null; otherwise an activity started for
            // a result is left open.
            ShadowActivity.IntentForResult started = picks == null ? null : shadowOf(host).getNextStartedActivityForResult();
            if (started != null) {
                Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                for (int i = 0; i < picks.length(); i++) {
                    ((AdapterView<?>) picker.findViewById(android.R.id.list)).performItemClick(null, picks.getInt(i), 0);
                }
                // An empty picks array stands for backing out: the picker finishes without setting
                // a result, so the code stays RESULT_CANCELED and the data is null.
                if (picks.length() == 0) {
                    picker.onBackPressed();
                } else {
                    picker.findViewById(android.R.id.button1).performClick();
                }
                // Passes the picker's result to every listener the module registered on the
                // context, as React Native would.
                context.onActivityResult(host, started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            }
        }
        shadowOf(looper).idle();
        // Null when the promise did not settle within the limits; then no result line is printed
        // and null is returned.
        String result = settled.getNow(null);
        if (result != null) {
            print(result);
        }
        for (Intent intent; (intent = shadowOf(host.getApplication()).getNextStartedActivity()) != null; ) {
            print("started " + intent.getAction() + " " + intent.toUri(0) + " " + intent.getExtras());
        }
        // Posted notifications stay, so a later call in the same test lists them again, and the
        // same holds for shown toasts.
        for (Notification n : shadowOf(host.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification " + n.getChannelId() + " " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        for (Toast toast : shadowOf(host.getApplication()).getShownToasts()) {
            print("toast " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
        }
        return result;
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("sd").toAbsolutePath());
        start();
        ShadowLog.stream = System.out;
        // args is a JSON array of the arguments before the promise, and each element keeps its
        // JSON type: [9, "x"] passes an Integer and a String.
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.get(i);
        }
        // pick is a comma list of row indexes wrapped into a JSON array: -Dpick=0,1 clicks rows 0
        // and 1, and an empty -Dpick= backs out.
        call(System.getProperty("call"), System.getProperty("pick") == null ? null : new JSONArray("[" + System.getProperty("pick") + "]"), values);
    }
}
