/*
 * Wraps one private SharedPreferences file named "app_settings", with a typed getter for each key
 * and a setter for some of them. Each getter supplies the default used when its key was never
 * written. Every setter writes with apply, which updates the in-memory preferences at once and
 * writes to disk asynchronously. The YouTube playlist list is the only structured value: it is
 * stored as a JSON array string and rebuilt into new PlaylistObject instances on each read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrotix.listen.model.PlaylistObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's stored settings and account data, one SharedPreferences key per value.
 */
public class AppSettings {

    /**
     * Separate AppSettings instances opened with the same file name share the same underlying
     * preferences within the process, so a write through one is seen by the others.
     */
    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    // Appearance

    public ColorTheme getColorTheme() {
        // The stored number is used as a list position, so it must stay below the number of themes
        // AppUtils.getColorThemes returns; the default 0 selects the first theme.
        return AppUtils.getColorThemes().get(preferences.getInt("color_theme", 0));
    }

    public void setColorTheme(ColorTheme colorTheme) {
        // Stores the theme's own index, which matches its list position only as long as
        // getColorThemes builds the themes in index order.
        preferences.edit().putInt("color_theme", colorTheme.getIndex()).apply();
    }

    // Playback

    public int getRepeatMode() {
        return preferences.getInt("repeat_mode", 0);
    }

    public void setRepeatMode(int repeatMode) {
        preferences.edit().putInt("repeat_mode", repeatMode).apply();
    }

    public boolean isShuffle() {
        return preferences.getBoolean("shuffle", false);
    }

    public void setShuffleOn(boolean shuffle) {
        preferences.edit().putBoolean("shuffle", shuffle).apply();
    }

    public long getPlayingTrackId() {
        // Returns -1 when no track id has been saved.
        return preferences.getLong("playing_track_id", -1L);
    }

    public void setPlayingTrackId(long trackId) {
        preferences.edit().putLong("playing_track_id", trackId).apply();
    }

    public int getHistoryIndex() {
        // Starts at 1. AppUtils.playVideos stamps each played video with the current value and
        // then increments it, so later plays get larger numbers.
        return preferences.getInt("history_index", 1);
    }

    public void setHistoryIndex(int historyIndex) {
        preferences.edit().putInt("history_index", historyIndex).apply();
    }

    public boolean isKeepServiceOnClose() {
        return preferences.getBoolean("keep_service_on_close", false);
    }

    public String getClientId() {
        return preferences.getString("client_id", "listen");
    }

    // Sleep timer, in milliseconds

    public int getSleepTime() {
        // The default is 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        return preferences.getInt("sleep_time", 30 * 60 * 1000);
    }

    public void setSleepTime(int sleepTime) {
        preferences.edit().putInt("sleep_time", sleepTime).apply();
    }

    public boolean isTimerEnabled() {
        return preferences.getBoolean("timer_enabled", false);
    }

    public void setTimerEnabled(boolean enabled) {
        preferences.edit().putBoolean("timer_enabled", enabled).apply();
    }

    // App state and behaviour

    public void setAppActive(boolean active) {
        preferences.edit().putBoolean("app_active", active).apply();
    }

    public boolean isRestrictedMode() {
        return preferences.getBoolean("restricted_mode", false);
    }

    public int getCloseMode() {
        return preferences.getInt("close_mode", 0);
    }

    public int getVolumeUiMode() {
        return preferences.getInt("volume_ui_mode", 0);
    }

    public int getFloatingState() {
        return preferences.getInt("floating_state", 0);
    }

    public void setFloatingState(int floatingState) {
        preferences.edit().putInt("floating_state", floatingState).apply();
    }

    public String getApiKey() {
        return preferences.getString("api_key", "");
    }

    public String getDeveloperId() {
        return preferences.getString("developer_id", "Renrotix");
    }

    public String getFeedbackEmail() {
        return preferences.getString("feedback_email", "feedback@example.com");
    }

    // Ads: plain stored values

    public int getAdsType() {
        return preferences.getInt("ads_type", 0);
    }

    public boolean isAdsHidden() {
        return preferences.getBoolean("ads_hidden", false);
    }

    public String getAdsUnitId() {
        return preferences.getString("ads_unit_id", "");
    }

    public int getAdMode() {
        return preferences.getInt("ad_mode", 0);
    }

    public int getLaunchAdType() {
        return preferences.getInt("launch_ad_type", 0);
    }

    public int getBackAdType() {
        return preferences.getInt("back_ad_type", 0);
    }

    public String getInterstitialAdId() {
        return preferences.getString("interstitial_ad_id", "");
    }

    public String getFacebookInterstitialId() {
        return preferences.getString("facebook_interstitial_id", "");
    }

    public int getBackAdShown() {
        return preferences.getInt("back_ad_shown", 0);
    }

    public void setBackAdShown(int shown) {
        preferences.edit().putInt("back_ad_shown", shown).apply();
    }

    public int getSearchAdShown() {
        return preferences.getInt("search_ad_shown", 0);
    }

    public void setSearchAdShown(int shown) {
        preferences.edit().putInt("search_ad_shown", shown).apply();
    }

    // Account

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void setAuthorized(boolean authorized) {
        preferences.edit().putBoolean("authorized", authorized).apply();
    }

    public void setAuthorizing(boolean authorizing) {
        preferences.edit().putBoolean("authorizing", authorizing).apply();
    }

    public String getAccessToken() {
        // Returns null, not an empty string, when no token is stored, so a missing token is
        // detected with a null check.
        return preferences.getString("access_token", null);
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString("access_token", accessToken).apply();
    }

    public String getRefreshToken() {
        return preferences.getString("refresh_token", null);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString("refresh_token", refreshToken).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString("user_name", userName).apply();
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public void setUserEmail(String userEmail) {
        preferences.edit().putString("user_email", userEmail).apply();
    }

    public String getAvatarUrl() {
        return preferences.getString("user_picture", "");
    }

    public void setUserPicture(String pictureUrl) {
        preferences.edit().putString("user_picture", pictureUrl).apply();
    }

    public ArrayList<PlaylistObject> getYoutubePlaylists() {
        ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>();
        try {
            // A missing key reads as an empty JSON array, which gives an empty list.
            JSONArray items = new JSONArray(preferences.getString("youtube_playlists", "[]"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                PlaylistObject playlist = new PlaylistObject();
                // The opt readers return defaults for missing fields instead of throwing, so an
                // entry with only some fields still loads.
                playlist.setId(item.optString("id"));
                playlist.setTitle(item.optString("title"));
                playlist.setImage(item.optString("image"));
                playlist.setItemCount(item.optInt("itemCount"));
                playlists.add(playlist);
            }
        } catch (JSONException e) {
            // A stored string that cannot be parsed gives an empty list. An entry that is not an
            // object ends the loop, but the playlists read before it are still returned.
            e.printStackTrace();
        }
        return playlists;
    }

    public void setYoutubePlaylists(ArrayList<PlaylistObject> playlists) {
        JSONArray items = new JSONArray();
        try {
            for (PlaylistObject playlist : playlists) {
                JSONObject item = new JSONObject();
                item.put("id", playlist.getId());
                item.put("title", playlist.getTitle());
                item.put("image", playlist.getImage());
                item.put("itemCount", playlist.getItemCount());
                items.put(item);
            }
        } catch (JSONException e) {
            // If a put throws, the array built so far is still saved below, so a later read sees
            // only the entries written before the failure.
            e.printStackTrace();
        }
        // Replaces the whole stored list; an empty input list is stored as "[]".
        preferences.edit().putString("youtube_playlists", items.toString()).apply();
    }

    /**
     * Removes the signed-in user's data and tokens.
     */
    public void clearAccount() {
        // Uses one editor so all these keys are removed together in a single apply. The
        // "logged_in", "authorized" and "authorizing" flags, and all non-account settings, are
        // left as they are.
        preferences.edit()
                .remove("user_id")
                .remove("user_name")
                .remove("user_email")
                .remove("user_picture")
                .remove("access_token")
                .remove("refresh_token")
                .remove("youtube_playlists")
                .apply();
    }
}
