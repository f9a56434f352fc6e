package com.ralraren.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralraren.R;

/**
 * @Description:等待框工具类
 */
@SuppressLint("InflateParams")
public class ProgressDlgUtils {

    private static Dialog progressDlg = null;

    /**
     * 显示等待框
     *
     * @param strMessage
     * @param ctx
     *            Activity
     */
    public static void showProgressDlg(String strMessage, Context ctx) {
        // An existing dialog is reused. In that case ctx is only used to inflate the new content
        // view, which replaces the old one.
        if (progressDlg == null) {
            progressDlg = new Dialog(ctx, R.style.myDialogTheme);
        }

        View viewPop = LayoutInflater.from(ctx).inflate(R.layout.dialog_progress, null);

        TextView tv = (TextView) viewPop.findViewById(R.id.textView01);
        tv.setText(strMessage);

        LinearLayout.LayoutParams lPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        progressDlg.setContentView(viewPop, lPar2);

        progressDlg.show();
    }

    /**
     * 隐藏等待框
     *
     */
    public static boolean stopProgressDlg() {
        // Returns true when no dialog existed and false after dismissing one. The field is cleared
        // so the next show builds a new dialog.
        boolean flag = true;
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
            flag = false;
        }
        return flag;
    }

    /**
     * 点击空白和返回按钮是该写Dialog是否消失
     *
     */
    public static void setDilogCancelble(boolean b) {

        // Valid only between show and stop, because progressDlg is null otherwise.
        progressDlg.setCancelable(b);

    }

}
