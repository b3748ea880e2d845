/*
 * Runs the SDK's network and UI steps for the game, which reaches them through InterfaceImpl's
 * singleton. It fetches remote configs and stores them in ConfigsHelper, runs login and turns each
 * server outcome into a dialog plus a callback event, and forwards runtime permission requests. It
 * also builds the game resource URL map and fetches collect-resource data, which can switch the
 * SDK base URLs to audit servers and refetch configs. Every result reaches the game through
 * InterfaceImpl's SDK callback onBack. Shared state is the cached retry dialog, the loading flag,
 * the last third-party account from startLogin (later added to resource URLs) and the permission
 * helper. getGameResUrls only succeeds after getInitConfigs has marked init successful.
 */
package com.velvibex.baselib.thridparty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.thridparty.R;
import com.velvibex.baselib.thridparty.repository.bean.User;
import com.velvibex.baselib.thridparty.repository.http.ApiClient;
import com.velvibex.baselib.thridparty.repository.http.Response;
import com.velvibex.baselib.thridparty.repository.http.ResponseCode;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.thridparty.repository.sharedpf.UserHelper;
import com.velvibex.baselib.thridparty.sdk.utils.CallbackDataCreateU;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * interfaceImpl 的辅助类
 */
public class InterfaceImplHelper {
    /**
     * One Gson instance, used to parse every response into a Response wrapper and to turn
     * permission arrays into JSON strings.
     */
    public static final Gson GSON = new Gson();

    /**
     * Cached retry dialog. Both showInitFailBtnDialog overloads reuse it while its owner activity
     * is the same object as the context passed in, and overwrite its text on each call.
     */
    private OneBtnNoticeSmallBtnDialog initFailDialog;

    /**
     * Runs once, when the holder class creates INSTANCE. permissionRequest has no initializer, so
     * it is null here and the helper is always created.
     */
    private InterfaceImplHelper() {
        if (permissionRequest == null) {
            permissionRequest = new AndroidPermissionRequest();
        }
    }

    /**
     * Holder idiom: INSTANCE is built when SingleHolder is first loaded, which happens on the
     * first getInstance call, and JVM class initialization makes sure only one instance is ever
     * built.
     */
    private static class SingleHolder {
        private final static InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public static InterfaceImplHelper getInstance() {
        return InterfaceImplHelper.SingleHolder.INSTANCE;
    }

    /**
     * Shows the retry dialog with caller-supplied text. It builds a new dialog when none exists or
     * when the cached one's owner is not this context (compared by reference), so a recreated
     * activity gets a dialog bound to itself. The button label is always the retry string, and
     * dialogClick decides what a tap does.
     */
    public void showInitFailBtnDialog(Context activity, String content, OneBtnNoticeSmallBtnDialog.OnDialogClick dialogClick) {
        if (initFailDialog == null || initFailDialog.getOwnerActivity() != activity) { //activity重建后需用新的activity创建
            initFailDialog = new OneBtnNoticeSmallBtnDialog(activity, R.style.CommonTransHalfDialog);
        }
        initFailDialog.setBtnText(activity.getString(R.string.mts_retry_it));
        initFailDialog.setContent(content);
        initFailDialog.show(dialogClick);
    }

    /**
     * Same as the overload above, but the content is always the SDK init-fail string taken from
     * the given context's resources.
     */
    public void showInitFailBtnDialog(Context activity, OneBtnNoticeSmallBtnDialog.OnDialogClick dialogClick) {
        if (initFailDialog == null || initFailDialog.getOwnerActivity() != activity) { //activity重建后需用新的activity创建
            initFailDialog = new OneBtnNoticeSmallBtnDialog(activity, R.style.CommonTransHalfDialog);
        }
        initFailDialog.setBtnText(activity.getString(R.string.mts_retry_it));
        initFailDialog.setContent(activity.getString(R.string.mts_sdk_init_fail));
        initFailDialog.show(dialogClick);
    }

    /**
     * Returns without effect if the activity is no longer valid. Otherwise it shows the init-fail
     * dialog on the UI thread, so callers on network or background threads can use it. Each tap
     * restarts init through InterfaceImpl.initWithNoPrivacyProtocol, and the dialog stays reusable
     * for further failures.
     */
    public void showInitFailMsgDialogAndRetryPlatInit(Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {return;}

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitFailBtnDialog(activity, activity.getString(R.string.mts_sdk_init_fail), new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        InterfaceImpl.getInstance().initWithNoPrivacyProtocol();
                    }
                });
            }
        });
    }

    /**
     * Factory for the short toast-like dialogs used in this class, all sharing the
     * CommonTransHalfDialog style.
     */
    public MsgDialog newMsgDialog(Context activity) {
        return new MsgDialog(activity, R.style.CommonTransHalfDialog);
    }

    /**
     * Factory for a loading dialog in the same style. Each request makes its own instance, so
     * dismissing one never touches another.
     */
    public LoadingDialog newLoadingDialog(Context activity) {
        return new LoadingDialog(activity, R.style.CommonTransHalfDialog);
    }

    /**
     * Shared between getInitConfigs' delayed show task and its response callbacks, and whichever
     * runs first clears it. For example, with isRetry false and a reply at 800 ms, the callback
     * clears the flag and the 1500 ms task shows nothing. With a reply at 2000 ms, the dialog
     * appears at 1500 ms and is dismissed by the callback. Being a singleton field, overlapping
     * calls share it.
     */
    private boolean isLoadingStillNeed = true;

    /**
     * Checks network, game name and a numeric channel id, then requests the remote config list.
     * Success needs a JSON body, a successful Response and a non-empty JSON array as data. The
     * array is then stored, init is marked successful and onGetSuccess is called. Failures after
     * the request mark init unsuccessful and call onGetFailed. The three pre-request checks call
     * the listener but leave the init flag as it was.
     */
    public void getInitConfigs(Activity activity, boolean isRetry, OnGetInitConfigsListener onGetInitConfigsListener) {
        if (!ActivityU.isActivityValid(activity)) {return;}

        // Everything runs on the UI thread, so the listener is called and the dialogs are created
        // on the main thread even when the caller is not.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetU.isNetOK(activity)) {
                    onGetInitConfigsListener.onNoNetFailed();
                    return;
                }
                // Both init params are read from InterfaceImpl's map on each call, so changes made
                // there between attempts take effect on the next retry.
                String gameNameStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_NAME);
                if (StringU.isNullOrEmpty(gameNameStr)) {
                    onGetInitConfigsListener.onGetFailed();
                    LogU.e("init param gameName is necessary!!! now it is : null");
                    return;
                }

                String channelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
                // Besides null, any value that StringU.checkStrIsNum rejects (for example "abc")
                // stops the request before anything is sent.
                if (channelIdStr == null || !StringU.checkStrIsNum(channelIdStr)) {
                    onGetInitConfigsListener.onGetFailed();
                    LogU.e("init param game_channel_id must be a number!!! now it is : " + channelIdStr);
                    return;
                }
                int channelId = Integer.parseInt(channelIdStr);

                final LoadingDialog loadingDialog = newLoadingDialog(activity);
                isLoadingStillNeed = true;
                // A retry shows the loading dialog at once (0 ms delay). A first attempt waits
                // 1500 ms, so fast replies never flash it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        loadingDialog.show();
                        isLoadingStillNeed = false;
                    }
                }, isRetry ? 0 : 1500);

                ApiClient.getInstance().configs(activity, gameNameStr, channelId, new OnResponse.OnResponseString(activity) {
                    @Override
                    public void onFailure(int errCode, String err) {
                        isLoadingStillNeed = false;
                        // When the activity has become invalid, the callback returns without
                        // dismissing, notifying the listener or changing the init flag.
                        if (!ActivityU.isActivityValid(wrActivity)) {return;}

                        loadingDialog.dismiss();
                        InterfaceImpl.getInstance().setInitSuccess(false);
                        onGetInitConfigsListener.onGetFailed();
                        LogU.e("init get SDK configs request, fail:\ne:%s", err);
                    }

                    @Override
                    public void onResponse(String response) {
                        isLoadingStillNeed = false;
                        if (!ActivityU.isActivityValid(wrActivity)) {return;}
                        loadingDialog.dismiss();

                        if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                            InterfaceImpl.getInstance().setInitSuccess(false);
                            onGetInitConfigsListener.onGetFailed();
                            LogU.e("init get SDK configs request fail, data is null");
                        } else {
                            try {
                                // Parsed first with a JsonElement payload so the data's shape can
                                // be checked before it is used.
                                Response res = GSON.fromJson(response, new TypeToken<Response<JsonElement>>(){}.getType());
                                if (res == null) {
                                    InterfaceImpl.getInstance().setInitSuccess(false);
                                    onGetInitConfigsListener.onGetFailed();
                                    LogU.e("init get SDK configs request fail, data is null");
                                    return;
                                }

                                if (!res.isSuccess()) {
                                    InterfaceImpl.getInstance().setInitSuccess(false);
                                    onGetInitConfigsListener.onGetFailed();
                                    LogU.e("init get SDK configs request, fail:\ncode:%s\nmsg:%s", res.getCode(), res.getMsg());
                                    return;
                                }

                                // Data must be a JSON array. An object or primitive here counts as
                                // a failure even when the server reported success.
                                boolean isJsonArray = StringU.isJsonArray((JsonElement) res.getData());
                                if (!isJsonArray) {
                                    InterfaceImpl.getInstance().setInitSuccess(false);
                                    onGetInitConfigsListener.onGetFailed();
                                    LogU.e("init get SDK configs request fail, data is null");
                                    return;
                                }

                                JsonArray configsArray = ((JsonElement) res.getData()).getAsJsonArray();
                                // An empty array is also a failure, so init only succeeds when at
                                // least one config entry arrived.
                                if (configsArray == null || configsArray.isJsonNull() || configsArray.size() == 0) {
                                    InterfaceImpl.getInstance().setInitSuccess(false);
                                    onGetInitConfigsListener.onGetFailed();
                                    LogU.e("init get SDK configs request, data is null");
                                    return;
                                }

                                // The configs are stored before the init flag is set, so
                                // isInitSuccess being true implies ConfigsHelper already holds
                                // this response's values.
                                analysisAndSaveConfigsJson(configsArray);
                                // Only retries get the 3-second success toast. A first attempt
                                // succeeds silently.
                                if (isRetry) {
                                    newMsgDialog(wrActivity.get())
                                            .setDurationMillis(3000)
                                            .show(wrActivity.get().getString(R.string.mts_sdk_init_success));
                                }
                                InterfaceImpl.getInstance().setInitSuccess(true);
                                // Both URL arguments are always empty strings here, and every
                                // listener in this class ignores them.
                                onGetInitConfigsListener.onGetSuccess("", "");
                            } catch (Exception e) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request fail, json analysis is fail");
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Scans the config list for objects with a "k" key. For example,
     * [{"k":"game_resource","v":[{...}]},{"k":"haowan_server_id","v":"12"}] yields that inner
     * array and "12". Non-object elements are skipped, and a later duplicate key overwrites an
     * earlier one. Missing entries leave an empty array and "" to be stored. A game_resource value
     * that is not an array leaves the array unchanged.
     */
    private void analysisAndSaveConfigsJson(JsonArray data) {
        JsonArray gameResArr = new JsonArray();
        String haoWanServerId = "";
        for (JsonElement ele : data) {
            if (!ele.isJsonObject() || ele.isJsonNull()) {continue;}

            JsonObject eleJO = ele.getAsJsonObject();
            if (eleJO.has("k") && eleJO.get("k").getAsString().equals("game_resource")) {
                JsonElement temp = eleJO.get("v");
                if (StringU.isJsonArray(temp)) { gameResArr = temp.getAsJsonArray(); }
            } else if (eleJO.has("k") && eleJO.get("k").getAsString().equals("haowan_server_id")) {
                // getAsString throws if "v" is absent or not a primitive; the exception reaches
                // getInitConfigs' catch, which treats it as a config failure.
                haoWanServerId = eleJO.get("v").getAsString();
            }

        }

        // Always called, even with defaults, so stale values from an earlier init are replaced on
        // every successful fetch.
        ConfigsHelper.getInstance().initRemoteConfigs(gameResArr, haoWanServerId);
    }

    /**
     * Receives the outcome of getInitConfigs: at most one method per call, and none when the
     * activity is invalid before the request starts or when its reply comes back.
     */
    public interface OnGetInitConfigsListener {
        void onGetSuccess(String gameResInitUrl, String conResInitUrl);
        void onGetFailed();
        void onNoNetFailed();
    }

    /**
     * Records the third-party account before anything else, so gameResUrlsSuffixParams uses it
     * even when this login fails. Without network it fires LOGIN_FAIL and a 3-second toast.
     * Otherwise it shows a loading dialog at once and posts submitData. The reply is parsed twice:
     * first loosely to read code and data, then as Response<User> on success. The stored user and
     * LOGIN_SUCCESS follow only that second parse.
     */
    public void startLogin(Activity activity, JsonObject submitData, String thirdAccount) {
        InterfaceImplHelper.getInstance().thirdAccount = thirdAccount;
        if (!NetU.isNetOK(activity)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        final LoadingDialog loadingDialog = newLoadingDialog(activity);
        loadingDialog.show();
        ApiClient.getInstance().login(activity, submitData, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int errCod, String err) {
                // A transport failure always shows the generic service-error toast, whatever
                // errCod holds.
                if (!ActivityU.isActivityValid(wrActivity)) {return;}

                loadingDialog.dismiss();

                showServiceFailMsgDialog(wrActivity.get());
                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {return;}
                loadingDialog.dismiss();

                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    String errorMsg = activity.getString(R.string.mts_service_error);
                    showLoginFailMsgDialog(wrActivity.get(), errorMsg);
                    if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                    }
                } else {
                    try {
                        Response res = GSON.fromJson(response, new TypeToken<Response<JsonElement>>(){}.getType());
                        if (res == null) {
                            String errorMsg = activity.getString(R.string.mts_service_error);
                            showLoginFailMsgDialog(wrActivity.get(), errorMsg);
                            if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                            }
                            return;
                        }

                        // The server's msg replaces the generic text when present, and literal
                        // backslash-n sequences become real line breaks. For example, the six
                        // characters a\nb in the JSON string become "a", a newline and "b".
                        if (!res.isSuccess()) {
                            String errorMsg = activity.getString(R.string.mts_service_error);
                            if (StringU.isNotNullOrEmpty(res.getMsg())) {
                                errorMsg = res.getMsg();
                                if (StringU.isNotNullOrEmpty(errorMsg)) {
                                    if (errorMsg.contains("\\n")) {
                                        errorMsg = errorMsg.replace("\\n", "\n");
                                    }
                                }
                            }
                            // Server-closed code: when data carries a non-null open_time in
                            // seconds, the message is followed by that time formatted as
                            // yyyy-MM-dd HH:mm. LOGIN_FAIL is then delayed until the confirm
                            // button is tapped. getAsJsonObject throws if data is not an object,
                            // and the catch below handles it.
                            if (res.getCode() == ResponseCode.LOGIN_GAME_SERVER_IS_CLOSE) {
                                JsonElement temp = (JsonElement) res.getData();
                                if (temp != null && (temp.getAsJsonObject().get("open_time") != null &&
                                        !temp.getAsJsonObject().get("open_time").isJsonNull())) {
                                    String contentStr = res.getMsg() + TimeU.secondsToString("yyyy-MM-dd HH:mm",
                                            temp.getAsJsonObject().get("open_time").getAsLong());
                                    new OneBtnNoticeSmallBtnDialog(wrActivity.get())
                                            .setContent(contentStr)
                                            .setBtnText(wrActivity.get().getString(R.string.mts_make_sure_text))
                                            .show(new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                                                @Override
                                                public void onBtnClick() {
                                                    if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                                                    }
                                                }
                                            });
                                    return;
                                } else {
                                    // Without an open time, a 3-second toast shows the message and
                                    // LOGIN_FAIL is sent from the dialog's cancel listener, not at
                                    // once.
                                    newMsgDialog(wrActivity.get())
                                            .setDurationMillis(3000)
                                            .show(errorMsg)
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                                                    }
                                                }
                                            });
                                }
                            } else if(res.getCode() == ResponseCode.USER_NO_TEST_QUALIFICATION){
                                // No-test-qualification code: the message stays on screen until
                                // the user confirms, and only then is LOGIN_FAIL sent.
                                new OneBtnNoticeSmallBtnDialog(wrActivity.get())
                                        .setContent(errorMsg)
                                        .setBtnText(wrActivity.get().getString(R.string.mts_make_sure))
                                        .show(new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                                            @Override
                                            public void onBtnClick() {
                                                if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                                                }
                                            }
                                        });
                            }
                            else if (res.getCode() == ResponseCode.USER_UNFREEZE) {
                                // Unfreeze code: shown for 4 seconds instead of 3, with LOGIN_FAIL
                                // sent from the cancel listener as in the closed-server case.
                                newMsgDialog(wrActivity.get())
                                        .setDurationMillis(4000)
                                        .show(errorMsg)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                                                }
                                            }
                                        });
                            } else {
                                // Any other error code fails at once: toast and LOGIN_FAIL
                                // together.
                                showLoginFailMsgDialog(wrActivity.get(), errorMsg);
                                if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                                }
                            }
                            // Every non-success code ends here, so the user-binding path below
                            // runs only for successful responses.
                            return;
                        }

                        // A successful code with JSON null data is treated as a service error.
                        if (((JsonElement) (res.getData())).isJsonNull()) {
                            String errorMsg = activity.getString(R.string.mts_service_error);
                            showLoginFailMsgDialog(wrActivity.get(), errorMsg);
                            if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                            }
                        } else {
                            // Re-parses the same body with User as the payload type, so fields are
                            // bound by Gson rather than copied by hand from the JsonElement.
                            Response<User> userRes = GSON.fromJson(response, new TypeToken<Response<User>>(){}.getType());
                            User user = userRes.getData();
                            // Stamps the account passed to this call onto the user before saving,
                            // so the stored record keeps the third-party id alongside the server's
                            // fields.
                            user.setThirdPlatUId(thirdAccount);
                            UserHelper.getInstance().saveUser(wrActivity.get(), user);

                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        // Parse or binding errors on any success path end in the generic
                        // service-error toast and LOGIN_FAIL, like an empty response.
                        String errorMsg = activity.getString(R.string.mts_service_error);
                        showLoginFailMsgDialog(wrActivity.get(), errorMsg);
                        if (InterfaceImpl.getInstance().getSdkCallback() != null) {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
                        }
                        LogU.e("plat sdk login request fail, json analysis is fail");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows msg as a 3-second toast. Callers send the LOGIN_FAIL callback themselves.
     */
    public void showLoginFailMsgDialog(Activity context, String msg) {
        newMsgDialog(context)
                .setDurationMillis(3000)
                .show(msg);
    }

    /**
     * Same 3-second toast, always with the generic service-error text.
     */
    public void showServiceFailMsgDialog(Activity context) {
        newMsgDialog(context)
                .setDurationMillis(3000)
                .show(context.getString(R.string.mts_service_error));
    }

    /**
     * Last account given to startLogin. It starts empty, in which case resource URLs carry no u
     * parameter.
     */
    private String thirdAccount = "";

    /**
     * Built once in the constructor and shared by every activity that uses this singleton.
     */
    private AndroidPermissionRequest permissionRequest;

    /**
     * isNecessary chooses between the helper's necessary and optional request flows. The same flag
     * comes back to the game as "1" or "0" in the PERMISSION_IS_NECESSARY field of either result
     * event.
     */
    public void requestPermissions(Activity activity, String[] permissions, boolean isNecessary) {
        if (isNecessary) {
            permissionRequest.requestNecessaryPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(true);
                }

                @Override
                public void onPartFailed(String[] successArr, String[] failArr) {
                    callbackPartPermissionFailed(true, successArr, failArr);
                }
            });
        } else {
            permissionRequest.requestOptionalPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(false);
                }

                @Override
                public void onPartFailed(String[] successArr, String[] failArr) {
                    callbackPartPermissionFailed(false, successArr, failArr);
                }
            });
        }
    }

    private void callbackAllPermissionSuccess(boolean isNecessary) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.PERMISSION_IS_NECESSARY, (isNecessary ? "1" : "0"));
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, data);
    }

    /**
     * Both arrays are sent as JSON strings. For example, successArr {"a"} and failArr {"b","c"}
     * become ["a"] and ["b","c"] in the callback map.
     */
    private void callbackPartPermissionFailed(boolean isNecessary, String[] successArr, String[] failArr) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.PERMISSION_IS_NECESSARY, (isNecessary ? "1" : "0"));
        data.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, GSON.toJson(successArr));
        data.put(MTSCallbackField.PERMISSION_FAILED_ARR, GSON.toJson(failArr));
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, data);
    }

    /**
     * Must be forwarded from the host activity's onRequestPermissionsResult, or the permission
     * helper never learns the outcome and no permission callback fires.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Forwarded activity results go to the same helper, which handles any screen it opened during
     * a permission flow.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Fails at once unless the activity is valid and getInitConfigs has marked init successful.
     * Otherwise the URL map is built from the stored configs.
     */
    public void getGameResUrls(Activity activity, String version) {
        if (!ActivityU.isActivityValid(activity) || !InterfaceImpl.getInstance().isInitSuccess()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, CallbackDataCreateU.emptyData());
            return;
        }
        gameResUrlsSuffixParams(activity);
    }

    /**
     * Builds a JSON object string by hand from the stored game_resource entries. Each key maps to
     * its value plus channel id, a fixed type_id=1 and, when an account is known, the URL-encoded
     * account. For example, entry {"k":"main","v":"res/main"}, channel "7" and account "a b" give
     * {"main":"res/main?game_channel_id=7&type_id=1&u=a+b"}. No stored entries means
     * GET_GAME_RES_URLS_FAIL.
     */
    private void gameResUrlsSuffixParams(Activity activity) {
        JsonArray ja = ConfigsHelper.getInstance().getGameResJa();
        if (ja == null || ja.isJsonNull() || ja.size() == 0) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, CallbackDataCreateU.emptyData());
        } else {
            String uriEncodeThirdAP = "";
            if (StringU.isNotNullOrEmpty(thirdAccount)) {
                try {
                    // If encoding throws, uriEncodeThirdAP stays empty and the u parameter is left
                    // out instead of failing the whole map.
                    uriEncodeThirdAP = URLEncoder.encode(thirdAccount,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String channelId = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
            StringBuilder result = new StringBuilder("{");
            for (JsonElement element : ja) {
                // Non-object elements are skipped. Objects without "k" or "v" throw here, and
                // nothing in this method catches that.
                if (!StringU.isJsonObject(element)) {continue;}

                JsonObject jo = element.getAsJsonObject();
                result.append("\"").append(jo.get("k").getAsString()).append("\":\"").append(jo.get("v").getAsString());
                result.append("?game_channel_id=").append(channelId).append("&type_id=1");
                if (StringU.isNotNullOrEmpty(uriEncodeThirdAP)) {
                    result.append("&u=").append(uriEncodeThirdAP);
                }
                result.append("\",");
            }
            // drop the trailing comma
            if (result.length() > 1) {
                result = new StringBuilder(result.substring(0, result.length() - 1));
            }
            // With no object elements the builder holds only "{", nothing is trimmed, and the game
            // still receives a success event with "{}".
            result.append("}");

            ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
            data.put(MTSCallbackField.GAME_RES_URLS, result.toString());
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS, data);
        }
    }

    /**
     * Fetches collect-resource data for the channel and version, and every failure ends in
     * GET_COLLECT_RES_FAIL. The data object must carry is_audit. When it equals 1, base URLs
     * switch to the audit servers in data.urls and configs are refetched before the data goes
     * back. Otherwise the data goes back at once.
     */
    public void getCollectRes(Activity activity, String version) {
        LogCatU.i("InterfaceImplHelper --  getCollectRes: version = " + version);
        if (!NetU.isNetOK(activity)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        String channelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (channelIdStr == null || !StringU.checkStrIsNum(channelIdStr)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
            LogU.e("getCollectRes cant submit, init param game_channel_id must be a number!!! now it is : " + channelIdStr);
            return;
        }
        int channelId = Integer.parseInt(channelIdStr);

        ApiClient.getInstance().getCollectRes(channelId, version, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int errCode, String err) {
                // When the activity is gone, no callback is sent for this request, neither success
                // nor failure.
                if (!ActivityU.isActivityValid(wrActivity)) {return;}

                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                LogU.e("getCollectRes request fail, e : " + err);
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {return;}

                try {
                    if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, data is null");
                        return;
                    }

                    Response res = GSON.fromJson(response, new TypeToken<Response<JsonElement>>(){}.getType());
                    if (res == null) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, data is null");
                        return;
                    }
                    if (!res.isSuccess()) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, code = " + res.getCode() + " ; msg = " + res.getMsg());
                        return;
                    }

                    // Data must be JSON according to StringU.isJson. getAsJsonObject then requires
                    // it to be an object, and any other shape throws into the catch below.
                    if (!StringU.isJson((JsonElement) res.getData())) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, data is null");
                        return;
                    }

                    JsonObject dataJB = ((JsonElement) res.getData()).getAsJsonObject();
                    if (!StringU.isJson(dataJB)) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, data is null");
                        return;
                    }

                    // A missing is_audit makes get return null and throws inside the try, which
                    // ends in GET_COLLECT_RES_FAIL.
                    boolean needSwitchSdkServer = (dataJB.get("is_audit").getAsInt() == 1);
                    if (!needSwitchSdkServer) {
                        returnCollectResToGame(dataJB);
                    } else {
                        // changeToAuditServer has already rewritten the base URLs before the
                        // configs are refetched, so the refetch goes to the audit config server.
                        if (!changeToAuditServer(dataJB)) {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        } else {
                            // Passing false means the loading dialog waits 1500 ms and no success
                            // toast is shown for this background refetch.
                            retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                                @Override
                                public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                                    returnCollectResToGame(dataJB);
                                }

                                @Override
                                public void onGetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                }

                                @Override
                                public void onNoNetFailed() {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                    LogU.e("getCollectRes request fail, json analysis is fail");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes "urls" from the given object itself before serializing it, so server addresses are
     * not part of the COLLECT_RES string sent to the game.
     */
    private void returnCollectResToGame(JsonObject data) {
        if (data.has("urls")) { data.remove("urls"); }

        ArrayMap<MTSCallbackField, String> callbackData = new ArrayMap<>();
        callbackData.put(MTSCallbackField.COLLECT_RES, data.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_SUCCESS, callbackData);
    }

    /**
     * Thin wrapper over getInitConfigs that logs failures before passing them on. isNeedToast
     * becomes getInitConfigs' isRetry, which controls both the immediate loading dialog and the
     * success toast.
     */
    private void retryGetConfigsAfterChangeServer(Activity activity, boolean isNeedToast, OnGetInitConfigsListener onGetInitConfigsListener) {
        getInitConfigs(activity, isNeedToast, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                onGetInitConfigsListener.onGetSuccess(gameResInitUrl, conResInitUrl);
            }

            @Override
            public void onGetFailed() {
                LogU.e("retryGetConfigsAfterChangeServer -- getInitConfigs onGetFailed");
                onGetInitConfigsListener.onGetFailed();
            }

            @Override
            public void onNoNetFailed() {
                LogU.e("retryGetConfigsAfterChangeServer -- getInitConfigs onNoNetFailed");
                onGetInitConfigsListener.onNoNetFailed();
            }
        });
    }

    /**
     * Needs data.urls to be a JSON object with string login and pay entries. The account and
     * config base URLs both come from login, and pay from pay, each passed through
     * StringU.adaptUrl. ApiClient.resetUrl must follow so later requests use the new params.
     * Returns false only when urls is not JSON; missing entries throw to the caller's catch.
     */
    private boolean changeToAuditServer(JsonObject dataJO) {
        boolean result = false;

        if (!StringU.isJson(dataJO.get("urls"))) {return result;}
        JsonObject urlsJO = dataJO.get("urls").getAsJsonObject();
        String loginServerStr = urlsJO.get("login").getAsString();
        urlsJO.get("register").getAsString();
        String payServerStr = urlsJO.get("pay").getAsString();
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.adaptUrl(loginServerStr));
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.adaptUrl(loginServerStr));
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.adaptUrl(payServerStr));
        ApiClient.getInstance().resetUrl();

        result = true;
        return result;
    }

    /**
     * Same request and checks as getCollectRes, reported as CHANGE_SDK_SERVER events. Configs are
     * always refetched here: after switching to the audit servers when is_audit is 1, or against
     * the current URLs otherwise. The data is returned only after that refetch succeeds.
     */
    public void changeSDKServerThenGetCollectRes(Activity activity, String version) {
        LogCatU.i("InterfaceImplHelper --  changeSDKServerThenGetCollectRes: version = " + version);
        if (!NetU.isNetOK(activity)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        String channelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (channelIdStr == null || !StringU.checkStrIsNum(channelIdStr)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
            LogU.e("changeSDKServerThenGetCollectRes cant submit, init param game_channel_id must be a number!!! now it is : " + channelIdStr);
            return;
        }
        int channelId = Integer.parseInt(channelIdStr);

        ApiClient.getInstance().getCollectRes(channelId, version, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int errCode, String err) {
                if (!ActivityU.isActivityValid(wrActivity)) {return;}

                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, e : " + err);
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {return;}

                try {
                    if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, data is null");
                        return;
                    }

                    Response res = GSON.fromJson(response, new TypeToken<Response<JsonElement>>(){}.getType());
                    if (res == null) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, data is null");
                        return;
                    }
                    if (!res.isSuccess()) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, code = " + res.getCode() + " ; msg = " + res.getMsg());
                        return;
                    }

                    if (!StringU.isJson((JsonElement) res.getData())) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, data is null");
                        return;
                    }

                    JsonObject dataJB = ((JsonElement) res.getData()).getAsJsonObject();
                    if (!StringU.isJson(dataJB)) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes request fail, data is null");
                        return;
                    }

                    // As in getCollectRes, a missing is_audit throws and lands in the catch,
                    // giving CHANGE_SDK_SERVER_FAIL.
                    boolean needSwitchSdkServer = (dataJB.get("is_audit").getAsInt() == 1);
                    if (needSwitchSdkServer) {
                        if (!changeToAuditServer(dataJB)) {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                            return;
                        }
                    }
                    // Runs in both branches, so even without a server switch the game only gets
                    // its success event after init has succeeded again.
                    retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                        @Override
                        public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                            returnChangeSDKServerToGame(dataJB);
                        }

                        @Override
                        public void onGetFailed() {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        }

                        @Override
                        public void onNoNetFailed() {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                        }
                    });
                } catch (Exception e) {
                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL, CallbackDataCreateU.emptyData());
                    LogU.e("InterfaceImplHelper --  changeSDKServerThenGetCollectRes  request fail, json analysis is fail");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Strips urls the same way as returnCollectResToGame. The payload still uses the COLLECT_RES
     * field, but the event is CHANGE_SDK_SERVER_SUCCESS.
     */
    private void returnChangeSDKServerToGame(JsonObject data) {
        if (data.has("urls")) { data.remove("urls"); }

        ArrayMap<MTSCallbackField, String> callbackData = new ArrayMap<>();
        callbackData.put(MTSCallbackField.COLLECT_RES, data.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_SUCCESS, callbackData);
    }

    /**
     * Replaces the account and config base URLs with formatted values from newUrls. The
     * collect-resource base is then copied from the config URL just stored, so that line must come
     * after the config put to receive the formatted value. resetAllUrl makes ApiClient use the new
     * set.
     */
    public void changeServersAllUrls(ArrayMap<MTSInitParamKey, String> newUrls) {
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.formatBaseUrl(newUrls.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.formatBaseUrl(newUrls.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
        InterfaceImpl.getInstance().getInitParams().put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL));

        ApiClient.getInstance().resetAllUrl();
    }

    /**
     * Lets the permission helper close any dialog it still shows, so it does not outlive the
     * activity being destroyed.
     */
    public void onDestroy(Activity activity) {
        if (permissionRequest != null) {
            permissionRequest.clearDialog();
        }
    }

    /**
     * Debug dump of the stored token, current user and user history, and does nothing unless
     * LogU.isOpenLog is set. Pretty printing with HTML escaping turned off keeps characters such
     * as < and = readable in logcat. A missing user is written as an empty string instead of JSON
     * null.
     */
    public void testUserInfoLog(Activity activity) {
        if (!LogU.isOpenLog) {
            return;
        }

        String token = UserHelper.getInstance().getToken(activity);
        User user = UserHelper.getInstance().getUser(activity);
        List<User> uList = UserHelper.getInstance().getUserList(activity);

        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
        JsonObject testUserInfo = new JsonObject();
        testUserInfo.addProperty("token", token);
        if (user == null) {
            testUserInfo.addProperty("user", "");
        } else {
            testUserInfo.add("user", gson.toJsonTree(user, new TypeToken<User>(){}.getType()));
        }
        testUserInfo.add("userHistory", gson.toJsonTree(uList, new TypeToken<List<User>>(){}.getType()));

        LogU.d("[saved user info]\n" + gson.toJson(testUserInfo));
    }
}
