// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks.Task): a task whose result is known; listeners run on the main thread.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
