/*
 * Bridges the game-facing SDK interface to the PnSDK third-party library, while the shared BaseSDK
 * and InterfaceImpl singletons do the platform-side work. Initialization runs in a fixed order:
 * init stores the params and parses the EXTEND JSON, preInit fetches remote configs, and only
 * after that succeeds does initThirdSDK start PnSDK. Sign-in and payment results do not come back
 * as return values. PnSDK announces them as broadcasts, and the receiver registered in onCreate
 * turns them into a platform login or a PAY_SUCCESS or PAY_FAIL callback. State shared across
 * calls lives on the single instance: the parsed init JSON, the init language, and the nonce and
 * extra map used when PnSDK itself asks for a purchase.
 */
package com.velvibex.thridparty.pnsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.IBaseMicaSDK;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.thridparty.repository.http.ApiMethodPlat;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.thridparty.sdk.BaseSDK;
import com.velvibex.baselib.thridparty.sdk.InterfaceImpl;
import com.velvibex.baselib.thridparty.sdk.InterfaceImplHelper;
import com.velvibex.baselib.thridparty.sdk.utils.CallbackDataCreateU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.pn.sdk.PnSDK;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicaSDKHelper implements IBaseMicaSDK {

    /**
     * Static handler on the main looper. Results arriving in broadcast receivers or PnSDK
     * listeners are posted through it, so game callbacks and PnSDK payment calls run on the UI
     * thread. accountSwitch also uses it to order logout before the delayed sign-in.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first getInstance
     * call, without explicit locking.
     */
    private static class SingleHolder {
        private static final MicaSDKHelper INSTANCE = new MicaSDKHelper();
    }

    public static MicaSDKHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private MicaSDKHelper() {

    }

    private MsgDialog msgDialog;

    /**
     * Creates the dialog lazily with the first context passed in; later calls return that same
     * dialog whatever context they pass.
     */
    public MsgDialog getMsgDialog(Context pContext) {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(pContext);
        }
        return msgDialog;
    }

    protected boolean isThirdInitSuccess = true; //标识与第三方初始化回调结果是成功还是失败
    /**
     * Parsed EXTEND init parameter, set by init and read later by initThirdSDK, which needs its
     * appID, appKey and channel keys.
     */
    protected JsonObject thirdInitParamsJb = null;

    @Override
    public void init(Activity activity, final ArrayMap<MTSInitParamKey, String> params, MTSCallback callback) {
        // Params go to BaseSDK before any validation, so they are stored even when the checks
        // below return early.
        BaseSDK.getInstance().setInitParams(activity, params, getPlatApi(), callback);
        String extend = params.get(MTSInitParamKey.EXTEND);
        // Without a valid EXTEND JSON object the method returns before the config fetch, so PnSDK
        // is never started and this method sends no init callback.
        if (StringU.isNullOrEmpty(extend)) {
            LogU.e("初始化调用错误，第三方SDK初始化参数未传递！");
            return;
        } else {
            thirdInitParamsJb = InterfaceImplHelper.GSON.fromJson(extend, JsonObject.class);
            if (thirdInitParamsJb == null || thirdInitParamsJb.isJsonNull() || !thirdInitParamsJb.isJsonObject()) {
                LogU.e("初始化调用错误，第三方SDK初始化参数应为JsonObject结构！");
                return;
            }
        }
        // Init also stops here when InterfaceImpl reports the game activity check as failed.
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        // If no LANGUAGE_TYPE is passed, the previous value is kept (initially empty), and that is
        // what startWithAppID later receives.
        if (params != null && params.get(MTSInitParamKey.LANGUAGE_TYPE) != null) {
            languageTypeFromInit = params.get(MTSInitParamKey.LANGUAGE_TYPE);
        }
        // The language is applied before preInit, so BaseSDK and PnSDK already have it when PnSDK
        // is started.
        changeSDKLanguage(languageTypeFromInit);
        preInit(activity, false);
    }

    private ApiMethodPlat getPlatApi() {
        // Endpoint set handed to BaseSDK: the configs, login and create-order entries from
        // ApiMethodPnsdk.
        return new ApiMethodPlat(ApiMethodPnsdk.CONFIGS, ApiMethodPnsdk.LOGIN, ApiMethodPnsdk.CREATE_ORDER);
    }

    String languageTypeFromInit = "";

    /**
     * Fetches the init configs. Success starts PnSDK. Either failure kind shows a retry dialog,
     * with a message chosen by cause: general init failure or a prompt to check the network.
     */
    private void preInit(final Activity gameActivity, final boolean showLoadingBar) {

        InterfaceImplHelper.getInstance().getInitConfigs(gameActivity,showLoadingBar,new InterfaceImplHelper.OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                initThirdSDK(false);
            }

            @Override
            public void onGetFailed() {
                onGetInitConfigsFailed(gameActivity,gameActivity.getString(com.velvibex.baselib.thridparty.R.string.mts_sdk_init_fail));
            }

            @Override
            public void onNoNetFailed() {
                onGetInitConfigsFailed(gameActivity, gameActivity.getString(com.velvibex.baselib.thridparty.R.string.mts_need_check_net_setting));
            }
        });
    }

    /**
     * The dialog's retry calls preInit with showLoadingBar true, so retries show a loading bar and
     * the first attempt does not. INIT_FAIL is sent to the game at once, not after the user gives
     * up, so the game can get it once per failed attempt.
     */
    private void onGetInitConfigsFailed(final Activity gameActivity,String msg) {
            InterfaceImplHelper.getInstance().showInitFailBtnDialog(InterfaceImpl.getInstance().getGameActivity(), msg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                @Override
                public void onBtnClick() {
                    preInit(gameActivity, true);
                }
            });
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));

    }

    protected void initThirdSDK(boolean jumpCheckUpdate) {
        if (thirdInitParamsJb == null || thirdInitParamsJb.isJsonNull() || !thirdInitParamsJb.isJsonObject()) {
            LogU.e("初始化调用错误，第三方SDK初始化参数应为JsonObject结构！");
        } else {
            // Precondition: thirdInitParamsJb holds string values under appID, appKey and channel.
            // Gson's get returns null for a missing key, so getAsString would then throw.
            // PnSDK.startWithAppID runs before BaseSDK.initWithNoPrivacyProtocol.
            String app_id = thirdInitParamsJb.get("appID").getAsString();
            String app_key = thirdInitParamsJb.get("appKey").getAsString();
            String hwChannel = thirdInitParamsJb.get("channel").getAsString();
            PnSDK.startWithAppID(InterfaceImpl.getInstance().getGameActivity(), app_id, app_key, hwChannel, languageTypeFromInit);
            BaseSDK.getInstance().initWithNoPrivacyProtocol();
        }

    }

    @Override
    public void userAgreement() {
        BaseSDK.getInstance().userAgreement();
    }

    @Override
    public void login() {
        thirdLogin();
    }

    /**
     * Only starts PnSDK sign-in. The account arrives later as a PnSDKPassportNotification
     * broadcast, which MyBroadcastReceiver handles.
     */
    private void thirdLogin() {
        PnSDK.signIn(InterfaceImpl.getInstance().getGameActivity());
    }

    /**
     * Sends the PnSDK uid and jwt to BaseSDK as a JSON object with keys jwt and uid, and passes
     * uid again as the account id.
     */
    private void platLogin(String uid, String jwt) {
        JsonObject jb = new JsonObject();
        jb.addProperty("jwt", jwt);
        jb.addProperty("uid", uid);
        BaseSDK.getInstance().login(jb, uid);
    }

    @Override
    public void accountSwitch() {
        // Both runnables go to the same main-thread queue, so logout runs first and sign-in
        // follows at least 500 ms later; sign-in never starts before logout has run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
        mainHandler.postDelayed(() -> {
            thirdLogin();
        }, 500);

    }

    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> params) {
        // An empty map returns here. Otherwise all five values below must be non-empty, or the
        // order is dropped with only a log line and no PAY_FAIL callback.
        if (params == null || params.isEmpty()) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        String productID = params.get(MTSPayParamKey.PRODUCT_ID);
        // The server id comes from the init config held in ConfigsHelper, not from the pay params.
        String serverId = ConfigsHelper.getInstance().getHaowanServerId(); //这里请使用的是用初始化接口返回的自己的server 配置
        String nonce = params.get(MTSPayParamKey.EXTRA);
        String gameUserID = params.get(MTSPayParamKey.GAME_USER_ID);
        String gameRoleLevel = params.get(MTSPayParamKey.GAME_USER_ROLE_LEVEL);
        if (StringU.isNullOrEmpty(productID) || StringU.isNullOrEmpty(serverId) ||
                StringU.isNullOrEmpty(nonce) || StringU.isNullOrEmpty(gameUserID) ||
                StringU.isNullOrEmpty(gameRoleLevel)) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        // Role id and level go to PnSDK as the extra map under the keys roleid and level. The
        // outcome comes back as a PnSDKPaymentNotification broadcast.
        Map<String, String> ext = new HashMap();
        ext.put("roleid", gameUserID);
        ext.put("level", gameRoleLevel);
        PnSDK.payWithProductID(InterfaceImpl.getInstance().getGameActivity(), productID, serverId, nonce, ext);
    }

    @Override
    public void logout() {
        PnSDK.signOut(InterfaceImpl.getInstance().getGameActivity());
    }

    @Override
    public void track(String eventName, ArrayMap<String, String> gameExtra) {
        thirdTack(eventName, gameExtra);
    }

    private void thirdTack(String eventName, ArrayMap<String, String> gameExtra) {
        // The event is sent only when the game activity is valid and the name is non-empty;
        // otherwise it is dropped without a log.
        if (InterfaceImpl.getInstance().isGameActivityValid()) {
            if (!StringU.isNullOrEmpty(eventName)) {
                PnSDK.evtTrack(InterfaceImpl.getInstance().getGameActivity(), eventName);
            }
        }
    }

    @Override
    public void exitGame() {

    }

    @Override
    public void realNameAuth() {

    }

    @Override
    public void userCenter() {

    }

    @Override
    public void appAttachBaseContext(Context baseContext) {
        BaseSDK.getInstance().appAttachBaseContext(baseContext);
    }

    @Override
    public void appOnCreate(Context context) {
        // A null context returns before BaseSDK sees it.
        if (context == null) return;
        BaseSDK.getInstance().appOnCreate(context);
    }

    @Override
    public void onCreate(Activity activity) {
        BaseSDK.getInstance().onCreate(activity);
        // The receiver is registered here, in the activity's onCreate; sign-in and payment results
        // reach the game only through it.
        registerHaoWanBroadcastReceiver(activity);
    }

    @Override
    public void onStart() {
        BaseSDK.getInstance().onStart();
    }

    @Override
    public void onResume() {
        BaseSDK.getInstance().onResume();
    }

    @Override
    public void onRestart() {
        BaseSDK.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        BaseSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        BaseSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters through InterfaceImpl's game activity and expects the receiver registered in
        // onCreate to still be registered there.
        InterfaceImpl.getInstance().getGameActivity().unregisterReceiver(myBroadcastReceiver);
        BaseSDK.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        // BaseSDK and PnSDK both receive each activity result.
        PnSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BaseSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isInMultiWindowMode) {
        BaseSDK.getInstance().onWindowFocusChanged(hasFocus, isInMultiWindowMode);
    }

    @Override
    public void openLogcat() {
        BaseSDK.getInstance().openLogcat();
    }

    @Override
    public void requestPermissions(String[] permissions, boolean finishWhileGoSetting) {
        BaseSDK.getInstance().requestPermissions(permissions, finishWhileGoSetting);
    }

    @Override
    public void getGameResUrls(String version) {
        BaseSDK.getInstance().getGameResUrls(version);
    }

    @Override
    public void getCollectRes(String version) {
        BaseSDK.getInstance().getCollectRes(version);
    }

    /**
     * Created in registerHaoWanBroadcastReceiver and unregistered in onDestroy.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    private void registerHaoWanBroadcastReceiver(Activity activity) {
        LogCatU.i("registerHaoWanBroadcastReceiver");
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // These three action names are the only ones onReceive handles.
        filter.addAction("PnSDKPassportNotification");
        filter.addAction("PnSDKRequestPaymentNotification");
        filter.addAction("PnSDKPaymentNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(myBroadcastReceiver, filter);
        }
    }

    /**
     * Routes PnSDK broadcasts by action. Account changes lead to a platform login or logout,
     * payment results to game callbacks, and purchase requests to a new PnSDK payment.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                LogCatU.i("游戏接收到广播：PnSDKPassportNotification");
                Map<String, Object> acct_info = PnSDK.getAccountInfo();
                // Null account info means no PnSDK account is signed in, so the platform side is
                // logged out instead of logged in.
                if (acct_info == null) {
                    LogCatU.i("游戏接收到PnSDKPassportNotification广播，账户没登录不向下执行代码(调用一下sdk内部的登出)");
                    BaseSDK.getInstance().logout();
                } else {
                    // Only uid and jwt reach platLogin.
                    String uid = (String) acct_info.get("uid");
                    String jwt = (String) acct_info.get("jwt");
                    String idmd5 = (String) acct_info.get("idmd5");
                    int age = (Integer) acct_info.get("age");
                    String aa_status = (String) acct_info.get("aa-status");
                    int is_guest_int = (int) acct_info.get("guest");
                    LogCatU.i("hw sdk login succ, to call plat login");
                    Log.d(TAG, "PnAccountInfo ,uid: " + uid);

                    platLogin(uid, jwt);
                }
            } else if (TextUtils.equals(action, "PnSDKPaymentNotification")) {
                LogCatU.i("游戏接收到广播：PnSDKPaymentNotification");
                String productid = intent.getStringExtra("productid");
                String nonce = intent.getStringExtra("nonce");
                final String orderid = intent.getStringExtra("orderid");
                String transactionid = intent.getStringExtra("transactionid");

                // Success is decided only by transactionid: empty or null gives PAY_FAIL, anything
                // else gives PAY_SUCCESS, and both carry the broadcast's orderid. For example, an
                // intent with orderid A1 and no transactionid yields PAY_FAIL for A1.
                if (TextUtils.isEmpty(transactionid)) {
                    LogCatU.i("游戏广播接收，充值失败(或用户取消)，transactionid is empty!（不可以此为依据或强依赖）");
                    // Posted so that the game callback runs on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_FAIL, CallbackDataCreateU.payOrderIdData(orderid));
                        }
                    });
                } else {
                    LogCatU.i("游戏广播接收，充值成功（不可以此为依据或强依赖）");
                    Log.d(TAG, "游戏广播接收，充值成功 productid = " + productid);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_SUCCESS, CallbackDataCreateU.payOrderIdData(orderid));
                        }
                    });
                }
            } else if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
                LogCatU.i("游戏接收到广播：PnSDKRequestPaymentNotification");
                // Here PnSDK asks the game to start a purchase itself. The nonce and extra map
                // come from setPayBasicInfo; until that is called, the nonce is empty and the
                // extra map is null.
                final String productid = intent.getStringExtra("productid");
                final String srvid = ConfigsHelper.getInstance().getHaowanServerId(); //别写死这里请使用的是用初始化接口返回的自己的server 配置
                final String nonce = gameNonce;
                LogCatU.i("(ACTION_REQUEST_PAYMENT)需要发起产品项购买");
                Log.d(TAG, "需要发起购买的产品项ID: " + productid);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Activity validity is checked when the runnable runs, not when the
                        // broadcast arrives.
                        if (InterfaceImpl.getInstance().isGameActivityValid()) {
                            PnSDK.payWithProductID(InterfaceImpl.getInstance().getGameActivity(), productid, srvid, nonce, gameExtra);
                        }
                    }
                });

            }
        }
    }


    /**
     * The server id sent is the one from ConfigsHelper; roleName, gameVersion and extraMap pass
     * through unchanged.
     */
    public void bugReport(final Activity activity, String serverId, String roleName, final String gameVersion, ArrayMap<String, String> extraMap) {

        PnSDK.bugReport(activity, ConfigsHelper.getInstance().getHaowanServerId(), roleName, gameVersion, extraMap);

    }

    /**
     * Overload of the empty userCenter(); this one opens PnSDK's user center with the
     * ConfigsHelper server id.
     */
    public void userCenter(final Activity activity, String serverId, String roleName, final String gameVersion, ArrayMap<String, String> extraMap) {

        PnSDK.userCenter(activity, ConfigsHelper.getInstance().getHaowanServerId(), roleName, gameVersion, extraMap);

    }

    /**
     * Like bugReport, it sends the ConfigsHelper server id along with the given role name, version
     * and extra map.
     */
    public void appReview(final Activity activity, String serverId, String roleName, final String gameVersion, ArrayMap<String, String> extraMap) {

        PnSDK.appReview(activity, ConfigsHelper.getInstance().getHaowanServerId(), roleName, gameVersion, extraMap);

    }

    /**
     * The result reaches the callback on the main thread. It is an empty string when PnSDK returns
     * null or no details; otherwise it is a Gson JSON array of Product, one entry per detail.
     */
    public void queryWithProducts(List<String> productIds, final OnQueryWithProductsCallback onQueryWithProductsCallback) {

        PnSDK.queryWithProducts(InterfaceImpl.getInstance().getGameActivity(), productIds, new IProductDetailsResponseListener() {
            @Override
            public void onPnProductDetailsResponse(List<ProductDetails> productDetailsList) {
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    LogU.d("PnSDK.queryWithProducts result: productDetailsList = null or isEmpty");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onQueryWithProductsCallback.onQueryWithProducts("");
                        }
                    });
                    return;
                }
                List<Product> products = new ArrayList<>();

                for (ProductDetails pd : productDetailsList) {
                    String productSku = pd.getProductId();//商品SKU
                    String displayPrice = pd.getDisplayPrice();//商品本地化货币显示价格
                    String currencyCode = pd.getPriceCurrencyCode();//货币代码
                    // Currency.getInstance throws IllegalArgumentException for a code that is not
                    // ISO 4217, which would end the loop before any callback.
                    String symbol = Currency.getInstance(currencyCode).getSymbol();//货币符号
                    // Converts micros to units with two decimals, rounding half up: 4990000 gives
                    // 4.99, and 1235000 (1.235) gives 1.24.
                    BigDecimal micro = new BigDecimal(pd.getPriceAmountMicros());
                    BigDecimal divisor = new BigDecimal("1000000");
                    BigDecimal price = micro.divide(divisor, 2, RoundingMode.HALF_UP);

                    Product product = new Product(currencyCode, symbol, displayPrice, productSku, price.toString());

                    products.add(product);
                }
                // The products keep PnSDK's list order.
                String productsStr = new Gson().toJson(products);
                LogU.d("PnSDK.queryWithProducts result: products = " + productsStr);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryWithProductsCallback.onQueryWithProducts(productsStr);
                    }
                });
            }
        });

    }
    /**
     * Nonce and pass-through extra map, used only when PnSDK broadcasts a purchase request;
     * written by setPayBasicInfo.
     */
    String gameNonce = "";
    ArrayMap<String, String> gameExtra = null;//透传

    /**
     * Stores only the nonce and the extra map; the server id for such purchases is read from
     * ConfigsHelper when the request arrives. The map is kept by reference, so later changes by
     * the caller show up in the next request.
     */
    public void setPayBasicInfo(final String serverId, final String gameNonce, final ArrayMap<String, String> gameExtra) {
        this.gameNonce = gameNonce;
        this.gameExtra = gameExtra;
    }

    /**
     * Switches both BaseSDK and PnSDK; init calls this before PnSDK is started.
     */
    public void changeSDKLanguage(String languageType) {
        BaseSDK.getInstance().changeSDKLanguage(languageType);
        //以下为三方SDK的语言切换要自己接入的部分
        PnSDK.setLanguage(languageType);
    }

    public void changeSDKServer(String gameVersion,ArrayMap<MTSInitParamKey, String> params) {
        BaseSDK.getInstance().changeSDKServer(gameVersion,params);
    }


}
