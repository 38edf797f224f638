/*
 * Toast and dialog helpers; the String-only toastLong uses the application's context, so it works
 * where no activity is at hand.
 */
package com.velvalin.cilibobo.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.velvalin.cilibobo.R;

//! 公共类 提示
public class ToolAlert {

    public static void toast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void toastLong(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastLong(String msg) {
        toastLong(MApplication.getContext(), msg);
    }

    /**
     * Returns the dialog already shown, so callers can attach a dismiss listener; the OK button
     * only dismisses it.
     */
    public static AlertDialog dialog(Context context, String msg) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
