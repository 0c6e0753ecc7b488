/*
 * Serves the "cpt_flu_media" method channel: it reports the platform version, resolves a URI to a
 * file path, converts a video to .mp4, picks videos and saves a downloaded image to the gallery.
 * pickVideos keeps its Result in the static field result, checks permissions and opens the Matisse
 * video picker. onActivityResult hands the picked URIs to returnPickVediosMap, which transcodes
 * each video with TranscdingBackground, builds a compressed thumbnail, and answers the stored
 * Result once every video is done. downloadImage fetches the image with Glide on a background
 * thread and inserts it into MediaStore. Calls that use activity need an attached activity, which
 * onAttachedToActivity supplies.
 */
package com.solmeren.cpt_flu_media;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.solmeren.base.utils.FileUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import top.zibin.luban.Luban;

public class ZnFluUiPickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    /**
     * Starts at 9. pickVideos overwrites it when its arguments are a list, and the new value stays
     * for later calls that pass no list.
     */
    private static int maxPickCount = 9;

    private Activity activity;
    private MethodChannel channel;
    /**
     * Launches the picker and also marks its result in onActivityResult.
     */
    public static final int REQUEST_CODE_VEDIO_CHOOSE = 3001;
    FlutterPlugin.FlutterPluginBinding pluginBinding;

    /**
     * The application context from the engine binding; getAbsolutePath uses it, while the other
     * calls use activity.
     */
    private Context context;

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // Dispatches on the method name; unknown names reach notImplemented.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("getAbsolutePath")) {
            Map<String, String> arguments = call.arguments();
            String uri = arguments.get("uri");
            // Any exception while resolving the path answers "" instead of an error.
            try {
                result.success(PathUtils.getPath(context, Uri.parse(uri)));
            } catch (Exception e) {
                e.printStackTrace();
                result.success("");
            }
        } else if (call.method.equals("convertVideoToMp4")) {
            // The listener replies to this call's own result; the path is null when the transcode
            // failed.
            Map<String, String> arguments = call.arguments();
            // assetId is used as a file path: TranscdingBackground takes the file name from the
            // text after its last "/".
            String assetId = arguments.get("assetId");
            final TranscdingBackground transcdingBackground = new TranscdingBackground(activity, assetId);
            transcdingBackground.setOnSuccessListener(new TranscdingBackground.OnSuccessListener() {
                @Override
                public void onSuccess(String path) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("path", path);
                    result.success(map);
                }
            });
            // This is AsyncTask's no-argument execute, which starts the background transcode; the
            // static two-argument execute runs FFmpeg inside doInBackground.
            transcdingBackground.execute();
        } else if (call.method.equals("pickVideos")) {
            // Kept in a static field because onActivityResult and the transcode callbacks answer
            // it later; a second pickVideos before the first finishes replaces it.
            ZnFluUiPickerPlugin.result = result;
            if (call.arguments != null) {
                if (call.arguments instanceof List) {
                    // The first list element is cast to Integer; for example, arguments [3] let
                    // the picker select at most 3 videos.
                    maxPickCount = (Integer) ((List) call.arguments).get(0);
                }
            }
            RxPermissions rxPermissions = new RxPermissions(activity);
            // If all three permissions are already held, the picker opens at once; otherwise the
            // request emits one combined grant flag.
            if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                presentPicker(REQUEST_CODE_VEDIO_CHOOSE);
            } else {
                rxPermissions.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            presentPicker(REQUEST_CODE_VEDIO_CHOOSE);
                        } else {
                            // A refusal answers null rather than an error.
                            result.success(null);
                        }
                    }
                });
            }
        } else if ("downloadImage".equals(call.method)) {
            final Map<String, Object> arguments = call.arguments();
            if (arguments != null) {
                // The value is passed to Glide unchanged as the load source.
                String url = (String) arguments.get("relativeUrl");
                RxPermissions rxPermissions = new RxPermissions(activity);
                if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    download(url, activity, result);
                } else {
                    rxPermissions.request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                download(url, activity, result);
                            } else {
                                // A refusal answers "", the same value a failed save gives.
                                result.success("");
                            }
                        }
                    });
                }


            }


        } else {
            result.notImplemented();
        }
    }

    private void download(String url, final Activity activity, final MethodChannel.Result result) {
        // Glide's blocking get() must not run on the main thread, so the download and MediaStore
        // insert run in doInBackground and the answer is sent from onPostExecute.
        new AsyncTask<Void, Integer, File>() {

            // Stays "" on any failure, so Flutter gets "" rather than an error.
            private String savedImageUri = "";

            @Override
            protected File doInBackground(Void... voids) {

                File file = null;
                try {
                    file = Glide.with(activity)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    // Treats a missing or non-regular file as a failure before anything is
                    // inserted into MediaStore.
                    if (file == null || !file.isFile()) {
                        throw new IOException("Image download returned an invalid file");
                    }
                    savedImageUri = saveImageToMediaStore(activity, file).toString();
                } catch (Exception e) {
                    Log.e("cpt_flu_media", "Failed to save image to MediaStore", e);
                }
                return file;
            }


            @Override
            protected void onPostExecute(final File file) {
                if (result != null) {
                    result.success(savedImageUri);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    /**
     * Copies sourceFile into the shared image collection and returns its new content URI. If
     * anything fails after the row is inserted, the row is deleted and an IOException is thrown,
     * so no empty entry is left behind.
     */
    private Uri saveImageToMediaStore(Context context, File sourceFile) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = getImageMimeType(sourceFile);
        // For example "image/png" gives "png"; when the MIME type has no known extension, "jpg" is
        // used.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }

        // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are stored in
        // seconds; for example 12345 ms becomes 12 s.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + now + "." + extension);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        // On Android Q and later the image goes under Pictures/znlh; older versions set no
        // relative path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keep the entry hidden until the data has been written
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "znlh");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (imageUri == null) {
            throw new IOException("MediaStore did not create an image URI");
        }

        // try-with-resources closes both streams before the entry is published.
        try (InputStream inputStream = new FileInputStream(sourceFile); OutputStream outputStream = contentResolver.openOutputStream(imageUri)) {
            if (outputStream == null) {
                throw new IOException("MediaStore returned a null output stream");
            }
            byte[] buffer = new byte[8 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            // Removes the half-written row; any exception that is not an IOException is wrapped,
            // so callers only ever see IOException.
            contentResolver.delete(imageUri, null, null);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Failed to write image data to MediaStore", e);
        }

        // Clearing IS_PENDING makes the image visible. If the update does not change exactly one
        // row, the entry is removed and the save counts as failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues publishValues = new ContentValues();
            publishValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            int updatedRows = contentResolver.update(imageUri, publishValues, null, null);
            if (updatedRows != 1) {
                contentResolver.delete(imageUri, null, null);
                throw new IOException("MediaStore did not publish the saved image");
            }
        }

        return imageUri;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. A file that
     * cannot be decoded falls back to "image/jpeg".
     */
    private String getImageMimeType(File imageFile) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        if (bounds.outMimeType != null) {
            return bounds.outMimeType;
        }
        return "image/jpeg";
    }

    /**
     * The pending pickVideos reply, shared by onActivityResult and returnPickVediosMap.
     */
    static MethodChannel.Result result;

    /**
     * Reads the whole source into one array sized from its length, then overwrites destFile.
     * Returns false only when srcFile is not a regular file; I/O errors are only logged.
     */
    public static boolean copy(File srcFile, File destFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        if (srcFile.isFile()) {
            try {
                fileInputStream = new FileInputStream(srcFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fileOutputStream = new FileOutputStream(destFile, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            byte[] bytes = new byte[(int) srcFile.length()];
            try {
                fileInputStream.read(bytes);
                fileInputStream.close();
                fileOutputStream.write(bytes);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false so other listeners can handle them. A cancelled picker
        // answers null, as a refusal does.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VEDIO_CHOOSE) {
            returnPickVediosMap(data);
            return true;
        } else if (requestCode == REQUEST_CODE_VEDIO_CHOOSE) {
            result.success(null);
            return true;
        }
        return false;
    }

    private void presentPicker(int requestCode) {
        // Only the image branch uses this FileProvider authority, for camera capture.
        String authority = activity.getApplication().getPackageName() + ".fileprovider";
        // pickVideos always passes REQUEST_CODE_VEDIO_CHOOSE, which opens the video-only picker;
        // any other code opens an image picker with camera capture.
        if (REQUEST_CODE_VEDIO_CHOOSE == requestCode) {
            Matisse.from(activity)
                    .choose(MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(maxPickCount)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.5f)
                    .imageEngine(new MyGlideEngine())
                    .showSingleMediaType(true)
                    .forResult(requestCode);
        } else {

            Matisse.from(activity)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(maxPickCount)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true,
                            authority))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.5f)
                    .imageEngine(new MyGlideEngine())
                    .forResult(requestCode);
        }
    }

    private void returnPickVediosMap(Intent data) {
        // When the list is null or empty, nothing is sent on the stored Result.
        List<Uri> pickedMediaUriList = Matisse.obtainResult(data);
        if (pickedMediaUriList != null && pickedMediaUriList.size() > 0) {
            // Gets one entry per finished transcode, null for a failure. The callbacks run on the
            // UI thread, so the adds happen one at a time. The reply goes out when the size
            // reaches the pick count; for example, with 3 picked the third callback answers,
            // whatever order they finish in.
            final List<Map<String, String>> videoSelections = new ArrayList<>();
            for (final Uri pickedUri : pickedMediaUriList) {
                // This path is the transcode source and also the thumbnail source.
                String videoPath = FileUtils.getPathFromUri(activity, pickedUri);
                TranscdingBackground transcdingBackground = new TranscdingBackground(activity, videoPath);
                transcdingBackground.setOnSuccessListener(new TranscdingBackground.OnSuccessListener() {
                    @Override
                    public void onSuccess(final String path) {
                        // A failed transcode hands null: the pick answers null, as a refusal
                        // does, once every picked video is done.
                        if (path == null) {
                            videoSelections.add(null);
                            if (videoSelections.size() == pickedMediaUriList.size()) {
                                result.success(null);
                            }
                            return;
                        }
                        // The thumbnail comes from the picked original, not from the transcoded
                        // output.
                        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        // Strips the directory and the extension; for example "/a/b/123_clip.mp4"
                        // gives "123_clip", and a name without a dot keeps its full length.
                        int endIndex = path.length();
                        if (path.lastIndexOf(".") != -1) {
                            endIndex = path.lastIndexOf(".");
                        }
                        String fName = path.substring(path.lastIndexOf(File.separator) + 1, endIndex);
                        // Returns null when the thumbnail could not be written, which leaves
                        // thumbPath "".
                        File thumbFile = saveImageToGallery(activity, videoThumbnail, fName);
                        String thumbPath = "";
                        if (thumbFile != null) {
                            List<File> files = null;
                            try {
                                // Luban compresses the thumbnail, and the first returned file is
                                // used.
                                files = Luban.with(activity).load(thumbFile).get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A failed compression leaves thumbPath "", as a failed save does.
                            if (files != null) {
                                File file = files.get(0);
                                // The new name is the MD5 of the source thumbnail's name,
                                // modification time and length, plus the compressed file's
                                // extension, e.g. ".jpg".
                                String md5 = FileUtils.getMD5(thumbFile.getName() + thumbFile.lastModified() + thumbFile.length());
                                String suffix = file.getName();
                                if (file.getName().lastIndexOf(".") != -1) {
                                    suffix = file.getName().substring((file.getName().lastIndexOf(".")));
                                }
                                File newFile = new File(file.getParentFile(), md5 + suffix);
                                file.renameTo(newFile);
                                thumbPath = newFile.getAbsolutePath();
                            }
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("sourcePath", path);
                        map.put("thumbPath", thumbPath);
                        videoSelections.add(map);
                        if (videoSelections.size() == pickedMediaUriList.size()) {
                            // Answers the whole list, or null if any transcode failed.
                            result.success(videoSelections.contains(null) ? null : videoSelections);
                        }

                    }
                });
                transcdingBackground.execute();
                Log.e("aaa", "返回视频路径：" + pickedMediaUriList.get(0).toString());
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 60 into the cache directory's "image" folder. The file
     * name is the MD5 of fname + ".jpg", with no extension. An existing file of that name is
     * returned as is, so repeat picks are not re-encoded. Returns null if the folder cannot be
     * made or the write fails, and sends a media-scan broadcast on success.
     */
    private File saveImageToGallery(Context context, Bitmap bmp, String fname) {
        String path = getDiskCacheDir(context) + File.separator + "image";
        File appDir = new File(path);
        if (!appDir.exists() && !appDir.mkdirs()) {
            return null;
        }
        String fileName = fname + ".jpg";
        fileName = FileUtils.getMD5(fileName);
        File file = new File(appDir, fileName);
        if (file.exists()) {
            return file;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable; otherwise it uses the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = binding;
        // Registers the handler as soon as the engine attaches; onAttachedToActivity replaces this
        // channel with a new one of the same name.
        channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "cpt_flu_media");
        channel.setMethodCallHandler(this);
        context = pluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override

    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Relies on pluginBinding, so onAttachedToEngine must have run first.
        channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "cpt_flu_media");
        // Lets picker results reach onActivityResult.
        binding.addActivityResultListener(this);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Configuration changes use the same teardown, and onReattachedToActivityForConfigChanges
        // sets up the channel and activity again.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(
            @NonNull ActivityPluginBinding binding
    ) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        tearDown();
    }

    private void tearDown() {
        // Leaves channel null until the next activity attach.
        channel.setMethodCallHandler(null);
        channel = null;
    }

}
