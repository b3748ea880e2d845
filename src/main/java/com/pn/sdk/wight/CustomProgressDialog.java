/*
 * Builds a loading dialog from a layout that shows the given tip text. The caller must show it and
 * dismiss it.
 */
package com.pn.sdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pn.sdk.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.pn_custom_progress_dialog, null);
        TextView tipTextView = view.findViewById(R.id.pn_progress_tip);
        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.PnCustomProgressDialog);
        // The back key and outside taps cannot close it; only a dismiss() call in code can.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }
}
