/*
 * Holds string constants for request paths used by this package, such as the relative login path.
 */
package com.velvibex.thridparty.pnsdk;

public class ApiMethodPnsdk {

    public static final String CONFIGS = "configs";     // 配置参数

    public static final String LOGIN = "passport/xindong_login";          // 登陆

    public static final String CREATE_ORDER = "";  // 创建订单
}
