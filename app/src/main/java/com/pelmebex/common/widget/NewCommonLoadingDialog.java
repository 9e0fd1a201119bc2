/*
 * Makes a loading dialog in load_dialog_style and, through create, gives LoadingDialog an empty
 * message with View.GONE so the dialog shows no text line.
 */
package com.pelmebex.common.widget;

import android.content.Context;

import com.pelmebex.core.R;
import com.pelmebex.core.view.LoadingDialog;

/**
 * The plain loading spinner without text.
 */
public class NewCommonLoadingDialog extends LoadingDialog {

    public NewCommonLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static NewCommonLoadingDialog create(Context context) {
        NewCommonLoadingDialog dialog = new NewCommonLoadingDialog(context, R.style.load_dialog_style);
        dialog.setMessage("", android.view.View.GONE);
        return dialog;
    }
}
