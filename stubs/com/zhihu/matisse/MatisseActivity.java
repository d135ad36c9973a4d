// Stand-in for Matisse's picker: thumbnails of the media files of the chosen types; a tap selects or
// unselects one (shown bright), up to maxSelectable, and OK returns them.
package com.zhihu.matisse;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class MatisseActivity extends ListActivity {
    private final Matisse spec = Matisse.spec;
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(spec.themeId);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        // Scans external storage for matching extensions and sorts by path, while Matisse queries
        // the media store.
        collect(Environment.getExternalStorageDirectory());
        files.sort(null);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            finish();
        });
        getListView().addFooterView(ok);
        setListAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new ListView.LayoutParams(spec.size, spec.size));
                image.setAlpha(paths.contains(getItem(position).getPath()) ? 1 : 0.4f);
                spec.imageEngine.loadThumbnail(getContext(), (int) (spec.size * spec.scale), null, image, Uri.fromFile(getItem(position)));
                return image;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // At the limit a new tap is silently ignored, while Matisse tells the user the limit is
        // reached.
        if (!paths.remove(files.get(position).getPath()) && paths.size() < spec.maxSelectable) {
            paths.add(files.get(position).getPath());
        }
        getListView().invalidateViews();
    }

    private void collect(File dir) {
        for (File file : dir.listFiles()) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (spec.extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                files.add(file);
            }
        }
    }
}
