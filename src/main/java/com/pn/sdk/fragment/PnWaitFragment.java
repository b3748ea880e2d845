package com.pn.sdk.fragment;

/**
 * 等待页面（wait.html），由 JsApi "wait" 叠加显示在当前页面之上；seconds 为 0 时由 JsApi 关闭
 */
public class PnWaitFragment extends BaseFragment {
}
