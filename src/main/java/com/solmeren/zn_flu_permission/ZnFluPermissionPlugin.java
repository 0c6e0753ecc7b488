/*
 * Flutter plugin that handles permission checks and requests and opens the app's settings page,
 * over the channel "zn_flu_permission/permissions". Attaching to the engine only stores the
 * binding. Attaching to an activity builds the channel from that binding's messenger and makes
 * this object its handler. Detaching clears the activity and removes the handler. onMethodCall
 * maps each "kind/checkPermission" or "kind/requestPermission" name to one or more Android
 * permissions and passes them, with the result, to a new PermissionsManager. onAttachedToEngine
 * must run before onAttachedToActivity, because setup reads the stored binding.
 */
package com.solmeren.zn_flu_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * ZnFluPermissionPlugin
 */
public class ZnFluPermissionPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    //麦克风权限检查
    private static final String CHECK_MICROPHONE_PERMISSION = "microphone/checkPermission";
    //麦克风权限请求
    private static final String REQUEST_MICROPHONE_PERMISSION = "microphone/requestPermission";
    //存储权限检查
    private static final String CHECK_READ_WRITE_PERMISSION = "readwrite/checkPermission";
    //存储权限请求
    private static final String REQUEST_READ_WRITE_PERMISSION = "readwrite/requestPermission";
    //通知权限检查
    private static final String CHECK_NOTIFICATION_PERMISSION = "notification/checkPermission";
    //通知权限请求
    private static final String REQUEST_NOTIFICATION_PERMISSION = "notification/requestPermission";
    //定位权限检查
    private static final String CHECK_LOCATION_PERMISSION = "location/checkPermission";
    //定位权限请求
    private static final String REQUEST_LOCATION_PERMISSION = "location/requestPermission";
    //相机权限检查
    private static final String CHECK_CAMERA_PERMISSION = "camera/checkPermission";
    //相机权限请求
    private static final String REQUEST_CAMERA_PERMISSION = "camera/requestPermission";
    //通信录权限检查
    private static final String CHECK_CONTACTS_PERMISSION = "contacts/checkPermission";
    //读取通信录权限请求
    private static final String REQUEST_CONTACTS_PERMISSION = "contacts/requestPermission";
    //跳转系统设置
    private static final String NAVIGATE_TO_SETTINGS = "navigateToSettings";

    //MethodChannel共用
    private MethodChannel methodChannel;
    //插件与引擎的绑定
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    //权限申请的Activity
    private Activity activity;

    /** Plugin registration. */
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The channel is not created here; it waits for an activity, which the permission calls
        // need.
        this.pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // pluginBinding must already be set by onAttachedToEngine, or this line throws
        // NullPointerException.
        this.setup(pluginBinding.getBinaryMessenger(), binding.getActivity());
    }


    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
        this.tearDown();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change goes through the full detach, so the channel is torn down and
        // then rebuilt by onReattachedToActivityForConfigChanges.
        this.onDetachedFromActivity();
    }


    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.onAttachedToActivity(binding);
    }

    private void setup(final BinaryMessenger binaryMessenger, final Activity activity) {
        this.activity = activity;
        // The Dart side must use this exact channel name.
        this.methodChannel = new MethodChannel(binaryMessenger, "zn_flu_permission/permissions");
        methodChannel.setMethodCallHandler(this);
    }

    private void tearDown() {
        methodChannel.setMethodCallHandler(null);
        // Clearing the field means the next setup builds a new channel instead of reusing this
        // one.
        methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        //请求权限
        switch (call.method) {
            case CHECK_NOTIFICATION_PERMISSION:
                // Notifications are reported as 1 or 0, the same codes as checkPermission, and
                // never as 2.
                result.success(NotificationManagerCompat.from(activity).areNotificationsEnabled()?1:0);
                break;
            case NAVIGATE_TO_SETTINGS:
                // true is returned even when the settings screen fails to open, because
                // gotoSettings catches and logs the error.
                gotoSettings(activity);
                result.success(true);
                break;
            case CHECK_MICROPHONE_PERMISSION:
                new PermissionsManager(activity).checkPermission(result, Manifest.permission.RECORD_AUDIO);
                break;
            case CHECK_LOCATION_PERMISSION:
                new PermissionsManager(activity).checkPermission(result, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case REQUEST_MICROPHONE_PERMISSION:
                new PermissionsManager(activity).requestPermission(result, Manifest.permission.RECORD_AUDIO);
                break;
            case REQUEST_NOTIFICATION_PERMISSION:
                // No prompt is shown; the answer is always true.
                result.success(true);
                break;
            case CHECK_READ_WRITE_PERMISSION:
                // The check looks only at read access, while the matching request asks for both
                // read and write.
                new PermissionsManager(activity).checkPermission(result, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case REQUEST_READ_WRITE_PERMISSION:
                new PermissionsManager(activity).requestPermission(result, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case REQUEST_LOCATION_PERMISSION:
                // The request asks for coarse and fine location, while the check tests only coarse
                // location.
                new PermissionsManager(activity).requestPermission(result, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case CHECK_CAMERA_PERMISSION:
                new PermissionsManager(activity).checkPermission(result, Manifest.permission.CAMERA);
                break;
            case REQUEST_CAMERA_PERMISSION:
                new PermissionsManager(activity).requestPermission(result, Manifest.permission.CAMERA);
                break;
            case CHECK_CONTACTS_PERMISSION:
                new PermissionsManager(activity).checkPermission(result, Manifest.permission.READ_CONTACTS);
                break;
            case REQUEST_CONTACTS_PERMISSION:
                new PermissionsManager(activity).requestPermission(result, Manifest.permission.READ_CONTACTS);
                break;
            default:
                // Flutter reports notImplemented to Dart as a MissingPluginException.
                result.notImplemented();
                break;
        }
    }

    private void gotoSettings(Context context) {
        try {
            Intent intent = new Intent();
            // Opens this app's details page in the system settings, given as a "package:<name>"
            // URI. There the user can grant permissions that code 2 says can no longer be
            // requested.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the activity is only logged.
            e.printStackTrace();
        }
    }
}
