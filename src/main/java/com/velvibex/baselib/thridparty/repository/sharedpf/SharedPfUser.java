package com.velvibex.baselib.thridparty.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.thridparty.repository.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the current user and token and a list of past non-guest logins in a private preferences
 * file.
 */
public class SharedPfUser {
    private static final String FILE_NAME = "file_mts_users_save";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER = "key_user";
    private static final String KEY_USER_LIST = "key_user_arr";

    public static final Gson gson = new Gson();

    private SharedPfUser() {
    }

    private static class Singleton {
        private static final SharedPfUser INSTANCE = new SharedPfUser();
    }

    static SharedPfUser getInstance() {
        return Singleton.INSTANCE;
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The current user and token always go into the same editor. For a non-guest user, the list is
     * added to that editor too, so all are applied together.
     */
    synchronized void saveUser(Context context, User user) {
        String userStr = gson.toJson(user);
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(KEY_USER, userStr);
        editor.putString(KEY_TOKEN, user.getToken());

        // A guest user is never added to the saved login list.
        if (user.isGuest()) {
            editor.apply();
        } else {
            //更新userList
            boolean hasFound = false;
            // This nested call is allowed because synchronized locks are reentrant on this same
            // instance.
            List<User> userList = getUserList(context);
            if (!userList.isEmpty()) {
                // An entry is replaced if it matches by phone number, or else by email. Only the
                // first match is replaced; with no match the user is appended.
                for (int i = 0; i < userList.size(); i++) {
                    User item = userList.get(i);
                    if (item.isPhoneUser() && item.getPhoneNum().equals(user.getPhoneNum())) {
                        hasFound = true;
                        userList.set(i, user);
                        break;
                    } else if (item.isEmailUser() && item.getEmail().equals(user.getEmail())) {
                        hasFound = true;
                        userList.set(i, user);
                        break;
                    }
                }
                if (!hasFound) {
                    userList.add(user);
                }
            } else {
                userList = new ArrayList<>();
                userList.add(user);
            }
            String userListStr = gson.toJson(userList);
            editor.putString(KEY_USER_LIST, userListStr).apply();
        }
    }

    synchronized User getUser(Context context) {
        String userStr = getSP(context).getString(KEY_USER, null);
        if (userStr == null) {
            return null;
        }
        return gson.fromJson(userStr, User.class);
    }

    synchronized String getToken(Context context) {
        String token = getSP(context).getString(KEY_TOKEN, "");
        if (token == null) {
            token = "";
        }
        return token;
    }

    synchronized void clearUser(Context context) {
        getSP(context).edit().putString(KEY_TOKEN, "").putString(KEY_USER, "").apply();
    }

    synchronized List<User> getUserList(Context context) {
        String userListStr = getSP(context).getString(KEY_USER_LIST, null);
        if (userListStr == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so the items come back as User objects.
        List<User> list = gson.fromJson(userListStr, new TypeToken<ArrayList<User>>() {
        }.getType());
        //按登录时间排序
        if (list != null && !list.isEmpty()) {
            // Newest login first: with lastLoginTime 200 and 100, the 200 entry comes first.
            Collections.sort(list, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return Long.compare(o2.getLastLoginTime(), o1.getLastLoginTime());
                }
            });
        }
        // A null result from parsing becomes an empty list, so callers never get null.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Removes only the first entry matching by phone or email. The list is written back in sorted
     * order even if nothing matched.
     */
    synchronized void delItemInUserList(Context context, User user) {
        List<User> userList = getUserList(context);
        if (userList == null || userList.isEmpty()) {
            return;
        }
        Iterator<User> it = userList.iterator();
        while (it.hasNext()) {
            User item = it.next();
            if (item.isPhoneUser() && item.getPhoneNum().equals(user.getPhoneNum())) {
                it.remove();
                break;
            } else if (item.isEmailUser() && item.getEmail().equals(user.getEmail())) {
                it.remove();
                break;
            }
        }
        String userListStr = gson.toJson(userList);
        getSP(context).edit().putString(KEY_USER_LIST, userListStr).apply();
    }
}
