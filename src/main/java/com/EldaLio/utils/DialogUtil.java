/*
 * Shows a confirm and cancel dialog on the given activity.
 */
package com.EldaLio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtil {

    /**
     * 提示框，带确定和取消两个按钮
     *
     * @param msg             提示内容
     * @param confirmListener 点击确定的回调，可为空（只关闭提示框）
     * @param confirmText     确定按钮的文字，为空时为“确定”
     */
    public static void showTipTwoDialog(Activity activity, String msg, DialogInterface.OnClickListener confirmListener, String confirmText) {
        // Must run on the main thread with an activity that is not finishing. The cancel button
        // has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, confirmListener)
                .setNegativeButton("取消", null)
                .show();
    }
}
