/*
 * Routes analytics events either straight to the network or into a local log file, one event per
 * line, depending on a policy int stored in shared preferences, and later flushes that file as one
 * batched request. Callers normally enter through onEventValue, which can mirror the event to
 * Umeng and then calls reportEvent; reportEvent either posts one payload through report or appends
 * to the file with FileUtil.saveReport. The public report(Context) decides when the file is
 * flushed, and uploadReportFile sends it and trims the sent lines. Each HTTP call is subscribed on
 * the RxJava io scheduler, and exceptions are printed rather than rethrown.
 */
package com.solmeren.cpt_flu_collection.analytics.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.solmeren.cpt_flu_collection.StatisticsConfig;
import com.solmeren.cpt_flu_collection.analytics.ZnAnalysisManager;
import com.solmeren.cpt_flu_collection.analytics.constants.Constatns;
import com.solmeren.cpt_flu_collection.analytics.http.HttpManager;
import com.solmeren.cpt_flu_collection.analytics.model.entity.BaseEntity;
import com.solmeren.cpt_flu_collection.analytics.utils.FileUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReportAnalyticsManager {

    /**
     * Wraps the crash message as an event with id "exception" and reports it under code
     * app_crashed, through the same policy path as any other event.
     */
    public static void reportCrashException(Context context, String exceptionMsg) throws Exception {
        HashMap<String, Object> params=new HashMap<>();
        params.put("event_id","exception");
        params.put("event_name",exceptionMsg);
        reportEvent(context, params, "app_crashed");
    }

    /**
     * Does nothing while analysis is switched off; exceptions from either path are printed, not
     * passed to the caller.
     */
    public static void reportEvent(final Context context, final HashMap<String, Object> params, String eventCode) {

        if (StatisticsConfig.isAnalysisOff()) {
            return;
        }

        try {
            // 策略 2：实时上报；策略 1：先写入本地文件批量上报
            int reportPolicyMode = PreferenceUtil.getInstance(context).getInt(Constatns.POLICYTYPE, Constatns.POLICY.POLICY_APP_LAUNCHER);
            if (Constatns.POLICY.POLICY_IMMEDIATELY == reportPolicyMode) {
                // report reads only the first element of this list, so exactly one event is sent.
                ArrayList<HashMap<String, Object>> paramList=new ArrayList<>();
                paramList.add(params);
                report(context, paramList,eventCode);

            } else if (Constatns.POLICY.POLICY_APP_LAUNCHER == reportPolicyMode) {
                // Common params for eventCode are merged with the event under key "params", the
                // same shape report builds, so the file lines and immediate sends match.
                HashMap<String,Object> paramMap=ZnAnalysisManager.getCommonParams(context,eventCode);
                paramMap.put("params",params);
                FileUtil.saveReport(context, paramMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects "event_type" as the event code and, optionally, a "params" HashMap holding the
     * event's own fields.
     */
    public static void onEventValue(final Context context, final HashMap<String, Object> params) {

        //非调试模式下同时发送到友盟
        if(!StatisticsConfig.debuggable()) {
            try {
                HashMap<String, String> umengParams = new HashMap<>();
                Set<Map.Entry<String, Object>> entrySet = params.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    umengParams.put(entry.getKey(), entry.getValue().toString());
                }
                MobclickAgent.onEventValue(context, "", umengParams, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Without event_type nothing is reported internally.
            if(params.get("event_type") != null) {
                String eventCode = params.get("event_type").toString();
                HashMap<String, Object> map = new HashMap<>();
                if(params.get("params") != null) {
                    // A "params" value that is not a HashMap throws ClassCastException, which is
                    // caught and logged, and the event is dropped; if it is absent, an empty map
                    // is sent.
                    map = (HashMap<String, Object>) params.get("params");
                }

                reportEvent(context, map, eventCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("fix", "Exception: " + e.toString());
        }
    }

    /**
     * 普通调用实现上报
     * @param context
     * @param params
     * @param eventCode
     * @throws Exception
     */
    private static void report(final Context context, ArrayList<HashMap<String, Object>> params, String eventCode) throws Exception {
        // Builds one payload and wraps it in a one-element list, the same array form
        // uploadReportFile sends.
        HashMap<String,Object> map=ZnAnalysisManager.getCommonParams(context,eventCode);
        map.put("params",params.get(0));
        ArrayList<HashMap<String,Object>> reqlist=new ArrayList<HashMap<String,Object>>();
        reqlist.add(map);

        HttpManager.getInstance().post(reqlist)
                .compose(new ObservableTransformer<BaseEntity, BaseEntity>() {
                    @Override
                    public ObservableSource<BaseEntity> apply(Observable<BaseEntity> upstream) {
                        // subscribeOn keeps the network call off the caller's thread; onError
                        // ignores failures, so an immediate event that fails to send is not
                        // retried or stored.
                        return upstream.subscribeOn(Schedulers.io());
                    }
                }).subscribe(new Observer<BaseEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseEntity resp) {
                System.out.print("xxxx"+resp.getErrCode());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * The size cap runs before the analysis switch, so a file over 10 MiB (10,485,760 bytes) is
     * deleted unsent even while analysis is off. On Wi-Fi any non-empty file is uploaded; on other
     * networks only once it reaches 500 KiB (512,000 bytes), so a 300 KB file on mobile data
     * waits.
     */
    public static void report(final Context context) {
        //获取文件大小  统计文件大于10M立即删除
        long fileSize = FileUtil.getReportFileSize(context);
        if (fileSize > 10 * 1024 * 1024) {
            FileUtil.deleteReportFile(context);
            return;
        }
        //判断用户是否开启了日志分析开关
        if (StatisticsConfig.isAnalysisOff()) {
            return;
        }

        //wifi情况下，实时发送
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which falls through to the non-Wi-Fi
        // branch and its size threshold.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //连接的网络是wifi的情况
            Log.i("tag", "连接的网络是wifi！");
            uploadReportFile(context);
        } else {
            Log.i("tag", "不是wifi！");
            //非wifi情况
            if (FileUtil.getReportFileSize(context) >= 500 * 1024) {
                uploadReportFile(context);
            }
        }
    }

    private static void uploadReportFile(final Context context) {
        // A missing or empty file yields an empty list, and then no request is made.
        ArrayList<String> paramList = FileUtil.getReportFileAsArrayList(context);
        if (paramList != null && paramList.size() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            try {
                // Each line is already one JSON object, so joining with commas inside brackets
                // gives a JSON array: lines {a} and {b} become [{a},{b}].
                for (String param : paramList) {
                    sb.append(param).append(",");
                }
                // Drops the trailing comma; the list is known to be non-empty here, so there is
                // always one to remove.
                sb.deleteCharAt(sb.length()-1);

                sb.append("]");
                HttpManager.getInstance().post(sb.toString())
                        .compose(new ObservableTransformer<BaseEntity, BaseEntity>() {
                            @Override
                            public ObservableSource<BaseEntity> apply(Observable<BaseEntity> upstream) {
                                return upstream.subscribeOn(Schedulers.io());
                            }
                        }).subscribe(new Observer<BaseEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity resp) {
                        Log.e("埋点测试", resp.toString() + "");
                        // The lines sent are deleted on any response, whatever its error code; lines
                        // saved during the upload stay. When onError fires instead, the file is kept
                        // for the next flush.
                        FileUtil.deleteReportLines(context, paramList.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
