/*
 * Hands a notification tap to JavaScript by putting the intent's type extra, null if absent, into
 * a map and emitting it as the notificationClick event through the React context MyReactModule
 * holds statically.
 */
package com.garteno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.garteno.reactnative.MyReactModule;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WritableMap params = Arguments.createMap();
        params.putString("type", intent.getStringExtra("type"));
        MyReactModule.sendEvent(MyReactModule.reactContext, "notificationClick", params);
    }
}
