/*
 * A notice dialog with one button. Content and button text are set through chained calls, then
 * show(onClick) wires the button and displays the dialog.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.R;

/**
 * 单按钮提示框：点击按钮关闭并回调
 */
public class OneBtnNoticeSmallBtnDialog extends Dialog {

    public interface OnDialogClick {
        void onBtnClick();
    }

    private final TextView tvContent;
    private final Button btn;

    public OneBtnNoticeSmallBtnDialog(Context context) {
        this(context, R.style.CommonTransHalfDialog);
    }

    public OneBtnNoticeSmallBtnDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.mts_one_btn_notice_small_btn_dialog);
        tvContent = findViewById(R.id.mts_notice_content);
        btn = findViewById(R.id.mts_notice_btn);
        // Back and outside taps are ignored, so the button is the user's only way to close it.
        setCancelable(false);
    }

    public OneBtnNoticeSmallBtnDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public OneBtnNoticeSmallBtnDialog setBtnText(String text) {
        btn.setText(text);
        return this;
    }

    /**
     * Each call replaces the earlier listener, so only the latest onClick runs.
     */
    public void show(final OnDialogClick onClick) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the callback can open another dialog. A null
                // onClick just closes it.
                dismiss();
                if (onClick != null) {
                    onClick.onBtnClick();
                }
            }
        });
        show();
    }
}
