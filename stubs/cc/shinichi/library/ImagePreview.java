// Stand-in for the ImagePreview viewer library.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    private static final ImagePreview instance = new ImagePreview();
    private final Intent intent = new Intent();
    private Context context;

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        intent.putExtra("index", index);
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        intent.putStringArrayListExtra("urls", new ArrayList<>(imageList));
        return this;
    }

    /**
     * Ignored in this stub, while the real library lets a drag close the viewer when this is true.
     */
    public ImagePreview setEnableDragClose(boolean enableDragClose) {
        return this;
    }

    public ImagePreview setShowDownButton(boolean showDownButton) {
        intent.putExtra("Download", showDownButton);
        return this;
    }

    public ImagePreview setShowErrorToast(boolean showErrorToast) {
        return this;
    }

    public ImagePreview setShowCloseButton(boolean showCloseButton) {
        intent.putExtra("Close", showCloseButton);
        return this;
    }

    public void start() {
        context.startActivity(new Intent(intent).setClass(context, ImagePreviewActivity.class));
    }
}
