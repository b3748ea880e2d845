/*
 * Checks two NetU features. Its network status follows the active network that Robolectric's
 * ConnectivityManager shadow reports. Its app UUID is derived from ANDROID_ID on the first call
 * and then kept in shared preferences, so later calls return the stored value.
 */
package com.velvibex.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NetUTest {

    @Test
    public void netStatusFollowsActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network counts as OK, and its type, TYPE_WIFI, is reported as the
        // status.
        assertTrue(NetU.isNetOK(app));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetU.getNetStatus(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The same Wi-Fi network in a disconnected state is not OK, so connection state matters,
        // not just the presence of a network.
        assertFalse(NetU.isNetOK(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network at all, the status is -1 rather than a network type.
        assertEquals(-1, NetU.getNetStatus(app));
    }

    @Test
    public void appUuidComesFromAndroidIdAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String uuid = NetU.getAppUUID(app);
        // The UUID is the name-based UUID from UUID.nameUUIDFromBytes over the UTF-8 bytes of
        // ANDROID_ID.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8)).toString(), uuid);

        // 保存后不随 ANDROID_ID 变化
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals(uuid, NetU.getAppUUID(app));
        // The first value is stored under key_uuid in file_device_save, which is why the later
        // ANDROID_ID change does not alter it.
        assertEquals(uuid, app.getSharedPreferences("file_device_save", Context.MODE_PRIVATE).getString("key_uuid", null));
    }
}
