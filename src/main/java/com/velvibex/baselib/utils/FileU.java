/*
 * Looks up a MIME type from the file-name extension only; the file's contents are never read.
 */
package com.velvibex.baselib.utils;

import java.io.File;
import java.net.URLConnection;

public class FileU {

    /**
     * 按文件名后缀取 MIME 类型，未知时为 null
     */
    public static String getMimeType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
