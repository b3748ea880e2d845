/*
 * WorkManager worker that turns a scheduled job into a notification: it reads "title" and
 * "message" from its input data, the keys WorkManagerHelper writes, and posts them through
 * NotificationHelper with no large icon. It always reports success, so the job is not retried.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

import org.jetbrains.annotations.NotNull;

public class PnWorker extends Worker {
    private static final String TAG = "PnSDK PnWorker";

    public PnWorker(@NonNull @NotNull Context context, @NonNull @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @NotNull
    @Override
    public ListenableWorker.Result doWork() {
        PnLog.v(TAG, "doWork()");
        Data inputData = getInputData();
        String title = "";
        String content = "";
        if (inputData != null) {
            // A missing key yields null here, replacing the empty default.
            title = inputData.getString("title");
            content = inputData.getString("message");
        }
        PnLog.d(TAG, "执行本地推送, 标题: " + title + " 内容: " + content);
        NotificationHelper.sendNotification(title, content, null);
        return ListenableWorker.Result.success();
    }
}
