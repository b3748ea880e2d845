package com.pn.sdk.thirdHelper;

/**
 * 分享结果回调：error 为空表示分享成功，否则为 "cancel" 或 "error"。
 */
public interface IFeedListener {
    /**
     * Test for success with TextUtils.isEmpty, so null and "" both count.
     */
    void onError(String error);
}
