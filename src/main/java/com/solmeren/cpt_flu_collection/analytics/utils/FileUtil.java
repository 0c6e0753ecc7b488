/*
 * Manages analytics.log in the app's private files directory, one Gson-encoded event per line:
 * appending, reading back as lines, trimming the first N lines, measuring and deleting. The static
 * synchronized methods and the block inside saveReport all lock FileUtil.class, so reads, appends
 * and rewrites never interleave. saveReport writes on a ThreadPoolManager thread, so callers don't
 * block on disk. A singleton instance also buffers events in memory and flushes them through
 * saveReport once enough time has passed.
 */
package com.solmeren.cpt_flu_collection.analytics.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtil {

    /**
     * Events held in memory by cacheParams until the next flush.
     */
    private List<HashMap<String, Object>> paramList = new ArrayList<>();
    /**
     * Set when the singleton is created and reset on each flush; cacheParams measures elapsed time
     * from it.
     */
    private static long startTime;
    private static long currentTime;

    private static FileUtil instance;


    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            startTime = System.currentTimeMillis();
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * Never returns null: a missing file gives an empty list, and a read error returns the lines
     * read so far.
     */
    public static synchronized ArrayList<String>  getReportFileAsArrayList(Context context) {
        BufferedReader in = null;
        FileReader fileReader = null;
        ArrayList<String>  reports = new ArrayList<>();
        String line = null;
        File file = new File(context.getFilesDir(), "analytics.log");
        if (!file.exists()) {
            return reports;
        }
        try {
            fileReader = new FileReader(file);
            in = new BufferedReader(fileReader);
            while ((line = in.readLine()) != null) {
                reports.add(line);
                Log.i("tag","getReportFileAsLineString===="+line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reports;
    }

    /**
     * Buffered events stay in memory until a later call arrives after the threshold; at that point
     * the buffered maps are saved first and the current one last.
     */
    public void cacheParams(Context context, HashMap<String, Object> params) {
        currentTime = System.currentTimeMillis();
        // Integer division makes this true only from 4000 ms on: 3999 ms gives 3, so the event is
        // buffered, while 4500 ms gives 4, so everything flushes and startTime resets.
        if ((currentTime - startTime) / 1000 > 3) {
            for (HashMap<String, Object> map : paramList) {
                saveReport(context, map);
            }
            saveReport(context, params);
            startTime = currentTime;
            paramList.clear();
        } else {
            paramList.add(params);
        }
    }

    public static void saveReport(final Context context, final HashMap<String, Object> params) {

        // The write happens after saveReport returns; with five core threads, queued writes may
        // take the lock in a different order from the calls.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                // Held while writing, so a reader or deleteReportLines never sees half a line.
                synchronized (FileUtil.class) {
                    File file = new File(context.getFilesDir(), "analytics.log");
                    FileWriter fw = null;
                    try {

                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        fw = new FileWriter(file, true);
                        // Gson escapes newlines inside strings, so each event stays on exactly one
                        // line, which the line-based reading and trimming depend on.
                        fw.append(new Gson().toJson(params));
                        fw.append("\n");
                        Log.v("埋点数据:", "文件成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fw != null) {
                            try {
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * No-op when the file is absent.
     */
    public static void deleteReportFile(Context context) {
        File file = new File(context.getFilesDir(), "analytics.log");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the first count lines, the ones an upload sent; lines saved since are kept.
     */
    public static synchronized void deleteReportLines(Context context, int count) {
        ArrayList<String> reports = getReportFileAsArrayList(context);
        deleteReportFile(context);
        if (reports.size() > count) {
            try (FileWriter fw = new FileWriter(new File(context.getFilesDir(), "analytics.log"))) {
                for (String line : reports.subList(count, reports.size())) {
                    fw.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file counts as 0 bytes, so the size checks treat it as empty.
     */
    public static long getReportFileSize(Context context) {
        File file = new File(context.getFilesDir(), "analytics.log");
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }
}
