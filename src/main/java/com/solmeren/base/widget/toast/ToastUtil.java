/*
 * Builds and shows short text toasts that use the custom view_loading_toast layout. Every static
 * helper inflates a fresh Toast through init and wraps it in a MyToast. MyToast sets the gravity,
 * writes the text into tv_toast_msg and shows it, returning itself so calls can be chained.
 * Callers keep the returned MyToast to cancel it or to change its duration or gravity.
 */
package com.solmeren.base.widget.toast;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeren.base.R;

public class ToastUtil {
    public static final int TOAST_TYPE_NORMAL = 0;
    public static final int TOAST_TYPE_LOADING = 1;

    private ToastUtil() {
    }

    public static MyToast init(Context context) {
        return init(context, ToastUtil.TOAST_TYPE_NORMAL);
    }

    /**
     * The layout is inflated with a null parent, so its root layout params are not applied from a
     * parent. The default duration is LENGTH_SHORT.
     */
    public static MyToast init(Context context, int type) {
        Toast toast = new Toast(context);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading_toast, null);
        toast.setView(linearLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        return new MyToast(toast, linearLayout, type);
    }

    public static ToastUtil.MyToast show(Context context, CharSequence msg) {
        return show(context, msg, ToastUtil.TOAST_TYPE_NORMAL);
    }

    public static ToastUtil.MyToast show(Context context, CharSequence msg, int type) {
        ToastUtil.MyToast myToast = init(context, type);

        // An empty or null message returns the prepared toast without showing it, so the caller
        // can show it later.
        if (!TextUtils.isEmpty(msg)) {
            myToast.show(msg);
        }
        return myToast;
    }

    /**
     * 较大时长，显示一段时间
     */
    public static ToastUtil.MyToast longShow(Context context, CharSequence msg) {
        ToastUtil.MyToast myToast = ToastUtil.init(context);
        // The duration must be set before show; changing it afterwards does not affect the toast
        // already on screen.
        myToast.setDuration(Toast.LENGTH_LONG);
        myToast.show(msg);
        return myToast;
    }

    /**
     * 居中显示加载提示
     */
    public static ToastUtil.MyToast showLoading(Context context, CharSequence msg) {
        return ToastUtil.init(context, ToastUtil.TOAST_TYPE_LOADING)
                .showAsCenter(msg);
    }

    /**
     * The cast truncates toward zero, so 70dp at density 2.625 is 183.75 and gives 183px.
     */
    private static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Wraps one Toast and its inflated view. Each show method overwrites the gravity set earlier
     * through setGravity.
     */
    public static class MyToast {
        private final Toast toast;
        private final TextView msgTv;
        private final LinearLayout linearLayout;
        private final int type;

        public MyToast(Toast toast, LinearLayout linearLayout, int type) {
            this.toast = toast;
            this.linearLayout = linearLayout;
            // The inflated layout must contain tv_toast_msg; otherwise msgTv is null and every
            // show call throws.
            msgTv = linearLayout.findViewById(R.id.tv_toast_msg);
            this.type = type;
        }

        public ToastUtil.MyToast showAsTop(CharSequence msg) {
            // Anchors at the top centre, 70dp below the top edge; showAsBottom uses the same
            // offset from the bottom.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dp2px(msgTv.getContext(), 70));

            msgTv.setText(msg);
            toast.show();
            return this;
        }

        public ToastUtil.MyToast showAsBottom(CharSequence msg) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp2px(msgTv.getContext(), 70));

            msgTv.setText(msg);
            toast.show();
            return this;
        }

        public ToastUtil.MyToast showAsCenter(CharSequence msg) {
            toast.setGravity(Gravity.CENTER, 0, 0);


            msgTv.setText(msg);
            toast.show();
            return this;
        }

        /**
         * Behaves the same as showAsCenter: centred with no offset.
         */
        public ToastUtil.MyToast show(CharSequence msg) {

            toast.setGravity(Gravity.CENTER, 0, 0);

            msgTv.setText(msg);
            toast.show();
            return this;
        }

        public ToastUtil.MyToast setDuration(int duration) {
            toast.setDuration(duration);
            return this;
        }

        public void cancel() {
            toast.cancel();
        }

        public ToastUtil.MyToast setGravity(int gravity, int xOffset, int yOffset) {
            toast.setGravity(gravity, xOffset, yOffset);
            return this;
        }

    }
}
