// Stand-in for AndroidFilePicker's FilePickerManager.
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Options live on this one shared instance, whereas the library's from() returns a separate config
 * object.
 */
public class FilePickerManager {
    public static final FilePickerManager INSTANCE = new FilePickerManager();
    private Activity activity;
    int maxSelectable;
    AbstractFileFilter filter;
    List<String> data;

    public FilePickerManager from(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FilePickerManager maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public FilePickerManager filter(AbstractFileFilter filter) {
        this.filter = filter;
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }

    public List<String> obtainData() {
        return data;
    }
}
