/*
 * Runs an authorization-code sign-in and then stores the signed-in user's profile and tokens.
 * onCreate loads any saved auth state from shared preferences and starts the request only when
 * needed. The response returns to this activity as an intent with a dedicated action, handled in
 * onStart or onNewIntent, which exchanges the code for tokens, saves the new state and fetches the
 * user's profile. The profile fields and tokens go into the app settings, a login-success
 * broadcast is sent, and the activity finishes. While resumed, managed app restrictions can supply
 * a login hint or block the user, and a receiver re-reads them when they change.
 */
package com.renrotix.listen.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrotix.listen.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.AsyncLoader;
import unnamed.AuthConfig;

/**
 * Starts the sign-in flow, handles its response and stores the signed-in user's profile.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Set only by applyRestrictions; it stays null when no restriction supplies a hint.
     */
    protected String loginHint;
    BroadcastReceiver restrictionsReceiver;
    /**
     * Holds the state loaded in onCreate; the token exchange builds its own separate AuthState.
     */
    AuthState authState;
    AppSettings settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_auth);
        settings = new AppSettings(this);

        // Status-bar coloring needs settings, which is why settings is created first.
        applyStatusBarColor();
        ensureAuthorized();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor() {
        // Runs only on Lollipop and later, coloring the status bar with the theme's primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(settings.getColorTheme().getPrimaryColor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restrictions are read once here, and the receiver registered next re-reads them whenever
        // they change while the activity is resumed.
        applyRestrictions();
        registerRestrictionsReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(restrictionsReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity finishes whenever it is stopped.
        finish();

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is passed on directly and is not stored with setIntent, so onStart keeps
        // seeing the original intent.
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null)
                switch (action) {
                    case "com.musictheme.HANDLE_AUTHORIZATION_RESPONSE":
                        Log.e("AuthActivity", "checkIntent()---> : HANDLE_AUTHORIZATION_RESPONSE");

                        // onStart handles getIntent again on every restart. The USED_INTENT extra
                        // marks the intent as consumed, so the same code is not exchanged twice.
                        if (!intent.hasExtra("USED_INTENT")) {
                            exchangeAuthCode(intent);
                            intent.putExtra("USED_INTENT", true);
                        }
                        break;
                }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        handleIntent(intent);
    }


    /**
     * Sign-in starts only when there is no stored state or isAuthorized() returns false, settings does not
     * already say logged in, and this instance was not started with the authorization response.
     */
    private void ensureAuthorized() {
        authState = loadAuthState();
        if (authState == null || !authState.isAuthorized()) {
            // An instance launched with the response must not start a second request; handleIntent
            // completes the flow instead.
            if (!settings.isLoggedIn() && !"com.musictheme.HANDLE_AUTHORIZATION_RESPONSE".equals(getIntent().getAction())) {
                startAuthorization();
            }
        }
    }


    private void exchangeAuthCode(Intent intent) {
        // Both helpers read the response's extras from the intent. When the response is absent,
        // resp is null and no token request is made.
        final AuthorizationResponse resp = AuthorizationResponse.fromIntent(intent);
        final AuthorizationException ex = AuthorizationException.fromIntent(intent);
        final AuthState authState = new AuthState(resp, ex);
        // Without a response, the authorizing flag stays as startAuthorization set it, because
        // only the token callback clears it.
        if (resp != null) {
            final AuthorizationService authService = new AuthorizationService(this);

            authService.performTokenRequest(
                    resp.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                TokenResponse resp,
                                AuthorizationException ex) {
                            // The flag is cleared on success and on failure alike; a failure is
                            // only logged.
                            settings.setAuthorizing(false);
                            if (ex != null) {
                                Log.w("AuthActivity", "Token Exchange failed", ex);

                            } else if (resp != null) {

                                // Merges the token response into the state built from the
                                // authorization response before saving it and requesting the
                                // profile.
                                authState.update(resp, ex);
                                saveAuthState(authState);
                                fetchUserInfo(authState);

                            }
                        }
                    });

            authService.dispose();
        }
    }


    private void saveAuthState(AuthState authState) {
        SharedPreferences prefs = this.getSharedPreferences("AuthStatePreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AUTH_STATE", authState.jsonSerializeString());
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();

    }


    private AuthState loadAuthState() {
        SharedPreferences prefs = this.getSharedPreferences("AuthStatePreference", MODE_PRIVATE);

        // A missing or empty value, or JSON that won't parse, yields null, which ensureAuthorized
        // treats as not authorized.
        String rawAuthState = prefs.getString("AUTH_STATE", null);
        if (!TextUtils.isEmpty(rawAuthState)) {
            try {
                return AuthState.jsonDeserialize(rawAuthState);
            } catch (JSONException e) {
                //Leave null and let app re-auth
            }
        }
        return null;
    }


    /**
     * Kicks off the authorization flow.
     */
    public void startAuthorization() {
        // Set before the request goes out and cleared in the token callback.
        settings.setAuthorizing(true);

        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(AuthConfig.AUTH_ENDPOINT),// authorization endpoint
                Uri.parse(AuthConfig.TOKEN_ENDPOINT)); //token endpoint

        AuthorizationService authService = new AuthorizationService(this);
        final Uri redirectUri = Uri.parse(AuthConfig.REDIRECT_URI);
        // Requests an authorization code, using the client id and redirect URI from AuthConfig.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                AuthConfig.CLIENT_ID,
                "code",
                redirectUri);

        //Set the scopes
        builder.setScopes(Arrays.asList(new String[]{"profile", "email", "https://www.googleapis.com/auth/youtube",
                "https://www.googleapis.com/auth/youtube.force-ssl", "https://www.googleapis.com/auth/youtube.readonly"}));

        // The login_hint parameter is added only when restrictions supplied a hint.
        if (getLoginHint() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("login_hint", getLoginHint());
            builder.setAdditionalParameters(params);
            Log.e("AuthActivity", String.format("login_hint: %s", getLoginHint()));
        }

        AuthorizationRequest authRequest = builder.build();

        // The result comes back to this activity with this action and is handled in handleIntent.
        // Using the request's hash as the request code keeps separate requests from sharing one
        // PendingIntent; naming this activity keeps other apps from receiving the response.
        Intent authIntent = new Intent("com.musictheme.HANDLE_AUTHORIZATION_RESPONSE").setClass(this, AuthActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, authRequest.hashCode(), authIntent, 0);

        authService.performAuthorizationRequest(authRequest, pendingIntent);

        authService.dispose();
    }


    @SuppressLint("NewApi")
    private void applyRestrictions() {
        RestrictionsManager restrictionsMgr =
                (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        // An empty bundle leaves loginHint unchanged and lets the user continue.
        Bundle restrictions = restrictionsMgr.getApplicationRestrictions();

        if (!restrictions.isEmpty()) {

            // getBoolean returns false when the key is absent, so a missing flag counts as not
            // pending.
            if (!restrictions.getBoolean("restrictions_pending")) {
                loginHint = restrictions.getString("login_hint");
            } else {
                // The app is blocked until restrictions pending is false
                Toast.makeText(this,
                        R.string.restrictions_pending_block_user,
                        Toast.LENGTH_LONG)
                        .show();

                finish();

            }
        }
    }

    @SuppressLint("InlinedApi")
    private void registerRestrictionsReceiver() {
        IntentFilter restrictionsFilter =
                new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);

        // A new receiver replaces the reference on each onResume; onPause unregisters the current
        // one, keeping registrations paired.
        restrictionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyRestrictions();
            }
        };

        registerReceiver(restrictionsReceiver, restrictionsFilter);
    }

    public String getLoginHint() {
        return loginHint;
    }

    public void fetchUserInfo(final AuthState authState) {
        final AppSettings appSettings = new AppSettings(this);
        new AsyncLoader(AuthActivity.this) {
            JSONObject userInfo;

            @Override
            public void doInBackground() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(unnamed.AppUtils.serviceUrl("https://www.googleapis.com/oauth2/v3/userinfo"))
                        .addHeader("Authorization",
                                String.format("Bearer %s",
                                        authState.getAccessToken()))
                        .build();
                try {
                    // execute blocks until the response arrives. Any failure, including a body
                    // that is not JSON, leaves userInfo null, so nothing is stored.
                    Response response = client.newCall(request).execute();
                    String responseBody = response.body().string();
                    userInfo = new JSONObject(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                if (userInfo != null) {
                    Log.e("AuthActivity", "onPostExecute()---> : " + userInfo.toString());
                    // Fields missing from the response are stored as null.
                    String name = userInfo.optString("name", null);
                    String email = userInfo.optString("email", null);
                    String picture = userInfo.optString("picture", null);

                    appSettings.setUserName(name);
                    appSettings.setUserEmail(email);
                    appSettings.setUserPicture(picture);

                    // The access token is also the bearer token used for the request above.
                    appSettings.setAccessToken(authState.getAccessToken());
                    appSettings.setRefreshToken(authState.getRefreshToken());
                    appSettings.setLoggedIn(true);
                    // Sent only after the profile, tokens and logged-in flag have been saved.
                    sendBroadcast(new Intent("action.floating.music.login.success"));

                }
                // The activity finishes whether or not the profile was fetched.
                finish();
            }
        }.start();
    }
}
