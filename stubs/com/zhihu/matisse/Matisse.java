// Stand-in for the Matisse picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static Matisse spec;
    private final Activity activity;
    final ArrayList<String> extensions = new ArrayList<>();
    int maxSelectable = 1;
    int size;
    int orientation;
    float scale = 1;
    ImageEngine imageEngine;
    int themeId;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * Keeps lower-cased type names as extensions and ignores mediaTypeExclusive, while Matisse
     * filters by MIME type.
     */
    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        for (MimeType type : mimeTypes) {
            extensions.add(type.name().toLowerCase());
        }
        return this;
    }

    // The picker shows which are selected, not in what order.
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        this.size = size;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        this.scale = scale;
        return this;
    }

    public Matisse imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public Matisse theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public void forResult(int requestCode) {
        spec = this;
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }

    /**
     * Gives file Uris here, where Matisse gives content Uris.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        for (String path : obtainPathResult(data)) {
            uris.add(Uri.fromFile(new File(path)));
        }
        return uris;
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra("paths");
    }

    /**
     * Always false here; Matisse reports whether originals were chosen.
     */
    public static boolean obtainOriginalState(Intent data) {
        return false;
    }
}
