// Stand-in for the Facebook SDK login. Login asks for the Facebook login screen for result and signs in
// nobody itself: the account comes from the result Intent handed back through the CallbackManager
// (extras "access_token" and "user_id", as the login screen would give). A cancelled or empty result
// is onCancel; an "error" extra is onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String error = data == null ? null : data.getStringExtra("error");
                        String token = data == null ? null : data.getStringExtra("access_token");
                        String userId = data == null ? null : data.getStringExtra("user_id");
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(new FacebookException(error));
                        } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)
                                || TextUtils.isEmpty(userId)) {
                            callback.onCancel();
                        } else {
                            AccessToken accessToken = new AccessToken(token, userId);
                            AccessToken.setCurrentAccessToken(accessToken);
                            Profile.setCurrentProfile(new Profile(userId));
                            callback.onSuccess(new LoginResult(accessToken));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The real SDK opens its own login activity; if no app answers this action,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
