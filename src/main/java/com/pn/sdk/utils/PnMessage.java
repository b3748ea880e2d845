/*
 * Shows short messages to the user in three ways. The first is a borderless Dialog holding the
 * toast_view layout, which closes itself after 2 or 3 seconds. The second is a centred system
 * Toast shifted sideways by the stored notch and navigation-bar sizes. The third is a WebView page
 * that renders a translated message from a key. The public showMessage uses the Dialog when an
 * Activity is known, first falling back to the current activity, and uses the Toast when there is
 * no activity or the Dialog throws. The WebView path keeps its latest view in a static field.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PnMessage {
    private static final String TAG = "PnSDK PnMessage";

    /**
     * 显示消息
     */
    public static void showMessage(String msg){
        // Passing null makes the next overload try PnApplication.currentActivity first.
        showMessage(null,msg);
    }

    /**
     * 显示消息
     */
    public static void showMessage(Activity activity, final String msg) {
        // Empty or null text shows nothing at all.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if(activity == null){
            if(PnApplication.currentActivity != null){
                activity = PnApplication.currentActivity;
            }

            if(activity == null){
                PnLog.w(TAG,"showMessage("+msg+"),activity为空，使用默认Toast");
                showMessage(msg,Toast.LENGTH_LONG);
                return;
            }
        }



        try {
            // A Dialog needs an Activity window, which is why a missing activity falls back to the
            // Toast built on the application context.
            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            LayoutInflater inflater = LayoutInflater.from(PnApplication.mPnApplication);
            View view = inflater.inflate(R.layout.toast_view, null);
            TextView tvMessage = view.findViewById(R.id.tv_message_toast);
            tvMessage.setText(msg);

            dialog.setContentView(view);

            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Assignment replaces the window's other flags with this one. A non-focusable
                // window is also not touch-modal, so touches outside the dialog reach the activity
                // beneath it.
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 对话框外屏幕可以点击
                dialog.getWindow().setAttributes(lp);
            }



            //显示dialog
            dialog.show();

            // Longer text stays up longer: a 31-character message gets 3000 ms, a 30-character one
            // gets 2000 ms.
            int time = 2000;
            if(msg.length()>30) {
                time = 3000;
            }

            final Activity finalActivity = activity;
            // new Handler() binds to the calling thread's looper, so this method must run on a
            // thread that has one, as the main-thread post in showToast does. Without a looper the
            // constructor throws into the catch below after the dialog is already shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips closing the dialog once the activity is finishing. The isShowing check
                    // covers a dialog already closed by an outside touch.
                    if (finalActivity == null || finalActivity.isFinishing()) {
                        return;
                    }

                    finalActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    PnLog.d(TAG, "dialog.dismiss()发生异常：");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }, time);

        } catch (Exception e) {
            PnLog.e(TAG, "自定义ToastView发生异常，使用默认Toast");
            e.printStackTrace();
            // Any failure while building or showing the dialog falls back to the system Toast with
            // LENGTH_LONG.
            showMessage(msg, Toast.LENGTH_LONG);
        }
    }

    private static void showMessage(String message, int during) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            Toast toast = Toast.makeText(PnApplication.mPnApplication, message, during);
            int xOffset = xOffset();
            // The sideways offset is kept only when PnUtils.getScreenOrientation returns 0; any
            // other value centres the toast exactly.
            if (PnUtils.getScreenOrientation(PnApplication.mPnApplication) != 0) {
                PnLog.d(TAG, "竖屏不需要获取刘海高度");
                xOffset = 0;
            }
            toast.setGravity(Gravity.CENTER, xOffset, 0);
            toast.setText(message);
            toast.setDuration(during);
            toast.show();

        } catch (Exception e) {
            PnLog.e(TAG, "自定义Toast发生异常，使用默认Toast");
            e.printStackTrace();
            Toast.makeText(PnApplication.mPnApplication, message, during).show();
        }
    }

    /****************************************************************************
     * 通过原生提供的 language + key 实现多语言
     ******************************************************************************/
    private static PnWebView mPnWebView;

    /**
     * 原生实现Toast多语言
     *
     * @param key key值
     */
    public static void showMessageTranslate(final String key) {
        // Each call builds a new PnWebView on the application context and stores it in the static
        // mPnWebView, replacing the reference from any earlier call. The page receives {"msg":
        // key} through onPageData.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        String params = "";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("msg", key);
                            params = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PnLog.d(TAG, "jsonStr to js: " + params);
                        setPageData(params);
                    }
                };

                // The JsApi bridge is registered under PnSDKNative before loadUrl, so the
                // toast.html script can reach it on this load.
                mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");
                mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");
                mPnWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        PnLog.d(TAG, "onPageFinished：url: " + url);
                    }
                });

                PnLog.d(TAG, "mPnWebView != null ,onPageFinished：url: " + mPnWebView.getOriginalUrl());
            }
        });
    }

    /**
     * 原生实现Toast多语言
     *
     * @param key key值
     */
    public static void showMessageTranslate(final String key, final String param) {
        // Same flow as the one-argument overload, but the JSON sent to the page has key and param
        // fields instead of msg.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        String params = "";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("key", key);
                            jsonObject.put("param", param);
                            params = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PnLog.d(TAG, "jsonStr to js: " + params);
                        setPageData(params);
                    }
                };

                mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");

                mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");
                mPnWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        PnLog.d(TAG, "onPageFinished：url: " + url);
                    }
                });

                PnLog.d(TAG, "mPnWebView != null ,onPageFinished：url: " + mPnWebView.getOriginalUrl());
            }


        });

    }


    /****************************************************************************
     * 以下代码用于计算Toast的x偏移量
     ******************************************************************************/

    /**
     * 获取刘海左边边界
     */
    private static int getSafeInsetLeft() {
        int safeInsetLeft = 0;
        try {
            safeInsetLeft = (int) PnSP.get("safeInsetLeft", 0);
            PnLog.d(TAG,"获取刘海高度："+safeInsetLeft);

            // The stored left inset is halved here, so xOffset subtracts half of it: a stored 80
            // gives 40. A missing key gives 0. A stored non-integer, or a null from PnSP, makes
            // the cast throw and also gives 0.
            safeInsetLeft = safeInsetLeft / 2;
            //这是刘海大约，必须为负数才能显示屏幕中间范围
            PnLog.d(TAG,"x偏移："+ (-safeInsetLeft));
        } catch (Exception e) {
            PnLog.e(TAG,"获取刘海高度发生异常：");
            e.printStackTrace();
        }

        return safeInsetLeft;
    }

    /**
     * 获取底部导航栏高度，手势导航时为0
     */
    private static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        //非手势操作
        if (!NavigationUtils.isGestureNavigation()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int resourceId = PnApplication.mPnApplication.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = PnApplication.mPnApplication.getResources().getDimensionPixelSize(resourceId);
                    PnLog.d(TAG, "导航栏高度："+navigationBarHeight);
                    PnLog.d(TAG, "因导航x偏移："+navigationBarHeight/2);
                }
            }
        }

        return navigationBarHeight;
    }

    private static int xOffset() {
        //需要获取到 刘海 左或者右边的高度。目前是只支持左边
        int xOffset = 0 - getSafeInsetLeft() + getNavigationBarHeight() / 2;

        return xOffset;
    }
}
