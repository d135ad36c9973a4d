// Stand-in for Matisse's picker: media files of the chosen types; tap to select, OK.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class MatisseActivity extends ListActivity {
    private final Matisse spec = Matisse.spec;
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<File> selected = new ArrayList<>();
    private Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(spec.themeId);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        collect(Environment.getExternalStorageDirectory());
        files.sort(null);
        ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : selected) {
                paths.add(file.getPath());
                uris.add(Uri.fromFile(file));
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths).putParcelableArrayListExtra("uris", uris));
            finish();
        });
        getListView().addFooterView(ok);
        setListAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                File file = getItem(position);
                LinearLayout row = new LinearLayout(getContext());
                ImageView image = new ImageView(getContext());
                row.addView(image, spec.size, spec.size);
                spec.imageEngine.loadThumbnail(getContext(), (int) (spec.size * spec.scale), null, image, Uri.fromFile(file));
                TextView label = new TextView(getContext());
                int order = selected.indexOf(file) + 1;
                label.setText((order == 0 ? "" : spec.countable ? order + " " : "✓ ") + file.getName());
                row.addView(label);
                return row;
            }
        });
        update();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (!selected.remove(files.get(position)) && selected.size() < spec.maxSelectable) {
            selected.add(files.get(position));
        }
        update();
    }

    private void update() {
        ok.setEnabled(!selected.isEmpty());
        ok.setText("OK " + selected.size() + "/" + spec.maxSelectable);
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
