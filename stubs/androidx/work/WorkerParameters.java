/* Stand-in for AndroidX WorkManager (androidx.work): only the members PnSDK calls. */
package androidx.work;

import java.util.Set;

/* Worker 的参数：输入数据和标签 */
public final class WorkerParameters {
    final Data inputData;
    final Set<String> tags;

    WorkerParameters(Data inputData, Set<String> tags) {
        this.inputData = inputData;
        this.tags = tags;
    }
}
