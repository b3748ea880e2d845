/* Stand-in for Google Play services Tasks (com.google.android.gms.tasks): only the members PnSDK calls. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
