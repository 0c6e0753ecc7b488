// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse, not served on Maven Central): where
// a camera capture would be stored (public folder or not) and the FileProvider authority for it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
  public CaptureStrategy(boolean isPublic, String authority) {
  }
}
