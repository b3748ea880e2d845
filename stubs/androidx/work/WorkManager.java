/* Stand-in for AndroidX WorkManager (androidx.work): only the members PnSDK calls.
 * 任务真实执行：enqueue 在初始延迟之后于主线程 Looper 上构造 Worker（应用 Context + 带输入数据和标签的
 * WorkerParameters）并执行 doWork()；按标签或全部取消会移除尚未执行的任务。 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WorkManager {

    /* 等待执行的任务（进程内共享） */
    private static final List<OneTimeWorkRequest> sPending = new ArrayList<>();

    private final Context appContext;

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueue(final OneTimeWorkRequest request) {
        sPending.add(request);
        // Runs doWork on the main looper; WorkManager runs a Worker's doWork on a background
        // executor and keeps enqueued work across process restarts.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!sPending.remove(request)) {
                return; // 已取消
            }
            try {
                Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, new WorkerParameters(request.inputData, request.tags));
                worker.doWork();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create worker " + request.workerClass.getName(), e);
            }
        }, request.initialDelayMillis);
    }

    public void cancelAllWork() {
        sPending.clear();
    }

    public void cancelAllWorkByTag(String tag) {
        sPending.removeIf(request -> request.tags.contains(tag));
    }
}
