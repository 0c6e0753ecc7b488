// Stand-in for Luban (top.zibin.luban, image compression, not served on Maven Central): get()
// decodes each loaded image, halving it while its longer side is above 1664 px, and writes it as
// a JPEG (quality 60) into the cache folder's "luban_disk_cache", one file per image, in order.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
  public static Builder with(Context context) {
    return new Builder(context);
  }

  public static class Builder {
    private final Context context;
    private final List<File> files = new ArrayList<>();

    Builder(Context context) {
      this.context = context;
    }

    public Builder load(File file) {
      files.add(file);
      return this;
    }

    public List<File> get() throws IOException {
      File dir = new File(context.getCacheDir(), "luban_disk_cache");
      if (!dir.isDirectory() && !dir.mkdirs()) {
        throw new IOException("cannot make " + dir);
      }
      List<File> compressed = new ArrayList<>();
      for (File file : files) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1664) {
          options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
          throw new IOException("not an image: " + file);
        }
        File out = new File(dir, System.nanoTime() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        compressed.add(out);
      }
      return compressed;
    }
  }
}
