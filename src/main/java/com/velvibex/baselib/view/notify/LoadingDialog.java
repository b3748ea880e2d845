/*
 * A dialog that shows a fixed loading layout in the given theme and cannot be cancelled by the
 * user.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;

import com.velvibex.baselib.R;

/**
 * 加载中（不可取消）
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.mts_loading_dialog);
        setCancelable(false);
    }
}
