package com.galravel.hatch.fileprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypeTest {
  @Test
  public void getMimeType() {
    // Only the text after the last dot counts, and case is ignored, so the dotted folder has no
    // effect. A name without a dot is taken whole, which is why pdf maps but README does not.
    assertEquals("application/pdf", FileType.getMimeType("/sdcard/a.b/Report.PDF"));
    assertEquals("application/vnd.ms-excel", FileType.getMimeType("t.xls"));
    assertEquals("application/pdf", FileType.getMimeType("pdf"));
    assertEquals("*/*", FileType.getMimeType("README"));
    assertEquals("*/*", FileType.getMimeType("a.xyz"));
    assertEquals("*/*", FileType.getMimeType(""));
    assertEquals("*/*", FileType.getMimeType(null));
  }

  @Test
  public void getMimeTypeNew() {
    assertEquals("image/png", FileType.getMimeTypeNew("/sdcard/x/pic.png"));
    assertEquals("*/*", FileType.getMimeTypeNew("/sdcard/x/pic.zzq"));
    assertEquals("*/*", FileType.getMimeTypeNew("/sdcard/x/noext"));
  }
}
