// Stand-in for AndroidFilePicker's picker: folders open, files are chosen, OK.
package me.rosuh.filepicker.config;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.rosuh.filepicker.bean.FileItemBeanImpl;

/**
 * Shows a plain list with an OK footer, unlike the library's full picker screen: a folder tap
 * opens it, a file tap toggles its path, and OK returns the chosen paths.
 */
public class FilePickerActivity extends ListActivity {
    private final FilePickerManager manager = FilePickerManager.INSTANCE;
    private final ArrayList<String> chosen = new ArrayList<>();
    private ArrayList<FileItemBeanImpl> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            manager.data = chosen;
            setResult(RESULT_OK);
            finish();
        });
        getListView().addFooterView(ok);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        items = new ArrayList<>();
        for (File file : files) {
            items.add(new FileItemBeanImpl(file));
        }
        items = manager.filter.doFilter(items);
        ArrayList<String> labels = new ArrayList<>();
        for (FileItemBeanImpl item : items) {
            labels.add((chosen.contains(item.file.getPath()) ? "✓ " : "") + item.file.getName() + (item.isDir() ? "/" : ""));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = items.get(position).file;
        if (!file.isDirectory() && !chosen.remove(file.getPath()) && chosen.size() < manager.maxSelectable) {
            chosen.add(file.getPath());
        }
        show(file.isDirectory() ? file : file.getParentFile());
    }
}
