/*
 * Caches the logged-in user and its token in atomic references in front of SharedPfUser storage.
 * Reads check memory first and fall back to storage, while saves and clears update memory and
 * storage together. The saved-user list is read and edited straight in storage without touching
 * the cache.
 */
package com.velvibex.baselib.thridparty.repository.sharedpf;

import android.content.Context;

import com.velvibex.baselib.thridparty.repository.bean.User;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class UserHelper {

    public UserHelper() {
        userMemory = new AtomicReference<>();
        tokenMemory = new AtomicReference<>();
    }

    private static class Singleton {
        private static final UserHelper INSTANCE = new UserHelper();
    }

    public static UserHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private AtomicReference<User> userMemory;
    private AtomicReference<String> tokenMemory;

    public void saveUser(Context context, User user) {
        userMemory.set(user);
        // user must be non-null here; the token is cached from the user object, so getToken needs
        // no storage read after a save.
        tokenMemory.set(user.getToken());
        SharedPfUser.getInstance().saveUser(context, user);
    }

    public User getUser(Context context) {
        if (userMemory.get() != null) {
            return userMemory.get();
        } else {
            User user = SharedPfUser.getInstance().getUser(context);
            // A null result is not cached, so each later call reads storage again until a user is
            // saved.
            if (user != null) {
                userMemory.set(user);
            }
            return user;
        }
    }

    public String getToken(Context context) {
        if (tokenMemory.get() != null) {
            return tokenMemory.get();
        } else {
            String token = SharedPfUser.getInstance().getToken(context);
            // Caches even a null token, which the null check above treats as a miss, so storage is
            // re-read next time.
            tokenMemory.set(token);
            return token;
        }
    }

    public void clearUser(Context context) {
        userMemory.set(null);
        // The token becomes "" rather than null, so after a clear getToken returns "" from memory
        // without reading storage.
        tokenMemory.set("");
        SharedPfUser.getInstance().clearUser(context);
    }

    public List<User> getUserList(Context context) {
        return SharedPfUser.getInstance().getUserList(context);
    }

    public void delItemInUserList(Context context, User user) {
        SharedPfUser.getInstance().delItemInUserList(context, user);
    }
}
