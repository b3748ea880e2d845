/*
 * Checks SaveToGalleryU.saveImgToGallery against Robolectric's content resolver shadow. On
 * success, a MediaStore entry is inserted with the file name, PNG type and DCIM folder, and the
 * file's bytes are copied into the entry's stream. When the stream fails, one I/O error is
 * reported and the entry is deleted. save collects the callback results after running the main
 * looper, and the @After pause keeps each save at least a second after the previous one.
 */
package com.velvibex.baselib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveToGalleryUTest {

    @Test
    public void savesImageIntoMediaStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File img = new File(activity.getCacheDir(), "shot.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(img.toPath(), bytes);

        // 媒体库（系统的部分）：插入的第一条记录的 Uri 及其写入流
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        // Sets the id the shadow uses for the next insert, so the entry's Uri,
        // EXTERNAL_CONTENT_URI/1, is known before the save.
        media.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Bytes written to that Uri land in gallery, so the copy can be compared with the file's
        // contents.
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);

        // A single ok result means onSuccess ran exactly once and onFailed never ran.
        assertEquals(List.of("ok"), save(activity, img));
        assertArrayEquals(bytes, gallery.toByteArray());
        ContentValues values = media.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The entry is placed in the DCIM folder through RELATIVE_PATH, and its name and MIME type
        // come from the file shot.png.
        assertEquals(Environment.DIRECTORY_DCIM, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    /** 保存图片，返回回调收到的结果 */
    private static List<String> save(Activity activity, File img) {
        // Callbacks append to this list, so its order and size show exactly what was reported.
        List<String> results = new ArrayList<>();
        SaveToGalleryU.saveImgToGallery(activity, img, new SaveToGalleryU.OnSaveToGalleryCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailed(int errorCode) {
                results.add("fail " + errorCode);
            }
        });
        // Runs the main looper so that any callback posted to it has arrived before the results
        // are read.
        ShadowLooper.idleMainLooper();
        return results;
    }

    @After
    public void nextSaveComesLater() throws Exception {
        Thread.sleep(1000); // a save within 1 s of the last one is dropped
    }

    @Test
    public void failedWriteIsReportedOnceAndLeavesNoEntry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File img = new File(activity.getCacheDir(), "shot.png");
        Files.write(img.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        media.setNextDatabaseIdForInserts(0);
        Uri entry = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        media.registerOutputStream(entry, new OutputStream() { // the storage is full
            @Override
            public void write(int b) throws IOException {
                throw new IOException("ENOSPC");
            }
        });

        // Exactly one failure with CODE_IO_EXCEPTION is reported, and no success.
        assertEquals(List.of("fail " + SaveToGalleryU.CODE_IO_EXCEPTION), save(activity, img));
        // The inserted entry is deleted after the failed write, so the only deleted Uri is the one
        // that was inserted.
        assertEquals(List.of(entry), media.getDeletedUris());
    }
}
