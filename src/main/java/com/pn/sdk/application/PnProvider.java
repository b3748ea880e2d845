/*
 * ContentProvider used only as a startup hook. The system creates it while the app starts, before
 * any Activity, and onCreate passes the application context to PnApplication. Every data method is
 * a stub that returns null or 0.
 */
package com.pn.sdk.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * SDK启动入口：应用启动时由系统创建，初始化 PnApplication（无需游戏的 Application 调用）
 */
public class PnProvider extends ContentProvider {

    /**
     * Returning true reports that the provider loaded. The application context is passed on, not
     * the provider's own context.
     */
    @Override
    public boolean onCreate() {
        // 同包的 Provider 的 Context 一般就是 Application，取 getApplicationContext() 以确保是 Application
        PnApplication.initPnProvider(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
