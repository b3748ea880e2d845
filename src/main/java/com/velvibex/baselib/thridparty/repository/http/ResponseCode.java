/*
 * Integer result codes: 0 is success, and three named codes stand for a frozen account, no test
 * access and a closed game server.
 */
package com.velvibex.baselib.thridparty.repository.http;

public class ResponseCode {
    public static final int SUCCESS = 0;

    public static final int USER_UNFREEZE = 31004;//用户处于冻结时间，无法进行后续操作
    public static final int USER_NO_TEST_QUALIFICATION = 31010;//用户没有参与测试的资格
    public static final int LOGIN_GAME_SERVER_IS_CLOSE = 10005;//角色登录游戏时游戏服务器已关闭
}
