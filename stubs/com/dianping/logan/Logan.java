// Stand-in for Logan (com.dianping.logan, Meituan-Dianping's log library, not served on Maven
// Central). On one worker thread it appends each line, as a plain JSON object (content, type,
// time, thread; no encryption or compression), to one file per day (named yyyy-MM-dd) under the
// configured path, stopping at the configured size; s() hands the files of the days asked to the
// SendLogRunnable one by one, waiting for each to finish.
package com.dianping.logan;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Logan {
  private static final ExecutorService worker = Executors.newSingleThreadExecutor();
  private static LoganConfig config;

  public static void init(LoganConfig loganConfig) {
    config = loganConfig;
  }

  public static void w(String log, int type) {
    final LoganConfig current = check();
    final long time = System.currentTimeMillis();
    final Thread thread = Thread.currentThread();
    final JSONObject line = new JSONObject();
    try {
      line.put("c", log).put("f", type).put("l", time).put("n", thread.getName())
          .put("i", thread.getId()).put("m", Looper.getMainLooper().getThread() == thread);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    worker.execute(() -> {
      File file = new File(current.path, new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
      if (file.length() >= current.maxFile) {
        return;
      }
      file.getParentFile().mkdirs();
      try (Writer out = new FileWriter(file, true)) {
        out.write(line + "\n");
      } catch (IOException e) {
        e.printStackTrace();
      }
    });
  }

  /** Returns once the lines written so far are in their files. */
  public static void f() {
    check();
    try {
      worker.submit(() -> { }).get();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static void s(String[] dates, SendLogRunnable runnable) {
    final LoganConfig current = check();
    worker.execute(() -> {
      for (String date : dates) {
        File file = new File(current.path, date);
        if (file.isFile()) {
          runnable.send(file);
        }
      }
    });
  }

  private static LoganConfig check() {
    if (config == null) {
      throw new RuntimeException("Please initialize Logan first");
    }
    return config;
  }
}
