// Stand-in for the Alipay SDK demo's BaseHelper: small UI and logging helpers the payment
// screen uses (an info dialog, a progress dialog, a log line).
package com.alipay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {

    /** Shows a dialog with an icon, a title, a message and an OK button. */
    public static void showDialog(Activity context, String title, String message, int iconRes) {
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static ProgressDialog showProgress(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    public static void log(String tag, String info) {
        Log.d(tag, String.valueOf(info));
    }
}
