// Stand-in for ImagePreview's viewer: shows one image of the list with Glide, a tap steps to the
// next, and the close and download buttons show when asked.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends Activity {
    private ArrayList<String> urls;
    private int index;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("urls");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        image.setOnClickListener(v -> show(index + 1));
        layout.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        if (intent.getBooleanExtra("closeButton", false)) {
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(v -> finish());
            layout.addView(close);
        }
        if (intent.getBooleanExtra("downButton", false)) {
            Button download = new Button(this);
            download.setText("Download");
            download.setOnClickListener(v -> download(urls.get(index)));
            layout.addView(download);
        }
        setContentView(layout);
        show(intent.getIntExtra("index", 0));
    }

    private void show(int newIndex) {
        index = newIndex % urls.size();
        setTitle((index + 1) + "/" + urls.size());
        Glide.with(this).load(urls.get(index)).into(image);
    }

    private void download(String url) {
        new Thread(() -> {
            try {
                File file = Glide.with(getApplicationContext()).downloadOnly().load(url).submit().get();
                File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getName());
                ToastUtils.showShort(FileUtils.copy(file, saved) ? saved.getPath() : "Download failed");
            } catch (Exception e) {
                ToastUtils.showShort("Download failed");
            }
        }).start();
    }
}
