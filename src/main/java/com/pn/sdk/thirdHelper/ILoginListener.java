package com.pn.sdk.thirdHelper;

/**
 * Netease quick login passes its token in openid and leaves idToken and email empty.
 */
public interface ILoginListener {
    /**
     * 第三方登录结果
     * @param isSuccess 是否成功
     * @param openid    第三方账号 id
     * @param idToken   第三方 token
     * @param email     邮箱
     * @param msg       失败信息
     * */
    void onLoginResult(boolean isSuccess, String openid, String idToken, String email, String msg);
}
