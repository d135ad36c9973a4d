// Stand-in for ImagePreview's viewer: a tap steps on.
package cc.shinichi.library;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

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
        if (intent.getBooleanExtra("Close", false)) {
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(v -> finish());
            layout.addView(close);
        }
        if (intent.getBooleanExtra("Download", false)) {
            Button download = new Button(this);
            download.setText("Download");
            download.setOnClickListener(v -> {
                Uri uri = Uri.parse(urls.get(index));
                getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(uri)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment()));
            });
            layout.addView(download);
        }
        setContentView(layout);
        show(intent.getIntExtra("index", 0));
    }

    private void show(int newIndex) {
        // Wraps from the last image to the first in this stub; the real viewer pages by swiping
        // and stops at the ends.
        index = newIndex % urls.size();
        Glide.with(this).load(urls.get(index)).into(image);
    }
}
