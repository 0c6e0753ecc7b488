/*
 * Checks and requests Android runtime permissions for one Flutter method call, and answers through
 * the call's MethodChannel.Result. checkPermission turns each permission into a code and reports a
 * single value: 1 for granted, 0 for can still be asked, 2 for can no longer be asked.
 * requestPermission asks through RxPermissions and records each denial in the "permissions_sp"
 * SharedPreferences file. checkPermission later reads that file to tell a denial that has never
 * been asked about from one the system will no longer prompt for. So a check can return 2 only
 * after a request on the same device has recorded a denial.
 */
package com.solmeren.zn_flu_permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

class PermissionsManager {
    //存储是否被拒绝的申请权限信息
    private static final String PERMISSIONS_SP = "permissions_sp";
    //权限申请的Activity
    private Activity activity;
    //权限申请的选择数量统计
    private int permissionsResponseNumber = 0;

    PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    //检查某权限
    void checkPermission(final MethodChannel.Result result,
                         final String... permissions) {
        // With no activity the method returns without calling result at all.
        if (activity == null) return;
        RxPermissions rxPermissions = new RxPermissions(activity);
        List<Integer> permissionResponseList = new ArrayList<>();
        for (String permission : permissions) {
            //判断该权限是否有授予
            if (rxPermissions.isGranted(permission)) {
                // A granted permission clears its rejected flag, so if it is revoked later it
                // reads as never asked (0) until another request is denied.
                setRejectPermission(permission, false);
                //the permission was granted
                permissionResponseList.add(1);
            } else {
                // Below Android M a permission that is not granted adds no code, so a single such
                // permission leaves the list empty and the result is 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //the permission is denied
                    if (!isRejectPermission(permission)) {
                        //it's the first time
                        permissionResponseList.add(0);
                    } else {
                        // After a recorded denial, true here means a dialog can still be shown
                        // (0), while false means the user chose not to be asked again (2).
                        if (activity.shouldShowRequestPermissionRationale(permission)) {
                            //the current permission should show rationale, we need explain to user and ask again
                            permissionResponseList.add(0);
                        } else {
                            //it's second time, and we can not ask again
                            permissionResponseList.add(2);
                        }
                    }
                }
            }
        }
        //处理无法再次请求的权限
        if (permissionResponseList.contains(2)) {
            // Codes are ranked 2, then 0, then 1: for example [1,2] gives 2, [0,1] gives 0 and
            // [1,1] gives 1.
            result.success(2);
        } else if (permissionResponseList.contains(0)) {
            //处理未处理请求权限
            result.success(0);
        } else {
            result.success(1);
        }
    }

    //判断该权限是否被拒绝过
    private boolean isRejectPermission(String permission) {
        // The default of false means any permission never denied through requestPermission counts
        // as not rejected.
        return activity.getSharedPreferences(PERMISSIONS_SP, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    //设置权限是否被拒绝
    private void setRejectPermission(String permission, boolean isReject) {
        // apply() writes to disk in the background, but later reads of the same preferences see
        // the new value at once.
        activity.getSharedPreferences(PERMISSIONS_SP, Context.MODE_PRIVATE).edit().putBoolean(permission, isReject).apply();
    }

    //申请某权限
    void requestPermission(final MethodChannel.Result result,final String... permissions) {
        if (activity == null) return;
        RxPermissions rxPermissions = new RxPermissions(activity);
        // requestEach emits one Permission for each requested name, in turn, once the user has
        // answered.
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (Arrays.asList(permissions).contains(permission.name)) {
                            if (!permission.granted) {
                                // Recording the denial is what lets a later checkPermission return
                                // 2 rather than 0.
                                setRejectPermission(permission.name, true);
                            }
                        }
                        // The counter belongs to this instance, and the plugin builds a new
                        // manager for each call, so it counts only this request's emissions.
                        permissionsResponseNumber++;
                        // Any denial answers false straight away. If a later emission calls
                        // success again, the catch swallows the exception Flutter throws for a
                        // reply that was already sent.
                        if (!permission.granted) {
                            try {
                                result.success(permission.granted);
                            } catch (Exception e) {
                            }
                        } else {
                            if (permissions.length == 1) {
                                try {
                                    result.success(permission.granted);
                                } catch (Exception e) {
                                }
                            } else {
                                // With several permissions, true is sent only by the last
                                // emission. For example, with two permissions both granted, the
                                // count reaches 2 on the second emission and true is sent.
                                if (permissionsResponseNumber == permissions.length) {
                                    try {
                                        result.success(permission.granted);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                });
    }

}
