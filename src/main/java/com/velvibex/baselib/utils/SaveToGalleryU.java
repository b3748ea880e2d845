/*
 * Copies an existing image file into the device gallery and reports the outcome through
 * OnSaveToGalleryCallback. saveImgToGallery posts its work to the main thread and drops a call
 * that comes within one second of the last accepted one. On Android Q and above it inserts a
 * MediaStore image row under DCIM and streams the file into it. Below Q it first asks for
 * WRITE_EXTERNAL_STORAGE through a shared AndroidPermissionRequest, copies the file into a DCIM
 * folder with a timestamp prefix, and has the media scanner index it. The hosting Activity must
 * forward onRequestPermissionsResult and onActivityResult here so that a pending request can
 * complete.
 */
package com.velvibex.baselib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class SaveToGalleryU {
    private static final String TAG = "SaveToGalleryU";
    /**
     * Failure codes passed to onFailed; each is a distinct negative value.
     */
    public static final int CODE_FILE_NOT_FOUND = -91001;
    public static final int CODE_SDK_EQUAL_ABOVE_29_RESULT_URI_IS_NULL = -91002;
    public static final int CODE_SDK_BELOW_29_RESULT_URI_IS_NULL = -91003;
    public static final int CODE_IO_EXCEPTION = -91004;

    /**
     * Window for checkIsRepeatClick: a new save within this many milliseconds of the last accepted
     * one is ignored.
     */
    private static final int LIMIT_TIME_MS = 1000;

    public interface OnSaveToGalleryCallback {
        void onSuccess();

        /**
         * 保存失败错误码
         * @param errorCode {@link #CODE_FILE_NOT_FOUND} 源图片文件不存在
         * {@link #CODE_SDK_EQUAL_ABOVE_29_RESULT_URI_IS_NULL} 安卓版本大于或等于29时, 调用MediaStore的insert返回的uri为空
         * {@link #CODE_SDK_BELOW_29_RESULT_URI_IS_NULL} 安卓版本低于29时, 扫描文件返回的uri为空
         * {@link #CODE_IO_EXCEPTION} 读写文件出错
         */
        void onFailed(int errorCode);
    }

    /**
     * Main-looper handler, so the entry work and the below-Q scan result both run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on the first below-Q save and then reused; being static, it outlives any
     * single Activity.
     */
    private static AndroidPermissionRequest permissionRequest;

    /**
     * onSaveToGalleryCallback must be non-null; a missing file reports CODE_FILE_NOT_FOUND, while
     * a call dropped as a repeat gets no callback at all.
     */
    public static void saveImgToGallery(Activity activity, File file, OnSaveToGalleryCallback onSaveToGalleryCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The repeat check runs when the posted task executes, not when saveImgToGallery
                // is called.
                if(checkIsRepeatClick()){return;}

                if (file == null || !file.exists()) {
                    onSaveToGalleryCallback.onFailed(CODE_FILE_NOT_FOUND);
                    return;
                }
                // The MIME type goes into the MediaStore row on Q and above, or to the media
                // scanner below Q.
                String mimeType = FileU.getMimeType(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveWhenIsOrAboveQ(mimeType, activity, file, onSaveToGalleryCallback);
                } else {
                    saveWhenBelowQ(mimeType, activity, file, onSaveToGalleryCallback);
                }
            }
        });
    }

    /**
     * Does nothing until a below-Q save has created permissionRequest.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        if(permissionRequest == null){return;}
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(permissionRequest == null){return;}
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    private static void saveWhenBelowQ(final String mimeType, final Activity activity, final File file, final OnSaveToGalleryCallback onSaveToGalleryCallback){
        if(permissionRequest == null){
            permissionRequest = new AndroidPermissionRequest();
            permissionRequest.setDialogMsg("保存图片需要您授予必要的权限");
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionRequest.requestNecessaryPermissionArr(activity, permissions, new AndroidPermissionRequest.OnPermissionResult() {
            @Override
            public void onTotalSuccess() {
                // The copy starts only once every requested permission is granted.
                saveAfterPermissionOK(mimeType, activity, file, onSaveToGalleryCallback);
            }

            @Override
            public void onPartFailed(String[] permissionsGreat, String[] permissionError) {

            }
        });
    }

    /**
     * 安卓Q以下需要WRITE_EXTERNAL_STORAGE权限才行
     */
    private static void saveAfterPermissionOK(String mimeType, Context context, File file, OnSaveToGalleryCallback onSaveToGalleryCallback) {
        String galleryFolderPath = getGalleryFolderPathBelowAndroidQ(context);
        long timestamp = System.currentTimeMillis();
        // Prefixing the current millis keeps repeated saves of one file apart: folder
        // ".../DCIM/Camera/", millis 123 and "a.jpg" give ".../DCIM/Camera/123_a.jpg".
        final String outPutImagePath = galleryFolderPath+timestamp+"_" + file.getName();
        try {
            Log.d(TAG, "saveImgToGallery 低于 Android Q 版本, sourceFilePath = " + outPutImagePath);
            // copyFileToGalleryFolder closes the stream and has already called onFailed when it
            // returns false.
            if (!copyFileToGalleryFolder(file, new FileOutputStream(outPutImagePath), onSaveToGalleryCallback)) {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{outPutImagePath}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                // Reposted so onSuccess or onFailed runs on the main thread, matching the
                // Q-and-above path.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "saveImgToGallery onScanCompleted, path = " + path + " ; uri = " + uri);
                        // A null uri means the scanner did not add the file to the media store.
                        if (uri == null) {
                            onSaveToGalleryCallback.onFailed(CODE_SDK_BELOW_29_RESULT_URI_IS_NULL);
                        } else {
                            onSaveToGalleryCallback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @SuppressWarnings("ConstantConditions")
    private static void saveWhenIsOrAboveQ(String mimeType, Context context, File file, OnSaveToGalleryCallback callback) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        //Android Q开始, 使用RELATIVE_PATH来设置保存路径
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        ContentResolver contentResolver = context.getContentResolver();
        // Creates the gallery row first; the file bytes are written into it afterwards.
        Uri outPutImagePathUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (outPutImagePathUri == null) {
            callback.onFailed(CODE_SDK_EQUAL_ABOVE_29_RESULT_URI_IS_NULL);
            return;
        }

        try {
            // On a failed copy the row just inserted is deleted, so no empty gallery entry is left
            // behind.
            if (!copyFileToGalleryFolder(file, contentResolver.openOutputStream(outPutImagePathUri), callback)) {
                contentResolver.delete(outPutImagePathUri, null, null); //删除写入失败的相册记录
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            contentResolver.delete(outPutImagePathUri, null, null);
            callback.onFailed(CODE_IO_EXCEPTION);
            return;
        }
        // Reported synchronously, still on the main thread.
        callback.onSuccess();
    }

    /**
     * @return 复制成功返回true；失败时已回调onFailed，返回false
     */
    private static boolean copyFileToGalleryFolder(File sourceFile, OutputStream outputStream, OnSaveToGalleryCallback callback) {
        FileInputStream sourceInputStream = null;
        try {
            // The caller hands over outputStream, and it is closed on every path below, including
            // this null check.
            if(outputStream == null){
                callback.onFailed(CODE_IO_EXCEPTION);
                return false;
            }
            sourceInputStream = new FileInputStream(sourceFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // FileUtils.copy exists only from Android Q, so older versions use the manual 1 KB
                // loop.
                FileUtils.copy(sourceInputStream, outputStream);
            }else{
                int byteCount;
                byte[] buffer = new byte[1024];
                while ((byteCount = sourceInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteCount);
                }
            }
            sourceInputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(CODE_IO_EXCEPTION);
            return false;
        }finally {
            if(sourceInputStream != null){
                try {
                    sourceInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" on Q and above. Below Q it returns DCIM/Camera/ under external storage for the
     * brands listed, matched against Build.BRAND ignoring case, and DCIM/ for any other brand. The
     * path always ends with "/" so that a file name can be appended directly.
     */
    private static String getGalleryFolderPathBelowAndroidQ(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String folderPath = "";

        if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if ("HUAWEI".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if ("HONOR".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        }  else if ("OPPO".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        }  else if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        }   else if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else{
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        }
        File file = new File(folderPath);
        // Creates the folder and its parents if they are missing.
        file.mkdirs();
        return folderPath;
    }

    /**
     * Time of the last accepted save; starting at 0 lets the first call through.
     */
    private static long lastMS = 0;

    private static boolean checkIsRepeatClick(){
        long currentTimeMillis = System.currentTimeMillis();
        // A difference that is strictly positive and below 1000 ms blocks the call without moving
        // lastMS. With lastMS 5000, a call at 5400 is blocked and one at 6000 is accepted. A clock
        // that moved backwards gives a negative difference and is accepted.
        if((currentTimeMillis - lastMS) > 0 && (currentTimeMillis - lastMS) < LIMIT_TIME_MS) {
            return true;
        }
        lastMS = currentTimeMillis;
        return false;
    }
}
