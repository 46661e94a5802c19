/*
 * Provides a spinner progress dialog with a default loading message, plus setters for the message
 * text and for the window's visibility.
 */
package com.tz.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage("数据载入中,请稍候！");
    }

    /**
     * @param loadText
     *            the loadText to set
     */
    public void setLoadText(String loadText) {
        setMessage(loadText);
    }

    /**
     * @param visibility
     *            the visibility to set
     */
    public void setVisibility(int visibility) {
        // Changes only the decor view's visibility; the dialog is not dismissed.
        getWindow().getDecorView().setVisibility(visibility);
    }

}
