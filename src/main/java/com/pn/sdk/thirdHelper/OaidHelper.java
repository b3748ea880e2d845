/*
 * Reads the device OAID through the MSA identifier SDK and hands it to an AppIdsUpdater. The
 * constructor loads the native library unless the CPU ABI is x86, and records whether it loaded.
 * getDeviceIds initialises the certificate from config on the first successful attempt, sets a
 * timeout, and starts the SDK. Depending on the returned code, either the SDK calls onSupport
 * itself or getDeviceIds calls it directly with an empty supplier. onSupport stores the support
 * flags and passes the OAID to the updater. Start and end times are static fields, so every
 * instance shares them.
 */
package com.pn.sdk.thirdHelper;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Oaid 调用工具，登录过程中需要获取OAID。
 */
public class OaidHelper implements IIdentifierListener {

    /**
     * Compared with the SDK's own version code in the constructor; a mismatch is only logged.
     */
    public static final int HELPER_VERSION_CODE = 20240310;

    private static final String TAG = "PnSDK OaidHelper";

    /**
     * Set at the start of getDeviceIds and at the end of onSupport; getTimeConsume returns their
     * difference.
     */
    public static long startTimeNanos = 0;
    public static long endTimeNanos = 0;

    /**
     * Stays false until InitCert succeeds, so each getDeviceIds call retries the certificate until
     * it does.
     */
    private boolean isCertInit = false;
    private boolean isArchSupport = false;
    private boolean isSupported = false;
    private boolean isLimited= false;
    private boolean isSupportRequestOAIDPermission = false;

    /**
     * Receives the OAID from onSupport; if it is null, onSupport returns without calling it.
     */
    private final AppIdsUpdater appIdsUpdater;
    public boolean isSDKLogOn = PnLog.DEBUG;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    public OaidHelper( AppIdsUpdater appIdsUpdater) {
        // Runs first because the version check below and onSupport both depend on isArchSupport.
        loadLibrary("msaoaidsec");
        if(isArchSupport && MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            PnLog.e(TAG, "SDK version not match. OaidSDK: " + MdidSdkHelper.SDK_VERSION_CODE+" OaidHelper:"+HELPER_VERSION_CODE);
        }
        this.appIdsUpdater = appIdsUpdater;
    }

    private void loadLibrary(String libName) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection to
            // read the primary CPU ABI.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method =  systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            String cpuAbi = (String)method.invoke(systemPropertiesClass, new Object[]{"ro.product.cpu.abi", ""});

            // On x86 the library is not loaded. If reflection or loadLibrary throws, the flag is
            // never set to true, so it stays false.
            if(cpuAbi.contains("x86")) {
                isArchSupport = false;
            } else {
                PnLog.d(TAG, "System.loadLibrary(" + libName + ")");
                System.loadLibrary(libName);
                isArchSupport = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(!isArchSupport){
            PnLog.w(TAG,"Arch: x86");
        } else {
            PnLog.i(TAG,"Arch: Not x86");
        }
    }


    public void getDeviceIds(Context cxt) {
        PnLog.d(TAG, "getDeviceIds() ");
        getDeviceIds(cxt, true, false, false);
    }

    private void getDeviceIds(Context cxt, boolean oaid, boolean vaid, boolean aaid) {
        startTimeNanos = System.nanoTime();
        // 首先需要执行InitCert
        if (!isCertInit) {
            try {
                // Resets the start time so the logged cost covers certificate initialisation as
                // well.
                startTimeNanos = System.nanoTime();

                String pemCert = PnConfigParameterUtil.getConfig("oaid_cert");
                if (!TextUtils.isEmpty(pemCert)) {
                    PnLog.d(TAG, "OIAD初始化证书");
                    PnLog.d(TAG, "证书字符串：" + PnUtils.replaceStar(pemCert) );
                    // The PEM text comes from config; if it is empty, InitCert is skipped and the
                    // warning below is logged.
                    isCertInit = MdidSdkHelper.InitCert(cxt, pemCert);
                }else {
                    PnLog.d(TAG, "证书字符串空" );
                }
            } catch (Error e) {
                e.printStackTrace();
            }
            if(!isCertInit) {
                PnLog.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        int errCode = 0;
        try {
            // The timeout, in milliseconds, is set before InitSdk so it applies to that call.
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // If InitSdk throws an Error, errCode stays 0, which takes the unknown-code branch and
            // calls no onSupport.
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, oaid, vaid, aaid, this);
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            long costMilliSecond = (System.nanoTime() - startTimeNanos) / 1000000;
            PnLog.d(TAG, "Time Consume:" + costMilliSecond);
        }

        IdSupplier supplier = new IdSupplierImpl();

        // Only a marker is stored under "oaid"; onSupport is not called, so the updater receives
        // nothing.
        if (errCode == 1008616) {
            // 证书未初始化或证书无效，SDK内部不会回调onSupport
            PnLog.w(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            PnSP.put("oaid", "CERT_ERROR");
        }
        else if (errCode == 1008612) {
            PnLog.w(TAG, "不支持的设备, SDK内部不会回调onSupport");
            // Called directly with a fresh IdSupplierImpl so the updater is still notified when
            // the SDK will not call back.
            onSupport(supplier);
        }
        else if (errCode == 1008613) {
            PnLog.w(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            onSupport(supplier);
        }
        else if (errCode == 1008611) {
            PnLog.w(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            onSupport(supplier);
        }
        else if (errCode == 1008615) {
            PnLog.w(TAG, "sdk调用出错, SDK内部不会回调onSupport");
            onSupport(supplier);
        }
        else if (errCode == 1008614) {
            // For this code and the next, the OAID reaches the updater later through the SDK's own
            // onSupport call.
            PnLog.i(TAG, "获取接口是异步的，SDK内部会回调onSupport");
        }
        else if (errCode == 1008610) {
            PnLog.i(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        }
        else {
            PnLog.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    /**
     * Called by the SDK or from getDeviceIds. When the architecture is unsupported the supplier is
     * not read, so the updater receives null and both flags are false.
     */
    @Override
    public void onSupport(IdSupplier supplier) {

        if (supplier == null) {
            PnLog.w(TAG, "onSupport: supplier is null");
            return;
        }

        if (appIdsUpdater == null) {
            PnLog.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        endTimeNanos = System.nanoTime();

        boolean _isSupported = false;
        boolean _isLimited = false;
        String _oaid = null;
        String _vaid = null;
        String _aaid = null;

        if(isArchSupport) {
            _isSupported = supplier.isSupported();
            _isLimited = supplier.isLimited();
            _oaid = supplier.getOAID();
            _vaid = supplier.getVAID();
            _aaid = supplier.getAAID();
        }

        // For example, a start of 1,000,000,000 ns and an end of 1,250,000,000 ns give 250.0 ms.
        float costMillis = (float)(endTimeNanos - startTimeNanos) / 1000000f;
        StringBuilder idsBuilder = new StringBuilder();
        idsBuilder.append("support: ").append(_isSupported ? "true" : "false").append("\n");
        idsBuilder.append("limit: ").append(_isLimited ? "true" : "false").append("\n");
        idsBuilder.append("Is arch Support: ").append(isArchSupport ? "true" : "false").append("\n");
        idsBuilder.append("OAID: ").append(_oaid).append("\n");
        idsBuilder.append("VAID: ").append(_vaid).append("\n");
        idsBuilder.append("AAID: ").append(_aaid).append("\n");
        idsBuilder.append("Time Consume: ").append(costMillis).append("ms").append("\n");
        String ids = idsBuilder.toString();

        PnLog.d(TAG, "onSupport: ids: \n" + ids);

        // Saved so callers can query the flags after the callback through the getters below.
        setIsSupported(_isSupported);
        setIsLimited(_isLimited);
        //oaid请求权限適配
        setSupportRequestOAIDPermission(supplier.isSupportRequestOAIDPermission());

        appIdsUpdater.onIdsValid(_oaid);//将oaid返回给callback
    }

    /**
     * 返回获取oaid的时间开销
     * @return 时间开销纳秒数
     */
    public long getTimeConsume() {
        // Returns nanoseconds. Before any onSupport call, endTimeNanos is still 0, so the
        // difference is minus the start time.
        return endTimeNanos - startTimeNanos;
    }


    /**
     * 读取pem文件
     *
     * @param context Context
     * @param fileName asset下 pem证书文件名称 例如xxx.pem
     * @return 读取pem文件内容字符串
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine removes line breaks, so each line gets '\n' added back; the result always
            // ends with a newline unless the file is empty.
            while ((line = bf.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            PnLog.e(TAG, "loadPemFromAssetFile failed");
        }
        // Returned when opening or reading the asset throws IOException.
        return "";
    }

    public boolean isArchSupport() {
        return isArchSupport;
    }

    /**
     * Passes straight to the SDK; the result arrives only through the listener.
     */
    public void requestOAIDPermission(Context appContext, IPermissionCallbackListener listener){
        MdidSdkHelper.requestOAIDPermission(appContext,listener);
    }

    public boolean getIsSupported() {
        return this.isSupported;
    }

    public boolean setIsSupported(boolean isSupported) {
        // Returns the value just stored, so a caller can set and test it in one expression.
        this.isSupported = isSupported;
        return isSupported;
    }

    public boolean getIsLimited() {
        return this.isLimited;
    }

    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return isLimited;
    }

    public boolean getIsSupportRequestOAIDPermission() {
        return isSupportRequestOAIDPermission;
    }

    public void setSupportRequestOAIDPermission(boolean supportRequestOAIDPermission) {
        isSupportRequestOAIDPermission = supportRequestOAIDPermission;
    }
}
