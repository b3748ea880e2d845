/* Stand-in for AndroidX WorkManager (androidx.work): only the members PnSDK calls. */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        // Drops appContext, which WorkManager's ListenableWorker keeps for
        // getApplicationContext().
        this.workerParams = workerParams;
    }

    public final Data getInputData() {
        return workerParams.inputData;
    }

    public abstract static class Result {

        Result() {
        }

        public static Result success() {
            return new Result() {
            };
        }
    }
}
