/*
 * Checks how UserHelper stores users in shared preferences: the current user, its token, and a
 * history list of accounts. serverUser builds a User the way the login response would, with the
 * openid inside the first dot-separated Base64 segment of the token. A new UserHelper stands in
 * for a restart and reads everything back from the preference file.
 */
package com.velvibex.baselib.thridparty.repository.sharedpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.velvibex.baselib.thridparty.repository.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    /** 登录接口返回的 user，token 的第一段是含 openid 的 Base64 JSON */
    private static User serverUser(String openid, int guest) {
        // NO_WRAP keeps the encoded JSON on one line, so the token is a single string of the form
        // head.sig.
        String head = Base64.encodeToString(("{\"openid\":\"" + openid + "\"}").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new Gson().fromJson("{\"access_token\":\"" + head + ".sig\",\"is_guest\":" + guest + ",\"age\":20}", User.class);
    }

    @Test
    public void savedUserSurvivesRestartAndLogoutClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the users file so that saves from earlier tests do not change the list counts
        // below.
        app.getSharedPreferences("file_mts_users_save", Context.MODE_PRIVATE).edit().clear().commit();

        User user = serverUser("o1", 0);
        UserHelper.getInstance().saveUser(app, user);

        UserHelper restarted = new UserHelper();
        assertEquals(user.getToken(), restarted.getToken(app));
        assertEquals("o1", restarted.getUser(app).getOpenId());
        assertEquals(20, restarted.getUser(app).getAge());
        // One account was saved, so the history list has exactly one entry.
        assertEquals(1, restarted.getUserList(app).size());

        UserHelper.getInstance().clearUser(app);
        // After clearUser the token reads as an empty string, not null, from both the shared
        // instance and a new one.
        assertEquals("", UserHelper.getInstance().getToken(app));
        assertNull(new UserHelper().getUser(app));
        assertEquals("", new UserHelper().getToken(app));
        // 历史账号列表保留
        assertEquals(1, new UserHelper().getUserList(app).size());
    }

    @Test
    public void userListKeepsPhoneAccountsNewestFirstAndSkipsGuests() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("file_mts_users_save", Context.MODE_PRIVATE).edit().clear().commit();
        UserHelper helper = new UserHelper();

        User a = serverUser("a", 0);
        a.setPhoneNum("111");
        a.setLastLoginTime(1000);
        User b = serverUser("b", 0);
        b.setPhoneNum("222");
        b.setLastLoginTime(2000);
        helper.saveUser(app, a);
        helper.saveUser(app, b);
        // The guest save becomes the current user, but the list asserts below show it is not added
        // to the history list.
        helper.saveUser(app, serverUser("guest", 1));
        assertEquals("guest", new UserHelper().getUser(app).getOpenId());

        User a2 = serverUser("a2", 0);
        a2.setPhoneNum("111");
        a2.setLastLoginTime(3000);
        helper.saveUser(app, a2); // 同一手机号：替换

        List<User> list = helper.getUserList(app);
        assertEquals(2, list.size());
        // a2 took the place of a at phone 111 and has the latest login time, 3000 against b's
        // 2000, so it comes first.
        assertEquals("a2", list.get(0).getOpenId());
        assertEquals("b", list.get(1).getOpenId());

        // Removing b leaves only a2 in the list.
        helper.delItemInUserList(app, b);
        assertEquals(1, helper.getUserList(app).size());
    }
}
