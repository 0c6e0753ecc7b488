package com.solmeren.cpt_flu_media;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The dialog shown while a video is transcoded: a spinner the user can't cancel.
 */
public class Loading_view extends Dialog {

    public Loading_view(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
