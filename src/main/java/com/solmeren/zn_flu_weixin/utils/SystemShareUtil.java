/*
 * Opens the system share chooser with plain text. The title serves as both the subject extra and
 * the chooser heading.
 */
package com.solmeren.zn_flu_weixin.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 系统分享
 */
public class SystemShareUtil {
    public static void shareText(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // createChooser shows the picker even when the user has set a default share target.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
