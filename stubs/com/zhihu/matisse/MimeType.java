// Stand-in for Matisse's MimeType (com.zhihu.matisse, not served on Maven Central): the kinds of
// media the picker is asked for, each with the MIME type it asks the system picker for.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
  IMAGE("image/*"),
  VIDEO("video/*");

  final String type;

  MimeType(String type) {
    this.type = type;
  }

  public static Set<MimeType> ofImage() {
    return EnumSet.of(IMAGE);
  }

  public static Set<MimeType> ofVideo() {
    return EnumSet.of(VIDEO);
  }
}
