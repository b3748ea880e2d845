/*
 * Holds the path that ApiClient.getCollectRes appends to collectResConstUrl.
 */
package com.velvibex.baselib.thridparty.repository.http;

public class ApiMethod {
    /* collectResConstUrl 下 */
    public static final String GET_COLLECT_RES = "zone/collect_res";
}
