// Stand-in for Matisse (com.zhihu.matisse, Zhihu's media picker, not served on Maven Central).
// The picker screen is a plain activity request for result: ACTION_GET_CONTENT of the chosen
// type (see SelectionCreator.forResult); obtainResult reads the URIs the picker returned.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
  final Activity activity;

  private Matisse(Activity activity) {
    this.activity = activity;
  }

  public static Matisse from(Activity activity) {
    return new Matisse(activity);
  }

  public SelectionCreator choose(Set<MimeType> mimeTypes) {
    return new SelectionCreator(this, mimeTypes);
  }

  /** The picked URIs: the result's clip data when several were picked, else its data URI. */
  public static List<Uri> obtainResult(Intent data) {
    List<Uri> uris = new ArrayList<>();
    ClipData clip = data.getClipData();
    if (clip != null) {
      for (int i = 0; i < clip.getItemCount(); i++) {
        uris.add(clip.getItemAt(i).getUri());
      }
    } else if (data.getData() != null) {
      uris.add(data.getData());
    }
    return uris;
  }
}
