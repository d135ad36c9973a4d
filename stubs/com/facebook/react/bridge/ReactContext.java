// Stand-in for React Native's ReactContext: the host sets the JavaScript module it gets.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;

public class ReactContext extends ContextWrapper {
    public Object jsModule;
    private final ArrayList<ActivityEventListener> listeners = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Every interface gets the same stored object, cast; React Native resolves a module per
        // interface.
        return jsInterface.cast(jsModule);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
