// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, not served on Maven Central): the
// picker request. forResult starts ACTION_GET_CONTENT for the chosen MIME types, allowing more
// than one pick when the limit is above one and handing the limit on as
// MediaStore.EXTRA_PICK_IMAGES_MAX. The options of Matisse's own screen (numbered ticks,
// orientation, thumbnail scale, image engine, single media type) have no screen here to act on,
// and the camera tile (capture) is a device: they are taken and change nothing.
package com.zhihu.matisse;

import android.content.Intent;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {
  private final Matisse matisse;
  private final Set<MimeType> mimeTypes;
  private int maxSelectable = 1;

  SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
    this.matisse = matisse;
    this.mimeTypes = mimeTypes;
  }

  public SelectionCreator maxSelectable(int maxSelectable) {
    this.maxSelectable = maxSelectable;
    return this;
  }

  public SelectionCreator countable(boolean countable) {
    return this;
  }

  public SelectionCreator restrictOrientation(int orientation) {
    return this;
  }

  public SelectionCreator thumbnailScale(float scale) {
    return this;
  }

  public SelectionCreator imageEngine(ImageEngine imageEngine) {
    return this;
  }

  public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
    return this;
  }

  public SelectionCreator capture(boolean enable) {
    return this;
  }

  public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
    return this;
  }

  public void forResult(int requestCode) {
    String[] types = new String[mimeTypes.size()];
    int i = 0;
    for (MimeType mimeType : mimeTypes) {
      types[i++] = mimeType.type;
    }
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType(types.length == 1 ? types[0] : "*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, types)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        .putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelectable);
    matisse.activity.startActivityForResult(intent, requestCode);
  }
}
