/*
 * Requests Android runtime permissions in two groups, necessary and optional, and reports the
 * outcome through an OnPermissionResult callback. A request first checks current grants, and only
 * an array with a missing grant goes to ActivityCompat.requestPermissions. The host activity must
 * forward its onRequestPermissionsResult and onActivityResult calls here, where grant results sort
 * each permission into per-group success and failure sets. Optional failures are reported at once,
 * while necessary failures raise a dialog: either a prompt to request again, or, when a permission
 * can no longer be asked for, a non-cancelable prompt that opens the app's system settings page
 * and rechecks on return. A static flag keeps at most one such dialog open at a time.
 */
package com.velvibex.baselib.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AndroidPermissionRequest {

    /**
     * Default dialog texts; the four-string constructor and the setters replace them, and the
     * settings-page dialog falls back to them wherever its own texts are empty.
     */
    private String dialogTitle = "权限申请";
    private String dialogBtnOK = "去授权";
    private String dialogBtnCancel = "取消";
    private String dialogMsg = "部分必要权限未授权，将无法进行游戏哦";


    /**
     * Texts for the settings-page dialog, each used only when StringU.isNotNullOrEmpty accepts it;
     * with the empty defaults that dialog shows the same texts as the request-again dialog.
     */
    private String dialogTitleTextForTwiceReject = "";
    private String dialogBtnOKTextForTwiceReject = "";
    private String dialogBtnCancelTextForTwiceReject = "";
    private String dialogMsgTextForTwiceReject = "";

    /**
     * Request codes tag which group a result belongs to; onRequestPermissionsResult ignores every
     * other code, so the host activity can pass all of its results through.
     */
    private static final int NECESSARY_PERMISSION_REQUEST_CODE = 50001;
    private static final int OPTIONAL_PERMISSION_REQUEST_CODE = 50002;
    /**
     * Code for launching the settings page; onActivityResult reacts only to this code, by
     * rechecking and re-requesting the whole necessary array.
     */
    private static final int NECESSARY_ACT_FOR_RESULT_CODE = 60001;

    /**
     * 必要的权限
     */
    private String[] necessaryPermissionArrOriginal;

    /**
     * 可选的权限
     */
    private String[] optionalPermissionArrOriginal;

    /**
     * Each group's outcomes accumulate across answers: a permission moves between its group's
     * success and failed sets on every result, so it sits in at most one of them, and
     * callBackSuccess empties both sets of a group once everything is granted.
     */
    private HashSet<String> successNecessaryPermissionSet = new HashSet<>(); //权限申请成功的集合
    private HashSet<String> failedNecessaryPermissionSet = new HashSet<>(); //权限申请失败的集合
    private HashSet<String> successOptionalPermissionSet = new HashSet<>(); //权限申请成功的集合
    private HashSet<String> failedOptionalPermissionSet = new HashSet<>(); //权限申请失败的集合

    /**
     * Set by the latest request of each group and reused by callBackResult and by the recheck
     * after the settings page; a new request of the same group replaces it.
     */
    private OnPermissionResult onNecessaryPermissionResult; //必要权限申请回调
    private OnPermissionResult onOptionalPermissionResult; //可选权限申请回调

    /**
     * 标记当前已有提示对话框弹出，对话框关闭后重置.
     * 避免多次弹框警告.
     */
    private static boolean isThisTimeHadCheckAndShowNoticeAlert;

    /**
     * Kept in fields so the button handlers can dismiss them and clearDialog can close them later.
     */
    private AlertDialog normalNoticeDialog;
    private AlertDialog goSettingDialog;

    public AndroidPermissionRequest() {
    }

    /**
     * Replaces only the four default texts; the settings-page texts stay empty until their setters
     * are called.
     */
    public AndroidPermissionRequest(String title, String message, String btnOKText, String btnCancelText) {
        dialogTitle = title;
        dialogMsg = message;
        dialogBtnOK = btnOKText;
        dialogBtnCancel = btnCancelText;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMsg(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    public void setDialogBtnOK(String dialogBtnOK) {
        this.dialogBtnOK = dialogBtnOK;
    }

    public void setDialogBtnCancel(String dialogBtnCancel) {
        this.dialogBtnCancel = dialogBtnCancel;
    }

    public void setDialogTitleTextForTwiceReject(String dialogTitleTextForTwiceReject) {
        this.dialogTitleTextForTwiceReject = dialogTitleTextForTwiceReject;
    }

    public void setDialogMsgTextForTwiceReject(String dialogMsgTextForTwiceReject) {
        this.dialogMsgTextForTwiceReject = dialogMsgTextForTwiceReject;
    }

    public void setDialogBtnOKTextForTwiceReject(String dialogBtnOKTextForTwiceReject) {
        this.dialogBtnOKTextForTwiceReject = dialogBtnOKTextForTwiceReject;
    }

    public void setDialogBtnCancelTextForTwiceReject(String dialogBtnCancelTextForTwiceReject) {
        this.dialogBtnCancelTextForTwiceReject = dialogBtnCancelTextForTwiceReject;
    }

    /**
     * 1、申请权限前先判断所需的权限是否已经全部同意 <br>
     * 2、如果还有没同意，进行申请授权 <br>
     * 3、申请后仍有未同意的，弹出自定义提示框提示用户重新授权或去系统设置里打开 <br>
     *
     * @param activity
     * @param necessaryPermissionArr
     * @param onNecessaryPermissionAuthResult
     */
    public void requestNecessaryPermissionArr(final Activity activity, final String[] necessaryPermissionArr, final OnPermissionResult onNecessaryPermissionAuthResult) {

        // The array is kept for two later uses: rebuilding an interrupted result, and the recheck
        // in onActivityResult after the settings page.
        this.onNecessaryPermissionResult = onNecessaryPermissionAuthResult;
        this.necessaryPermissionArrOriginal = necessaryPermissionArr;

        requestPermissionArr(activity, necessaryPermissionArr, onNecessaryPermissionAuthResult, NECESSARY_PERMISSION_REQUEST_CODE);
    }

    /**
     * 1、申请权限前先判断是否已经全部同意 <br>
     * 2、全部同意就直接返回结果，否则进行申请授权 <br>
     * 3、用户拒绝时不弹窗，仅通过回调返回结果.
     *
     * @param activity
     * @param optionalPermissionArr
     * @param onOptionalPermissionAuthResult
     */
    public void requestOptionalPermissionArr(final Activity activity, final String[] optionalPermissionArr, final OnPermissionResult onOptionalPermissionAuthResult) {
        // The stored array lets an interrupted optional request, which arrives with an empty
        // array, be rebuilt from the current grants.
        this.onOptionalPermissionResult = onOptionalPermissionAuthResult;
        this.optionalPermissionArrOriginal = optionalPermissionArr;

        requestPermissionArr(activity, optionalPermissionArr, onOptionalPermissionAuthResult, OPTIONAL_PERMISSION_REQUEST_CODE);
    }

    /**
     * 一定要在Activity重写的onRequestPermissionsResult里调用.
     *
     * @param activity
     * @param requestCode
     * @param permissionArr
     * @param grantResults
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissionArr, int[] grantResults) {

        // Results with other codes belong to other requests of the host activity, so they leave
        // this object's state untouched.
        if (requestCode != NECESSARY_PERMISSION_REQUEST_CODE && requestCode != OPTIONAL_PERMISSION_REQUEST_CODE) {
            return;
        }

        String[] requestedPermissionArr = requestCode == NECESSARY_PERMISSION_REQUEST_CODE ? necessaryPermissionArrOriginal : optionalPermissionArrOriginal;
        // When the system interrupts the request, the permission and result arrays arrive empty;
        // rebuilding them from checkSelfPermission lets the loop below handle it like a normal
        // answer. If the stored array is null instead, the loop runs zero times and isAllGranted
        // stays true.
        if (permissionArr.length == 0 && requestedPermissionArr != null) { //请求被系统中断时数组为空，按申请的权限当前的授权状态处理
            permissionArr = requestedPermissionArr;
            grantResults = new int[permissionArr.length];
            for (int i = 0; i < permissionArr.length; i++) {
                grantResults[i] = ContextCompat.checkSelfPermission(activity, permissionArr[i]);
            }
        }

        //必要权限请求结果只要没有全部同意，就弹出提示窗口来做相应处理；可选权限仅返回结果

        boolean isAllGranted = true;  //是否全部同意了
        // Example: the necessary array [CAMERA, RECORD_AUDIO] answered with [GRANTED, DENIED] puts
        // CAMERA into the success set, puts RECORD_AUDIO into the failed set, removes each from
        // the opposite set, and sets isAllGranted to false. grantResults is indexed by the same
        // positions as permissionArr.
        for (int i = 0; i < permissionArr.length; i++) {

            String curPermission = permissionArr[i];

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {

                    failedNecessaryPermissionSet.remove(curPermission);

                    this.successNecessaryPermissionSet.add(curPermission);

                } else {

                    failedOptionalPermissionSet.remove(curPermission);

                    this.successOptionalPermissionSet.add(curPermission);
                }
            } else {

                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {

                    successNecessaryPermissionSet.remove(curPermission);

                    this.failedNecessaryPermissionSet.add(curPermission);

                } else {

                    successOptionalPermissionSet.remove(curPermission);

                    this.failedOptionalPermissionSet.add(curPermission);
                }

                isAllGranted = false;  //存在权限未赋予
            }
        }

        // An all-granted answer can still end in onPartFailed, because callBackResult looks at the
        // accumulated failed set, which may hold permissions denied in an earlier answer that were
        // not part of this one.
        if (isAllGranted) { //全部赋予权限了

            callBackResult(requestCode);

        } else {//存在未赋予

            if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) { //如果是必要权限未赋予，弹出提示窗口告知用户，去系统里打开或者重新授权

                // Only the failed set is passed, so asking again requests just the missing
                // necessary permissions.
                checkToSettingOrNormalNotice(activity, requestCode, failedNecessaryPermissionSet);
            } else {//可选权限的话仅返回信息

                callBackResult(requestCode);
            }
        }
    }

    /**
     * The whole necessary array is checked again, so returning from settings either requests
     * whatever is still missing or reports total success and clears the group's sets.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (requestCode == NECESSARY_ACT_FOR_RESULT_CODE) {
            //从系统设置页面返回后重新检查并申请必要权限
            requestPermissionArr(activity, necessaryPermissionArrOriginal, onNecessaryPermissionResult, NECESSARY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 权限未全部授权时发起申请，否则直接回调成功.
     *
     * @param activity
     * @param permissionArr
     */
    private void requestPermissionArr(final Activity activity, final String[] permissionArr, final OnPermissionResult onPermissionAuthResult, final int requestCode) {

        // When every permission is already granted, no system request is made; the callback fires
        // at once and the group's sets are cleared. A null array counts as granted.
        if (!isPermissionArrGranted(activity, permissionArr)) {
            //请求权限
            ActivityCompat.requestPermissions(activity, permissionArr, requestCode);
        } else {

            callBackSuccess(onPermissionAuthResult, requestCode);
        }
    }

    /**
     * Stops at the first permission that is not granted; a null or empty array counts as all
     * granted.
     */
    private boolean isPermissionArrGranted(Context context, String[] permissionArr) {//检测权限是否授权

        if (permissionArr == null) {

            return true;
        }

        for (String permission : permissionArr) {

            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        return true;
    }

    /**
     * 1、如果有权限被用户选择了不再提示，弹出不可取消的对话框提示用户去系统设置里打开权限.
     * 2、否则弹出对话框提示用户重新授权.
     *
     * @param requestCode
     * @param permissionListRequest
     */
    private void checkToSettingOrNormalNotice(Activity activity, final int requestCode, HashSet<String> permissionListRequest) {

        // The flag is static, so it is shared by all instances; while any dialog is open, a
        // further necessary failure shows no dialog and makes no callback.
        if (isThisTimeHadCheckAndShowNoticeAlert) {//本次已经有对话框弹出了

            return;
        }

        isThisTimeHadCheckAndShowNoticeAlert = true; //标记已经有对话框弹出

        String alertBtnCurPermission = null;

        // shouldShowRequestPermissionRationale returns false when the user has chosen not to be
        // asked again, so the first such permission switches to the settings dialog; with several
        // such permissions, HashSet iteration order picks which one is named.
        for (String permission : permissionListRequest) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) { //选择了不再提示

                alertBtnCurPermission = permission;   //拒绝了不会再提示
                break;
            }
        }

        if (alertBtnCurPermission != null) {//有权限无法再申请，需去设置对话框里打开

            // The dismiss listener resets the flag however the dialog closes, so later failures
            // can show a dialog again.
            noticeToSystemSetting(activity, requestCode, alertBtnCurPermission, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    //当对话框关闭之后将本标记置为false
                    isThisTimeHadCheckAndShowNoticeAlert = false;
                }
            });

        } else {

            // Every failed necessary permission is copied into the array that the request-again
            // button asks for.
            noticeToAuthAgain(activity, requestCode, permissionListRequest.toArray(new String[0]), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    //当对话框关闭之后将本标记置为false
                    isThisTimeHadCheckAndShowNoticeAlert = false;
                }
            });
        }
    }

    /**
     * Reports the group's accumulated sets rather than only the last answer; an empty failed set
     * goes through callBackSuccess, which clears both sets, and nothing happens when the group's
     * callback is null.
     */
    private void callBackResult(int requestCode) {

        if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE && onNecessaryPermissionResult != null) {


            if (!this.failedNecessaryPermissionSet.isEmpty()) {

                onNecessaryPermissionResult.onPartFailed(successNecessaryPermissionSet.toArray(new String[0]), failedNecessaryPermissionSet.toArray(new String[0]));
            } else {

                callBackSuccess(onNecessaryPermissionResult, requestCode);
            }
        }

        if (requestCode == OPTIONAL_PERMISSION_REQUEST_CODE && onOptionalPermissionResult != null) {

            if (!this.failedOptionalPermissionSet.isEmpty()) {

                onOptionalPermissionResult.onPartFailed(this.successOptionalPermissionSet.toArray(new String[0]), this.failedOptionalPermissionSet.toArray(new String[0]));
            } else {

                callBackSuccess(onOptionalPermissionResult, requestCode);

            }
        }
    }

    /**
     * Both sets of the group are cleared before the callback, even when the callback is null, so
     * the next round starts with empty sets.
     */
    private void callBackSuccess(OnPermissionResult onPermissionAuthResult, int requestCode) {


        if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {

            this.failedNecessaryPermissionSet.clear();
            this.successNecessaryPermissionSet.clear();

        } else if (requestCode == OPTIONAL_PERMISSION_REQUEST_CODE) {

            this.failedOptionalPermissionSet.clear();
            this.successOptionalPermissionSet.clear();
        }

        if (onPermissionAuthResult != null) {

            onPermissionAuthResult.onTotalSuccess();
        }
    }

    /**
     * 提示重新授权,申请未赋予状态的权限.
     */
    private void noticeToAuthAgain(final Activity activity, final int requestCode, final String[] permissionArr, final DialogInterface.OnDismissListener onDismissListener) {

        // Closed by the back key but not by a touch outside; the positive button repeats the
        // request with the same code, so the new answer returns to onRequestPermissionsResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(dialogTitle).setMessage(dialogMsg).setPositiveButton(
                dialogBtnOK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (normalNoticeDialog != null && normalNoticeDialog.isShowing()) {

                            normalNoticeDialog.dismiss();
                        }

                        ActivityCompat.requestPermissions(activity, permissionArr, requestCode);

                    }
                }).setNegativeButton(dialogBtnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (normalNoticeDialog != null && normalNoticeDialog.isShowing()) {

                    normalNoticeDialog.dismiss();
                }

                // Cancel marks every permission shown in this dialog as failed in the necessary
                // group, so callBackResult reports onPartFailed with them.
                List permissionListOriginal = Arrays.asList(permissionArr);

                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {

                    successNecessaryPermissionSet.removeAll(permissionListOriginal);

                    failedNecessaryPermissionSet.addAll(permissionListOriginal);
                }

                callBackResult(requestCode);
            }
        });

        builder.setOnDismissListener(onDismissListener);

        normalNoticeDialog = builder.create();

        normalNoticeDialog.setCanceledOnTouchOutside(false);

        //显示前设为不可获取焦点，避免弹出时系统栏显示出来
        Window window = normalNoticeDialog.getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


        normalNoticeDialog.show();

        // The dialog buttons are fetched after show(), so their background can be set here.
        Button negativeBtn = normalNoticeDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        Button positiveBtn = normalNoticeDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (negativeBtn != null)
            negativeBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (positiveBtn != null)
            positiveBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);


        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * 去设置里提示打开权限.
     */
    private void noticeToSystemSetting(final Activity activity, final int requestCode, final String permission, final DialogInterface.OnDismissListener onDismissListener) {

        // Also made non-cancelable below, so neither the back key nor a touch outside closes it
        // and the user must pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(StringU.isNotNullOrEmpty(dialogTitleTextForTwiceReject) ? dialogTitleTextForTwiceReject : dialogTitle).
                setMessage(StringU.isNotNullOrEmpty(dialogMsgTextForTwiceReject) ? dialogMsgTextForTwiceReject : dialogMsg)
                .setPositiveButton(
                        StringU.isNotNullOrEmpty(dialogBtnOKTextForTwiceReject) ? dialogBtnOKTextForTwiceReject : dialogBtnOK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (goSettingDialog != null && goSettingDialog.isShowing()) {

                                    goSettingDialog.dismiss();
                                }

                                // Opens this app's details page in system settings; returning from
                                // it reaches onActivityResult with NECESSARY_ACT_FOR_RESULT_CODE.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivityForResult(intent, NECESSARY_ACT_FOR_RESULT_CODE);

                            }
                        })
                .setNegativeButton(
                        StringU.isNotNullOrEmpty(dialogBtnCancelTextForTwiceReject) ? dialogBtnCancelTextForTwiceReject : dialogBtnCancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (goSettingDialog != null && goSettingDialog.isShowing()) {

                                    goSettingDialog.dismiss();
                                }

                                // Cancel leaves the permission in the failed set, so
                                // callBackResult reports onPartFailed for the necessary group.
                                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {

                                    failedNecessaryPermissionSet.add(permission);
                                }

                                callBackResult(requestCode);
                            }
                        });

        builder.setOnDismissListener(onDismissListener);

        goSettingDialog = builder.create();

        goSettingDialog.setCanceledOnTouchOutside(false);

        goSettingDialog.setCancelable(false);

        //显示前设为不可获取焦点，避免弹出时系统栏显示出来
        Window window = goSettingDialog.getWindow();
        if (window != null) {

            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }


        goSettingDialog.show();

        Button negativeBtn = goSettingDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        Button positiveBtn = goSettingDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (negativeBtn != null)
            negativeBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (positiveBtn != null)
            positiveBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);


        if (window != null) {

            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Dismissing an open dialog runs its dismiss listener, which resets the static flag; the
     * fields are set to null so the closed dialogs are not reused.
     */
    public void clearDialog() {
        if (normalNoticeDialog != null) {
            normalNoticeDialog.dismiss();
            normalNoticeDialog = null;
        }
        if (goSettingDialog != null) {
            goSettingDialog.dismiss();
            goSettingDialog = null;
        }
    }


    /**
     * onTotalSuccess fires when every permission of the group is granted; onPartFailed gets the
     * group's accumulated success and failed sets as arrays, in HashSet iteration order.
     */
    public interface OnPermissionResult {

        /**
         * 成功回调，申请权限全部通过
         */
        void onTotalSuccess();

        /**
         * 部分或全部失败回调
         *
         * @param successPermissions
         * @param failPermissions
         */
        void onPartFailed(String[] successPermissions, String[] failPermissions);
    }
}
