package com.galravel.hatch.fileprovider;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class FileType {
    /**
     * Keys are lowercase extensions without the dot and are matched exactly; several keys share
     * one type, for example txt, cfg, csv, conf and rc all map to text/plain.
     */
    private static Map<String, String> mimeType = new HashMap<>();

    static {
        //audio
        mimeType.put("mpeg4", "audio/mpeg4-generic");
        mimeType.put("html", "text/html");
        mimeType.put("mpeg", "audio/mpeg");
        mimeType.put("aac", "audio/aac");
        mimeType.put("wav", "audio/wav");
        mimeType.put("ogg", "audio/ogg");
        mimeType.put("midi", "audio/midi");
        mimeType.put("wma", "audio/x-ms-wma");
        //video
        mimeType.put("mp4", "video/mp4");
        mimeType.put("msvideo", "video/x-msvideo");
        mimeType.put("wmv", "video/x-ms-wmv");
        //picture
        mimeType.put("png", "image/png");
        mimeType.put("jpeg", "image/jpeg");
        mimeType.put("gif", "image/gif");
        //text
        mimeType.put("xml", "text/xml");
        mimeType.put("txt", "text/plain");
        mimeType.put("cfg", "text/plain");
        mimeType.put("csv", "text/plain");
        mimeType.put("conf", "text/plain");
        mimeType.put("rc", "text/plain");
        mimeType.put("htm", "text/html");
        //pdf
        mimeType.put("pdf", "application/pdf");
        //apk
        mimeType.put("apk", "application/vnd.android.package-archive");
        //Word
        mimeType.put("doc", "application/msword");
        mimeType.put("dot", "application/msword");
        mimeType.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimeType.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        //Excel
        mimeType.put("xls", "application/vnd.ms-excel");
        mimeType.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeType.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        //Powerpoint
        mimeType.put("ppt", "application/vnd.ms-powerpoint");
        mimeType.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeType.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mimeType.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        //zip
        mimeType.put("zip", "application/zip");
        //rar
        mimeType.put("rar", "application/rar");
        //jar
        mimeType.put("jar", "application/java-archive");
    }

    public static String getMimeType(String filePath) {
        // TextUtils.isEmpty covers both null and "" here, so neither reaches the substring logic.
        if (TextUtils.isEmpty(filePath)) {
            return "*/*";
        }
        int pointIndex = filePath.lastIndexOf(".");
        if (pointIndex == -1) {
            if (!mimeType.containsKey(filePath)) {
                return "*/*";
            }
        }
        String extension = filePath.substring(pointIndex + 1).toLowerCase();
        if (!mimeType.containsKey(extension)) {
            return "*/*";
        }
        return mimeType.get(extension);
    }

    public static String getMimeTypeNew(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);//后缀
        MimeTypeMap mime = MimeTypeMap.getSingleton();//实例
        String type = mime.getMimeTypeFromExtension(ext);
        return TextUtils.isEmpty(type) ? "*/*" : type;

    }
}
