/*
 * Checks that LoadingDialog.createWithMessage shows the given text in its layout's des_view and
 * hides that view for a null message.
 */
package com.pelmebex.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void showsItsMessageInItsOwnLayoutAndHidesABlankOne() {
        // setup() takes the activity through create, start and resume, so the dialog built on it
        // has a live window when show() is called.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoadingDialog dialog = LoadingDialog.createWithMessage(activity, "正在加载");
        dialog.show();
        TextView message = (TextView) dialog.findViewById(R.id.des_view);
        assertTrue(dialog.isShowing());
        assertEquals("正在加载", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        // This dialog is never shown, so GONE here must already be set by createWithMessage
        // itself, not by show().
        LoadingDialog blank = LoadingDialog.createWithMessage(activity, null);
        assertEquals(View.GONE, blank.findViewById(R.id.des_view).getVisibility());
    }
}
