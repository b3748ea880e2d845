// Stand-in for androidx.core (AndroidX Core library): builds the content:// Uri that a FileProvider serves a file under.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** content://{authority}/root{文件绝对路径}，即 root-path 的映射；清单中没有该 authority 的 provider 时抛出异常 */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        // Paths meta-data is never read, unlike AndroidX.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode("/root" + file.getAbsolutePath(), "/")).build();
    }
}
