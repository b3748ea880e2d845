/*
 * Schedules and cancels local notifications as one-time WorkManager jobs that run PnWorker. Three
 * workEnqueue overloads take a delay in milliseconds, a "yyyy-MM-dd HH:mm:ss" date string, or a
 * Date; the two date forms turn the target into milliseconds, subtract the current time and hand
 * the delay to the millisecond form. Each job is tagged with the caller's id, which deleteWork
 * uses to cancel it.
 */
package com.pn.sdk.workManagerPush;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.DateUtil;
import com.pn.sdk.utils.PnLog;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkManagerHelper {
    private static final String TAG = "PnSDK WorkManagerHelper";

    /**
     * The id becomes a tag rather than a unique work name, so enqueuing the same id twice keeps
     * both jobs, and one deleteWork call on that id cancels both.
     */
    public static void workEnqueue(final String id, long millSeconds, final String title, final String message, final Map extra) {
        PnLog.d(TAG, "延迟执行通知任务：");
        PnLog.d(TAG, "id: "+id +" title: "+title+" message: "+message+" delayTimeMillisSeconds: "+millSeconds);
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("message", message)
                .build();

        OneTimeWorkRequest oneTimeRequest =
                new OneTimeWorkRequest.Builder(PnWorker.class)
                        .setInitialDelay(millSeconds, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .addTag(id)
                        .build();
        WorkManager.getInstance(PnApplication.mPnApplication).enqueue(oneTimeRequest);
    }

    /**
     * Example: a target 90 seconds ahead gives a delay of about 90000 ms, which is passed to the
     * millisecond overload; a delay of exactly 0 is still scheduled.
     */
    public static void workEnqueue(String id, String targetDate, String title, String message, Map extra) {
        PnLog.d(TAG, "指定时间执行通知任务：");
        final long currentTime = System.currentTimeMillis();
        long targetTimeMillisSeconds = getDelayMilliseconds(targetDate);

        final long delayTimeMillis = targetTimeMillisSeconds - currentTime;
        if (delayTimeMillis < 0) { //时间已成为过去时或日期格式错误，不加入任务
            PnLog.d(TAG, "时间已成为过去时或日期格式错误，不加入任务！");
            return;
        }
        PnLog.d(TAG, "delayTimeMillis: " + delayTimeMillis);
        workEnqueue(id, delayTimeMillis, title, message, extra);
    }

    public static void workEnqueue(String id, Date date, String title, String message, Map extra) {
        PnLog.d(TAG, "特定时间执行通知任务：");
        final long currentTime = System.currentTimeMillis();
        long targetTimeMillisSeconds = getDelayMilliseconds(date);

        final long delayTimeMillis = targetTimeMillisSeconds - currentTime;
        if (delayTimeMillis < 0) { //时间已成为过去时，不加入任务
            PnLog.d(TAG, "时间已成为过去时，不加入任务！");
            return;
        }
        PnLog.d(TAG, "delayTimeMillis: " + delayTimeMillis);
        workEnqueue(id, delayTimeMillis, title, message, extra);
    }

    /**
     * A null or empty list cancels every unfinished job in this app's WorkManager, not only
     * notification jobs; otherwise only the jobs tagged with each listed id are cancelled.
     */
    public static void deleteWork(List<String> idList) {
        PnLog.d(TAG, "删除通知任务");
        if (idList == null || idList.isEmpty()) {
            PnLog.d(TAG, "ids is null , delete all work!");
            WorkManager.getInstance(PnApplication.mPnApplication).cancelAllWork();
            return;
        }
        for (String id : idList) {
            PnLog.d(TAG, "cancelAllWorkByTag is: " + id);
            WorkManager workManager = WorkManager.getInstance(PnApplication.mPnApplication);
            workManager.cancelAllWorkByTag(id);
        }
    }

    /**
     * Returns the target time as DateUtil converts it, which the caller treats as epoch
     * milliseconds and subtracts the current time from.
     */
    private static long getDelayMilliseconds(Date dateObj) {
        PnLog.d(TAG, "getDelayMilliseconds(Date),string date: " + dateObj.toString());
        long longTime = DateUtil.dateToLong(dateObj);
        PnLog.d(TAG, "long time: " + longTime);

        return longTime;
    }

    /**
     * If DateUtil throws ParseException for the string, the error is printed and 0 is returned,
     * which makes the caller's delay negative so no job is scheduled.
     */
    private static long getDelayMilliseconds(String date) {
        PnLog.d(TAG, "getDelayMilliseconds(String),string date: " + date);
        long longTime = 0;
        try {
            longTime = DateUtil.stringToLong(date, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        PnLog.d(TAG, "long time: " + longTime);

        return longTime;
    }
}
