/*
 * Implements the picker's image engine with Glide. Thumbnails are cropped to a square of the
 * requested size, while full images are only resized.
 */
package com.solmeren.cpt_flu_media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to Matisse: Glide draws the picker's thumbnails and previews.
 */
public class MyGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // override(resize, resize) with centerCrop fills the square cell. For example, a 400x300
        // photo in a 100 cell is scaled to cover it and trimmed to 100x100.
        Glide.with(context)
                .load(uri)
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // There is no placeholder or crop here, so the ImageView's own scale type decides how the
        // resized bitmap is fitted.
        Glide.with(context)
                .load(uri)
                .override(resizeX, resizeY)
                .into(imageView);
    }
}
