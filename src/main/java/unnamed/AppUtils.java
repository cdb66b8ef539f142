/*
 * Static helpers used across the screens, plus one lazily built colour-theme list. Playback goes
 * out by two routes. Audio lists leave as a broadcast. Video lists are first recorded in the video
 * history through VideoManager and AppSettings, announced with a history-refresh broadcast, and
 * then handed to PlayerService with startService. The other helpers wrap system intents and
 * services, string handling for addresses, and the building of drawables and colour lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renrotix.listen.helper.PlayerService;
import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.TrackObject;
import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.MyPlaylistYoutubeActivity;

import java.util.ArrayList;

/**
 * Static helpers shared by the screens: playing, system intents, colours and addresses.
 */
public class AppUtils {

    /**
     * Built on the first call to getColorThemes and reused for the rest of the process.
     */
    private static ArrayList<ColorTheme> colorThemes;

    /**
     * Called by MainActivity at start; nothing has to be prepared.
     */
    public static void init(Context context) {
    }

    /**
     * Hands the list to the audio player through the broadcast MainActivity listens for.
     */
    public static void playTracks(Context context, int position, ArrayList<TrackObject> tracks) {
        // The position is sent unchecked as an index into tracks, so the caller must keep it
        // within range.
        Intent intent = new Intent("action.myz.maudio.item.clickplay");
        intent.putParcelableArrayListExtra("KEY_LIST_TRACKS", tracks);
        intent.putExtra("KEY_POSITION", position);
        context.sendBroadcast(intent);
    }

    /**
     * Records the chosen video in the video history, then starts the video player on the list.
     */
    public static void playVideos(Context context, ArrayList<VideoObject> videos, int position) {
        // If position is outside the list, this throws IndexOutOfBoundsException before anything
        // is recorded.
        VideoObject video = videos.get(position);
        VideoManager videoManager = new VideoManager(context);
        AppSettings settings = new AppSettings(context);
        // The order matters: the video is stored first, then stamped with the current history
        // index and updated, and only then is the index advanced. Example: with the index at 5,
        // this video gets history 5 and the next played video gets 6.
        videoManager.addVideo(video);
        video.setHistory(settings.getHistoryIndex());
        videoManager.updateHistory(video);
        settings.setHistoryIndex(settings.getHistoryIndex() + 1);
        // Sent only after the history update and the index increment have been issued.
        context.sendBroadcast(new Intent("action.myz.ACTION_REFRESH_HISTORY"));

        Intent intent = new Intent(context, PlayerService.class);
        intent.putParcelableArrayListExtra("KEY_LIST_VIDEOS", videos);
        intent.putExtra("KEY_POSITION", position);
        context.startService(intent);
    }

    public static int getOverlayWindowType() {
        // From Android O (API 26) onward, apps cannot use TYPE_PHONE for overlay windows, so
        // TYPE_APPLICATION_OVERLAY is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Returns its input unchanged.
     */
    public static String transform(String value) {
        return value;
    }

    /**
     * The channel id of a channel id or of a channel address (its last path segment).
     */
    public static String formatChannelId(String channelId) {
        // Example: "channel/abc" gives "abc". An input without '/' gives lastIndexOf -1, so
        // substring(0) returns the whole string.
        return channelId.substring(channelId.lastIndexOf('/') + 1);
    }

    /**
     * Returns url unchanged unless the system property "listen.service" is set; then its scheme,
     * host and port are replaced by that property's value.
     */
    public static String serviceUrl(String url) {
        String service = System.getProperty("listen.service");
        if (service == null || service.isEmpty()) {
            return url;
        }
        // The trailing slash is dropped because the remaining url part, when not empty, starts
        // with '/' or '?', which would otherwise double the separator.
        if (service.endsWith("/")) {
            service = service.substring(0, service.length() - 1);
        }
        int hostStart = url.indexOf("://");
        // A url without "://" is returned unchanged even when the property is set.
        if (hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && url.charAt(pathStart) != '/' && url.charAt(pathStart) != '?') {
            pathStart++;
        }
        return service + url.substring(pathStart);
    }

    public static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException if no app handles the view intent.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void sendFeedback(Context context) {
        String address = new AppSettings(context).getFeedbackEmail();
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void showConnectionSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // The system value is 1 when auto-rotate is on; a missing setting reads as 0 and counts as
        // off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The theme's accent colour when checked, grey otherwise.
     */
    public static ColorStateList getTintColorStateList(Context context) {
        int accentColor = new AppSettings(context).getColorTheme().getAccentColor();
        // A ColorStateList uses the first state set that matches, so the checked state must come
        // before the empty catch-all set.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{accentColor, 0xffb4b4b4});
    }

    /**
     * The 16:9 height for a width.
     */
    public static int getRatioHeight(int width) {
        // Integer arithmetic truncates: a width of 100 gives 900 / 16 = 56.
        return width * 9 / 16;
    }

    public static void tintEditText(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
        editText.setHighlightColor(color);
    }

    /**
     * A rounded rectangle filled with color.
     */
    public static Drawable createTagBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Converts 16dp to pixels so the corners look the same at every screen density.
        drawable.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The app's colour themes; each theme's index is its position in the list.
     */
    public static ArrayList<ColorTheme> getColorThemes() {
        if (colorThemes == null) {
            colorThemes = new ArrayList<ColorTheme>();
            // A new theme must be appended with the next index, so that indices already stored by
            // AppSettings keep selecting the same themes.
            colorThemes.add(new ColorTheme(0, 0xffe53935, 0xffb71c1c, 0xffff1744, 0xffdb002b));
            colorThemes.add(new ColorTheme(1, 0xffd81b60, 0xff880e4f, 0xffff4081, 0xffc51162));
            colorThemes.add(new ColorTheme(2, 0xff8e24aa, 0xff4a148c, 0xffe040fb, 0xffaa00ff));
            colorThemes.add(new ColorTheme(3, 0xff3949ab, 0xff1a237e, 0xff536dfe, 0xff304ffe));
            colorThemes.add(new ColorTheme(4, 0xff1e88e5, 0xff0d47a1, 0xff448aff, 0xff2962ff));
            colorThemes.add(new ColorTheme(5, 0xff00897b, 0xff004d40, 0xff1de9b6, 0xff00bfa5));
            colorThemes.add(new ColorTheme(6, 0xff43a047, 0xff1b5e20, 0xff69f0ae, 0xff00c853));
            colorThemes.add(new ColorTheme(7, 0xfffb8c00, 0xffe65100, 0xffffab40, 0xffff6d00));
        }
        return colorThemes;
    }

    /**
     * Opens the list of a YouTube playlist's videos.
     */
    public static void openPlaylist(Activity activity, PlaylistObject playlist) {
        Intent intent = new Intent(activity, MyPlaylistYoutubeActivity.class);
        // Passed as an intent extra, so PlaylistObject has to be Parcelable or Serializable for
        // this putExtra call.
        intent.putExtra("playlist", playlist);
        activity.startActivity(intent);
    }
}
