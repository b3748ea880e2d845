// Stand-in for androidx.core (AndroidX Core library): builds the content:// Uri that a FileProvider serves a file under.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** content://{authority}/root{文件绝对路径}，即 root-path 的映射 */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode("/root" + file.getAbsolutePath(), "/")).build();
    }
}
