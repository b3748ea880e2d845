/*
 * Runs Google Play Games sign-in and sign-out through a single cached GoogleSignInClient and
 * reports each sign-in result to a listener. signIn builds or rebuilds the client for the
 * requested mode (with or without an ID token), stores the listener, and launches the sign-in
 * intent with RC_SIGN_IN. The host Activity must then pass its onActivityResult call to this
 * class's onActivityResult, which reads the account from the returned intent. The client, its mode
 * flag and the listener are static, so every caller in the process shares them.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

/**
 * Google的帮助类，google游戏登录统一处理
 *
 */
public class GoogleHelper {
    private static final String TAG = "PnSDK GoogleHelper";

    /**
     * Created lazily by signIn or signOut and reused until signIn asks for a different ID token
     * mode.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    // mGoogleSignInClient 是否请求了 idToken
    private static boolean mIdTokenRequested = false;

    private static final int RC_SIGN_IN = 9001;

    /**
     * Replaced on each signIn; onActivityResult reports only to the listener from the most recent
     * call.
     */
    private static ILoginListener loginListener = null;

    /**
     * 初始化mGoogleSignInClient
     * @param act Activity
     */
    private static void initGoogleSignInClient(Activity act,String idtoken) {


        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            // Only the exact string "idtoken" turns on ID token mode, using the server client id
            // read from config; any other value, including null or "", builds a client without it.
            if(TextUtils.equals(idtoken,"idtoken")){
                final String server_client_id = PnConfigParameterUtil.getConfig("google_service_client_id");

                gso =  new GoogleSignInOptions.Builder(gso).requestIdToken(server_client_id).requestEmail().requestId().build();
            }else {
                gso =  new GoogleSignInOptions.Builder(gso).requestEmail().requestId().build();
            }

        // The application context is passed rather than the Activity, since the client is kept in
        // a static field.
        mGoogleSignInClient = GoogleSignIn.getClient(act.getApplicationContext(), gso);
        // Remembers the mode so signIn can tell whether the cached client matches the next
        // request.
        mIdTokenRequested = TextUtils.equals(idtoken,"idtoken");
    }

    /**
     * For example, a first call with "idtoken" builds a client that requests an ID token, and a
     * later call with "" rebuilds it without one.
     */
    public static void signIn(final Activity ctx, String isidToken, @NonNull ILoginListener listener) {

        PnLog.d(TAG, "GooglHelper-->login");

        //获取GoogleSignInClient 唯一实例，是否请求idToken与本次登录不同时重新获取
        if (mGoogleSignInClient == null || mIdTokenRequested != TextUtils.equals(isidToken,"idtoken")) {
            initGoogleSignInClient(ctx,isidToken);
        }

        // Stored before the intent is launched so the result in onActivityResult has a listener to
        // report to.
        loginListener = listener;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent(); //唤起授权页面
        // The result comes back through the host Activity's onActivityResult with request code
        // RC_SIGN_IN.
        ctx.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void signOut(Activity activity) {
        //获取GoogleSignInClient 唯一实例
        if (mGoogleSignInClient == null) {
            // A client built here has no ID token, so a later signIn with "idtoken" rebuilds it.
            initGoogleSignInClient(activity,"");
        }
        // The outcome is only logged; no listener hears about sign-out.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        PnLog.d(TAG, "Google signOut+++++" + task.isSuccessful());
                    }
                });
    }

    /**
     * Ignores request codes other than RC_SIGN_IN, and returns without a callback if signIn has
     * not set a listener.
     */
    public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "requestCode:" + requestCode);
        if (requestCode != RC_SIGN_IN) {
            PnLog.d(TAG, "not google login return");
            return;
        }
        if (loginListener == null) {
            PnLog.e(TAG, "loginListener is null, return!");
            return;
        }
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Google Sign In was successful ");
                    // getResult can throw ApiException, which the catch below passes to the
                    // listener as a failure.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String personId = account.getId();//原Play账号id
                    String email = account.getEmail();
                    String token = account.getIdToken();

                    // A successful task with an empty account id is still reported as a failure;
                    // the token passes through exactly as the account returns it.
                    if(!TextUtils.isEmpty(personId)){
                        loginListener.onLoginResult(true, personId, token,email,"");
                    }else {
                        loginListener.onLoginResult(false, "", "", "","Google登录获取openid失败！");
                    }

                    PnLog.d(TAG, "GoogleHelper，personId:" + personId + ", email:" + email);
                    return;
                } else {
                    Exception exception = task.getException();
                    if (exception != null) {
                        PnLog.e(TAG, "task is failed! Google sign in failed toString: " + exception.toString());

                        String message = exception.getMessage();

                        // Only the exact messages "4:" and "4: " get the service-unavailable
                        // suffix; every other message goes through the code checks below.
                        if (!TextUtils.isEmpty(message) && (message.equals("4: ")||message.equals("4:"))) {
                            PnLog.d(TAG, "exception.getMessage() is  4: ");
                            loginListener.onLoginResult(false, "", "", "",
                                    exception.getMessage() + "Play Game Service unavailable");
                        } else {
                            PnLog.d(TAG, "exception.getMessage() is " + exception.getMessage());
                            // Each check runs on the current message, so a message containing one
                            // of these codes is replaced by the translated text for that code.
                            if (!TextUtils.isEmpty(message) && message.contains("12501")) {
                                message = PnUtils.getTextTranslate("ERROR_GOOGLE_12501");
                            }
                            if (!TextUtils.isEmpty(message) && message.contains("12502")) {
                                message = PnUtils.getTextTranslate("ERROR_GOOGLE_12502");
                            }
                            if (!TextUtils.isEmpty(message) && message.contains("12500")) {
                                message = PnUtils.getTextTranslate("ERROR_GOOGLE_12500");
                            }
                            loginListener.onLoginResult(false, "", "", "", message);
                        }
                    } else {
                        PnLog.e(TAG, "task is failed! Google sign in failed exception is null! ");
                        loginListener.onLoginResult(false, "","","", "Google登录发生未知异常.");
                    }
                }
            } catch (Exception e) {
                // Covers exceptions thrown while reading the result, such as the ApiException from
                // getResult.
                Log.e(TAG, "Google sign in failed");
                if(e != null) {
                    loginListener.onLoginResult(false, "", "", "", e.getMessage());
                } else {
                    loginListener.onLoginResult(false, "", "", "", "Google登录发生未知异常！");
                }
            }
        }
    }
}
