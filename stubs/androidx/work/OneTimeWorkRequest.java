/* Stand-in for AndroidX WorkManager (androidx.work): only the members PnSDK calls. */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final long initialDelayMillis;
    final Data inputData;
    final Set<String> tags;

    private OneTimeWorkRequest(Builder builder) {
        this.workerClass = builder.workerClass;
        this.initialDelayMillis = builder.initialDelayMillis;
        this.inputData = builder.inputData;
        this.tags = new HashSet<>(builder.tags);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private long initialDelayMillis;
        private Data inputData = new Data.Builder().build();
        /**
         * Starts empty, unlike WorkManager, whose builder tags every request with the worker class
         * name, so cancelling by that name matches nothing here.
         */
        private final Set<String> tags = new HashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
