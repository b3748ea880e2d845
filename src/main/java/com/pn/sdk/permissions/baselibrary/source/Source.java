/*
 * Abstracts where a screen launch comes from, supplying a context and a for-result launcher.
 */
package com.pn.sdk.permissions.baselibrary.source;

import android.content.Context;
import android.content.Intent;

/**
 * 发起页面跳转的来源（Activity 等）
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivityForResult(Intent intent, int requestCode);
}
