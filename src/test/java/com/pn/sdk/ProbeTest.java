package com.pn.sdk;

import static org.junit.Assert.*;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("重试", app.getString(R.string.mts_retry_it));
        View v = LayoutInflater.from(app).inflate(R.layout.toast_view, null);
        assertNotNull(v.findViewById(R.id.tv_message_toast));
        assertTrue(new String(app.getAssets().open("pnsdk/config.json").readAllBytes()).contains("region"));
    }
}
