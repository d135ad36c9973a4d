/*
 * Supplies thumbnails for Matisse's picker: Glide decodes the Uri as a bitmap, sizes it to a
 * resize-by-resize square, center-crops it and puts it in the view, showing the placeholder until
 * it loads.
 */
package com.garteno;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

public class MyGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .override(resize)
                .placeholder(placeholder)
                .centerCrop()
                .into(imageView);
    }
}
