/*
 * Wraps PhoneNumberAuthHelper to run a one-tap phone-number login: a process-wide singleton sets
 * up the SDK once, then builds and shows the authorization page on demand and reports the outcome
 * to a caller-supplied TokenResultListener. getInstance must be called first; it stores the
 * context and caller listener in static fields and, on first use only, runs init, which creates
 * the SDK helper, applies sdkInfo, checks the environment and pre-fetches the page. getLoginToken
 * then picks a portrait or landscape layout, each rebuilding a logo ImageView from the app icon,
 * and asks the SDK for a token. Results come back through the listener built in init, which closes
 * the page and forwards a token or the raw failure JSON, and getErrorMsg turns that JSON into a
 * user-facing message.
 */
package com.pn.sdk.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.pn.sdk.utils.PnLayout;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wight.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里一键登录封装类
 */
public class AliMobileLoginHelper {

    private static final String TAG = "PnSDK AliMobileLoginHelper："; // 当前类TAG
    /**
     * Created once by getInstance and never reset, so later calls reuse the first configuration.
     */
    private static AliMobileLoginHelper instance;
    private boolean checkRet;
    /**
     * Stays null if init throws before PhoneNumberAuthHelper.getInstance returns; getLoginToken
     * checks for that and does nothing.
     */
    private PhoneNumberAuthHelper mAlicomAuthHelper;
    /**
     * Rebuilt by initDynamicView on every page configuration, so each page registers a fresh view
     * rather than one already attached to an earlier page.
     */
    private ImageView logoImg;
    private Dialog mDialog;
    /**
     * Replaced on every getInstance call, so getLoginToken uses the most recent caller's context,
     * not necessarily the one init ran with.
     */
    private static Context mContext;
    /**
     * Also replaced on every getInstance call; the internal callbacks read it when a result
     * arrives and skip forwarding when it is null.
     */
    private static TokenResultListener sdkTokenResultListener; // 阿里sdk获取TOKEN回调

    /**
     * Read only by init, so only the sdkInfo passed on the first getInstance call takes effect;
     * later values are ignored.
     */
    private String mSdkInfo = ""; // 阿里sdk info参数配置
    private String mTerm1 = ""; // 自定义协议1
    private String mTerm2 = ""; // 自定义协议2

    /**
     * @param context   上下文
     * @param sdkInfo   阿里sdk info参数配置
     */
    private AliMobileLoginHelper(Context context, String sdkInfo) {
        // mSdkInfo must be set before init runs, because init returns early when it is empty.
        this.mSdkInfo = sdkInfo;
        PnLog.i_permission(TAG, "aliAuthSdkInfo: " + mSdkInfo);
        PnLayout.init(context);
        PnLog.d(TAG, "阿里一键登录version: 2.12.3");
        // Catching Error as well as Exception keeps a failure in init from escaping getInstance;
        // the instance is still created, possibly with mAlicomAuthHelper null or only partly set
        // up.
        try {
            init(context);
        } catch (Exception e) {
            PnLog.e(TAG, "初始化阿里一键登录失败");
            e.printStackTrace();
        } catch (Error e) {
            PnLog.e(TAG, "初始化阿里一键登录错误");
            e.printStackTrace();
        }
    }

    /**
     * 获取阿里sdk单例
     * @param context
     * @param sdkTokenResultListener
     * @param sdkInfo
     * @return instance
     */
    public static AliMobileLoginHelper getInstance(Context context, TokenResultListener sdkTokenResultListener,
            String sdkInfo) {
        // Callers must handle a null return here; no state is changed in this case.
        if (context == null) {
            PnLog.e(TAG, "context is null , getInstance fail!");
            return null;
        }
        // These two assignments happen before the existence check, so every call refreshes the
        // context and listener even when the singleton already exists.
        mContext = context;
        AliMobileLoginHelper.sdkTokenResultListener = sdkTokenResultListener;
        // Double-checked locking: the outer check skips the lock once created, and the inner check
        // stops two threads that both passed the outer check from each constructing one.
        if (instance == null) {
            synchronized (AliMobileLoginHelper.class) {
                if (instance == null) {
                    instance = new AliMobileLoginHelper(context, sdkInfo);
                }
            }
        }
        return instance;
    }

    /**
     * 调起一键授权页
     * @param screentOrientation      授权页横竖屏
     * @param term1                   自定义协议1
     * @param term2                   自定义协议2
     */
    public void getLoginToken(int screentOrientation, String term1, String term2) {
        PnLog.v(TAG, "**--getLoginToken()--**");
        // Guards against calling before a successful init; the SDK helper is assigned before the
        // sdkInfo check in init, so an empty sdkInfo still passes this check.
        if (mAlicomAuthHelper == null) {
            PnLog.e(TAG, "getLoginToken()>> mAlicomAuthHelper is null , not init() eturn!");
            return;
        }
        mTerm1 = term1;
        mTerm2 = term2;

        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value picks the landscape layout; any other
        // value, including other landscape variants, gets the portrait layout.
        if (screentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            configLoginTokenLandscape(mContext, screentOrientation);
        } else {
            configLoginTokenPort(mContext, screentOrientation);
        }

        PnLog.d(TAG, "请求登录token");
        // The page must be configured first, since the helper shows whatever UI and registered
        // views were set last; 5000 matches the timeout given to accelerateLoginPage in init.
        mAlicomAuthHelper.getLoginToken(mContext, 5000); // 调起授权页面
    }

    private void init(final Context context) {
        PnLog.d(TAG, "初始化阿里一键登录");
        // Single sink for every token result of the SDK helper, both from getLoginToken and from
        // checkEnvAvailable, so it has to tell page events apart from final outcomes by code.
        TokenResultListener mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                PnLog.d(TAG, "初始化阿里一键登录>>成功：" + ret);
                // An empty result is only logged and the caller is not told anything.
                if (TextUtils.isEmpty(ret)) {
                    PnLog.e(TAG, "初始化阿里一键登录>>ret is empty!");
                    return;
                }
                TokenRet tokenRet = null;
                try {
                    // Any parse failure leaves tokenRet null and is handled by the check below, so
                    // a malformed result is dropped rather than forwarded.
                    tokenRet = TokenRet.fromJson(ret);
                } catch (Exception e) {
                    PnLog.e(TAG, "初始化阿里一键登录>>tokenRet赋值失败！");
                    e.printStackTrace();
                }
                if (tokenRet == null) {
                    PnLog.e(TAG, "初始化阿里一键登录>>tokenRet is null ,return!");
                    return;
                }
                // Codes are compared as strings; "600000" carries the token, so the page is closed
                // and only the token string, not the whole JSON, goes to the caller.
                if ("600000".equals(tokenRet.getCode())) { // code等于600000返回token，获取token成功

                    PnLog.i_permission(TAG, "初始化阿里一键登录>>获取token: " + tokenRet.getToken());
                    // Closing the page before notifying the caller keeps the authorization page
                    // from staying on top of whatever the caller shows next.
                    mAlicomAuthHelper.quitLoginPage(); // 关闭页面
                    if (sdkTokenResultListener != null)
                        sdkTokenResultListener.onTokenSuccess(tokenRet.getToken());

                } else if ("600024".equals(tokenRet.getCode())) { // 支持终端验证，仅记录日志
                    // Treated as informational: neither the page nor the caller is touched.
                    PnLog.d(TAG, "初始化阿里一键登录>>支持终端验证");

                } else if ("600001".equals(tokenRet.getCode())) { // 唤起授权页成功
                } else {
                    // Every other code counts as a failure; the whole original JSON is forwarded
                    // so the caller can pass it to getErrorMsg for a message.
                    PnLog.d(TAG, "初始化阿里一键登录>>code: " + tokenRet.getCode()); // 其他code按失败处理
                    mAlicomAuthHelper.quitLoginPage(); // 关闭页面
                    if (sdkTokenResultListener != null)
                        sdkTokenResultListener.onTokenFailed(ret);
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                PnLog.e(TAG, "初始化阿里一键登录>>onTokenFailed:" + ret);
                // SDK-level failures are passed through unchanged and, unlike the non-success
                // codes above, do not close the page here.
                if (sdkTokenResultListener != null)
                    sdkTokenResultListener.onTokenFailed(ret);
            }
        };

        // The internal listener, not the caller's, is registered with the SDK, so every result
        // goes through the code mapping above before reaching the caller.
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener); // 创建SDK实例

        // 根据日志开关决定是否开启阿里sdk调试日志
        if (PnUtils.isPrivateTrackLog())
            mAlicomAuthHelper.getReporter().setLoggerEnable(true);
        else
            mAlicomAuthHelper.getReporter().setLoggerEnable(false);

        // Returning here skips environment checking, the click listener and page acceleration, but
        // leaves mAlicomAuthHelper non-null.
        if (TextUtils.isEmpty(mSdkInfo)) {
            PnLog.e(TAG, "初始化阿里一键登录>>mSdkInfo is empty , setAuthSDKInfo faild!");
            return;
        }
        mAlicomAuthHelper.setAuthSDKInfo(mSdkInfo); // 设置sdk info参数

        // Whatever this check reports comes back through mTokenResultListener, which is why the
        // support code there is only logged.
        mAlicomAuthHelper.checkEnvAvailable(2); // 检查认证环境
        mAlicomAuthHelper.setUIClickListener(new AuthUIControlClickListener() { // 设置授权页点击事件的回调
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Page clicks are only logged; nothing else reacts to them.
                PnLog.e(TAG, "初始化阿里一键登录>>OnUIControlClick:code=" + code + ", jsonObj=" + jsonObj);
            }
        });

        // 加速授权页面
        mAlicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                // Pre-fetch results are only logged; a failure here does not stop a later
                // getLoginToken.
                PnLog.d(TAG, "初始化阿里一键登录>>" + vendor + " 预取号成功！");
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                PnLog.d(TAG, "初始化阿里一键登录>>" + vendor + " 预取号失败！" + ret);

            }
        });
    }

    /**
     * 根据失败回调的json获取提示信息
     */
    public static String getErrorMsg(String tokenFailedJson) {
        // Default text returned for empty input, unparsable JSON, or JSON with neither a known
        // code nor a msg field.
        String msg = "取消一键登录";
        if (TextUtils.isEmpty(tokenFailedJson)) {
            PnLog.d(TAG, "tokenFailedJson is empty");
        } else {
            JSONObject jsonObject;
            // "-1" is not a case in the switch, so without a code field the message stays the JSON
            // msg value or the default; for example {"msg":"abc"} gives "abc".
            String code = "-1";
            try {
                // A JSONException here leaves msg at the default and code at "-1", so the default
                // text is returned.
                jsonObject = new JSONObject(tokenFailedJson);
                if (jsonObject == null) {
                    PnLog.w(TAG, "jsonObject is null");
                    return msg;
                }
                if (jsonObject.has("msg")) {
                    msg = jsonObject.getString("msg");
                }
                if (jsonObject.has("code")) {
                    // getString also accepts a numeric code and returns it as text, so
                    // {"code":600008} matches the "600008" case just like the quoted form.
                    code = jsonObject.getString("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strHead = "一键登录";

            // A known code overrides any msg from the JSON; for example
            // {"code":"600008","msg":"x"} returns "一键登录蜂窝网络未开启(600008)".
            switch (code) {
                case "700000":
                    msg = "点击返回，⽤户取消免密登录(700000)";
                    //				返回code
                    break;
                case "700001":
                    msg = "点击切换按钮，⽤户取消免密登录(700001)";
                    //				切换其他方式code
                    break;
                case "700002":
                    msg = strHead + "点击登录按钮";
                    //				点击登录
                    break;
                // These two codes yield an empty string, so callers should expect "" as a possible
                // result.
                case "700003":
                    msg = "";
                    break;
                case "700004":
                    msg = "";
                    break;
                case "700005":
                    msg = strHead + "点击协议";
                    //				点击协议
                    break;
                case "600000":
                    msg = "获取token成功";
                    //				拿取token成功
                    break;
                case "600001":
                    msg = "唤起授权页成功";
                    //				唤起授权页成功
                    break;
                case "600002":
                    msg = strHead + "唤起授权页失败(600002)";
                    //				唤起授权页失败
                    break;
                case "600004":
                    msg = strHead + "获取运营商配置信息失败(600004)";
                    //				获取运营商配置信息失败
                    break;
                case "600005":
                    msg = strHead + "手机终端不安全，切换登录方式(600005)";
                    //				手机终端不安全
                    break;
                case "600007":
                    msg = strHead + "未检测到sim卡(600007)";
                    //				未检测到sim卡
                    break;
                case "600008":
                    msg = strHead + "蜂窝网络未开启(600008)";
                    //				蜂窝网络未开启
                    break;
                case "600009":
                    msg = strHead + "无法判断运营商(600009)";
                    //				无法判断运营商
                    break;
                case "600010":
                    msg = strHead + "未知异常(600010)";
                    //				未知异常
                    break;
                case "600011":
                    msg = strHead + "获取token失败，切换登录方式(600011)";
                    //				获取token失败
                    break;
                case "600012":
                    msg = strHead + "预取号失败(600012)";
                    //				预取号失败
                    break;
                case "600013":
                    msg = strHead + "系统维护，功能不可⽤";
                    //				系统维护，功能不可用
                    break;
                case "600014":
                    msg = strHead + "运营商维护升级";
                    //				运营商维护升级
                    break;
                case "600015":
                    msg = strHead + "登录超时(600015)";
                    //				登录超时
                    break;
                case "600017":
                    msg = strHead + "初始失败(600017)";
                    //				初始失败
                    break;
                case "600021":
                    msg = strHead + "运营商已切换(600021)";
                    //				运营商已切换
                    break;
                case "600024":
                    msg = strHead + "支持终端认证(600024)";
                    //				支持终端认证
                    break;
                default:
                    break;
            }
        }
        return msg;
    }

    /**
     * 竖屏授权页配置
     *
     */
    private void configLoginTokenPort(Context context, int screentOrientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");

        // Must run first because it creates the logoImg registered just below.
        initDynamicView(context, screentOrientation);

        // Clearing both kinds of registered views before adding keeps repeated getLoginToken calls
        // from piling up custom views on the page.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();
        // The logo is registered under the "switch_acc_tv" key with root view id 0; its click only
        // logs.
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv",
                new AuthRegisterViewConfig.Builder().setView(logoImg).setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                                PnLog.d(TAG, "click logo image");
                            }
                        })
                        .build());

        /**
         * 注意事项：
         * 1、对于图片尽量使用jpg或者png格式，不要使用gif格式；可以使用assets目录下的图片，也可以使用drawable目录下的图片。
         * 2、为了避免图片在不同机型下出现拉伸或者不清晰的现象，建议尽量使用.9图做背景图。
         * 3、自定义控件的类型可以是view、imageview、button、textview等所有的类型。
         */
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意") // 隐私栏前面的文案
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)			// 设置状态栏背景色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)	//设置状态栏的显示和状态.要是通过setHideStatusBar来隐藏statusbar.这里的设置就不要在设置成隐藏了。不然返回页面的时候statusbar就不见了。
                .setLightColor(false)							// 状态栏字体是否变色，亮色，黑色
                .setNavHidden(true)							// 标题栏是否隐藏
                .setNavColor(Color.parseColor("#FC4F08"))							// 标题栏的背版颜色
                .setStatusBarHidden(false)			//状态栏是否隐藏，全屏显示，设置为true必须设置Activity的Theme为全屏
                .setAuthPageActIn("in_activity", "out_activity") // 登录页的弹入效果
                .setAuthPageActOut("in_activity", "out_activity") // 登录页的弹出效果
                .setSloganTextColor(Color.parseColor("#d2d2d2")) // 标语颜色
                .setLogBtnText("本机号码一键登录") // 登录按钮的文字
                .setLogBtnTextColor(Color.WHITE) 				// 登录按钮文字颜色
                .setLogBtnBackgroundPath("pn_phonenumber_submit")				// 登录按钮背景图片
                .setSwitchAccText("其他方式登录 >") // “切换其他方式”的文字
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(screentOrientation)
                .setSloganTextSize(12)
                .setNumFieldOffsetY(180)
                .setSloganOffsetY(220)
                .create());
    }

    /**
     * 横屏授权页配置
     *
     */
    private void configLoginTokenLandscape(Context context, int screentOrientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");

        // Same order as the portrait layout: the logo view is built before it is registered below.
        initDynamicView(context, screentOrientation);

        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv",
                new AuthRegisterViewConfig.Builder().setView(logoImg).setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                                PnLog.d(TAG, "click logo image");

                            }
                        })
                        .build());

        /**
         * 注意事项：
         * 1、对于图片尽量使用jpg或者png格式，不要使用gif格式；可以使用assets目录下的图片，也可以使用drawable目录下的图片。
         * 2、为了避免图片在不同机型下出现拉伸或者不清晰的现象，建议尽量使用.9图做背景图。
         * 3、自定义控件的类型可以是view、imageview、button、textview等所有的类型。
         */
        int phoneHeight = AppUtils.getPhoneHeightPixels(context);
        // The dialog height is taken as 60% of this value, truncated; for example 400 gives 240,
        // and the login button offset below becomes 240/2+50 = 170.
        int screenHeightDp = AppUtils.px2dp(context, phoneHeight);
        int dialogHeight = (int) (screenHeightDp * 0.6);
        int logBtnOffsetY = dialogHeight/2+50;

        // Unlike the portrait layout, this one hides the status bar, sets the number size,
        // computes the login button offset and width, and places the switch and privacy lines from
        // the bottom.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意") // 隐私栏前面的文案
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)			// 设置状态栏背景色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)	//设置状态栏的显示和状态.要是通过setHideStatusBar来隐藏statusbar.这里的设置就不要在设置成隐藏了。不然返回页面的时候statusbar就不见了。
                .setLightColor(false)							// 状态栏字体是否变色，亮色，黑色
                .setNavHidden(true)							// 标题栏是否隐藏
                .setNavColor(Color.parseColor("#FC4F08"))							// 标题栏的背版颜色
                .setStatusBarHidden(true)			//状态栏是否隐藏，全屏显示，设置为true必须设置Activity的Theme为全屏
                .setAuthPageActIn("in_activity", "out_activity") // 登录页的弹入效果
                .setAuthPageActOut("in_activity", "out_activity") // 登录页的弹出效果
                .setSloganTextColor(Color.parseColor("#d2d2d2")) // 标语颜色
                .setNumberSize(25)
                .setLogBtnText("本机号码一键登录") // 登录按钮的文字
                .setLogBtnTextColor(Color.WHITE) 				// 登录按钮文字颜色
                .setLogBtnBackgroundPath("pn_phonenumber_submit")				// 登录按钮背景图片
                .setLogBtnOffsetY(logBtnOffsetY)
                .setLogBtnWidth(AppUtils.px2dp(context, 932.0F))
                .setSwitchAccText("其他方式登录 >") // “切换其他方式”的文字
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(screentOrientation)
                .setSloganTextSize(12)
                .setNumFieldOffsetY(100)
                .setSloganOffsetY(140)
                .setSwitchOffsetY_B(AppUtils.px2dp(context, 125.0F))
                .setPrivacyOffsetY_B(AppUtils.px2dp(context, 35.0F))
                .create());
    }

    /**
     * 初始化数字之下的view
     *
     * @param context
     * @param screentOrientation 横竖屏
     */
    private void initDynamicView(Context context, int screentOrientation) {
        // logo
        logoImg = new ImageView(context);
        // The logo is a square whose side is AppUtils.dp2px of 82.
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dp2px(context, 82.0F), AppUtils.dp2px(context, 82.0F));
        // Centered horizontally; only the top margin changes with orientation.
        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int topMargin;
        // As in getLoginToken, only exact SCREEN_ORIENTATION_LANDSCAPE gets the small top margin;
        // all other values get the larger portrait margin.
        if (screentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            topMargin = AppUtils.px2dp(context, 5.0F);
        }else{
            topMargin = AppUtils.px2dp(context, 315.0F);
        }
        logoLayoutParams.topMargin = topMargin;
        // getAppIcon may return null, in which case the ImageView shows no image.
        logoImg.setImageDrawable(getAppIcon(context));
        logoImg.setLayoutParams(logoLayoutParams);

    }

    private void showLoadingDialog(Context context, String tips){
        // Creates and shows a loading dialog with fixed text and keeps it in mDialog so it can be
        // dismissed later.
        mDialog = CustomProgressDialog.createLoadingDialog(context, "加载中");
        mDialog.show();
    }

    /**
     * 获取app图标
     *
     * @param activity
     * @return
     */
    private Drawable getAppIcon(Context activity) {
        Drawable drawable = null;
        try {
            String packname = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            // Flag 0 requests no extra metadata; only the icon is needed.
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            drawable = info.loadIcon(pm);
        } catch (Exception e) {
            // Any lookup failure, such as the package not being found, is swallowed and null is
            // returned.
            e.printStackTrace();
        }
        return drawable;
    }
}
