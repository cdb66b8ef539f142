/*
 * Robolectric tests of the account flows: sign-in from the drawer header or from an Account row,
 * what signed-out rows and actions do, the token refresh at startup, the YouTube playlist, video,
 * subscription and channel screens, adding a video to a playlist, posting comments, and sign-out.
 * Tests build activities with Robolectric, drive them by clicking views and idling the main
 * looper, and follow each started activity through the shadow application's queue of started
 * intents. Results produced by background work are awaited with AndroidHost.waitFor. Screens are
 * checked through texts, which flattens the visible TextView contents into one string.
 */
package com.renrotix.listen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.AuthActivity;
import com.renrotix.listen.ui.ChannelActivity;
import com.renrotix.listen.ui.MyPlaylistYoutubeActivity;
import com.renrotix.listen.ui.SubscribeActivity;
import com.renrotix.listen.ui.VideoInfoActivity;
import com.renrotix.listen.ui.VideoYoutubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.HistoryFragment;
import unnamed.YoutubeClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    private AppSettings settings;
    private MainActivity main;

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        // An empty application-restrictions bundle is set on the RestrictionsManager shadow, so
        // code that reads restrictions gets a bundle rather than nothing.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
    }

    private void signedIn() {
        // Writes both the stored auth-state JSON and the AppSettings fields, with an old access
        // token that the startup refresh is expected to replace. commit writes synchronously, so
        // the values exist before any activity starts.
        app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                .putString("AUTH_STATE", "{\"accessToken\":\"standin-access-old\",\"refreshToken\":\"standin-refresh-1\"}").commit();
        settings.setLoggedIn(true);
        settings.setAccessToken("standin-access-old");
        settings.setRefreshToken("standin-refresh-1");
        settings.setUserName("Robin Ashby");
        settings.setUserEmail("robin.ashby@example.invalid");
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Drains every activity start queued during MainActivity startup, so later
        // getNextStartedActivity calls see only starts caused by the test itself.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private TextView header(int id) {
        return main.findViewById(R.id.view_nav_header).findViewById(id);
    }

    private String text(int id) {
        return header(id).getText().toString();
    }

    private RecyclerView accountRows() {
        click(main.findViewById(R.id.ll_bottom_account));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Clicking the bottom Account tab shows a HistoryFragment, whose recycle_view holds
            // the account rows. The method fails the test if no such fragment is attached.
            if (f instanceof HistoryFragment) return f.getView().findViewById(R.id.recycle_view);
        }
        throw new AssertionError("no Account page");
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling first ensures the row has been laid out, because
        // findViewHolderForAdapterPosition finds only rows that currently have a holder.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Checks the class of the next started intent and builds that activity from the same
        // intent, so the intent's extras reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View tab(FragmentActivity activity, int position) {
        // Looks up a ViewPager page by the tag format that FragmentPagerAdapter uses,
        // "android:switcher:<pager id>:<position>".
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /**
     * The host's part of a sign-in: it runs AuthActivity and hands it the authorization response,
     * or, when the first AuthActivity was stopped meanwhile, starts a fresh one with it.
     */
    private void completeSignIn(boolean freshInstance) throws Exception {
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<AuthActivity> first = Robolectric.buildActivity(AuthActivity.class, start).setup();
        Intent response;
        // Skips other started intents until the one carrying the authorization-response action
        // appears.
        while (!"com.musictheme.HANDLE_AUTHORIZATION_RESPONSE".equals((response = shadowOf(app).getNextStartedActivity()).getAction())) { }
        assertEquals(AuthActivity.class.getName(), response.getComponent().getClassName());
        final ActivityController<AuthActivity> auth;
        // A fresh instance stops the first AuthActivity and creates a new one from the response,
        // with no further activity started. Otherwise the response reaches the running instance
        // through newIntent.
        if (freshInstance) {
            first.pause().stop();
            auth = Robolectric.buildActivity(AuthActivity.class, response).setup();
            assertNull(shadowOf(app).getNextStartedActivity());
        } else {
            auth = first;
            auth.newIntent(response);
        }
        // After AuthActivity finishes, the stored auth state, the tokens, the email, the login
        // broadcast, the drawer header and Account row 5 must all reflect the signed-in account.
        AndroidHost.waitFor(() -> settings.isLoggedIn() && auth.get().isFinishing());
        assertTrue(app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).getString("AUTH_STATE", "").contains("standin-refresh-"));
        assertTrue(settings.getRefreshToken().startsWith("standin-refresh-"));
        assertEquals("robin.ashby@example.invalid", settings.getUserEmail());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.floating.music.login.success".equals(i.getAction())));
        assertEquals("Robin Ashby", text(R.id.txt_name));
        assertEquals("robin.ashby@example.invalid", text(R.id.txt_email));
        // Row 5 reads "Sign out|" when signed in, and "Sign in|Tap to sign in|" when signed out,
        // as checked at the end of the sign-out test.
        assertEquals("Sign out|", texts(row(accountRows(), 5)));
    }

    @Test
    public void signInFromDrawerHeader() throws Exception {
        startMain();
        assertEquals("Tap to sign in", text(R.id.txt_name));
        click(header(R.id.txt_name));
        completeSignIn(false);
    }

    @Test
    public void signInFromAccountRow() throws Exception {
        startMain();
        View row = row(accountRows(), 3);
        assertEquals("My YouTube playlists|Tap to sign in|", texts(row));
        click(row);
        // The Account-row route exercises the fresh-instance path, while the header route reuses
        // the running AuthActivity.
        completeSignIn(true);
    }

    @Test
    public void signedOutRowsYoutubeAddAndCommentAskForSignIn() throws Exception {
        startMain();
        RecyclerView rows = accountRows();
        for (int i = 0; i < 6; i++) {
            // The broadcast count is recorded before each click, so get(before) is the first
            // broadcast caused by that click. Each of rows 0 to 5 must send exactly one sign-in
            // request and start exactly one AuthActivity.
            int before = shadowOf(app).getBroadcastIntents().size();
            click(row(rows, i));
            assertEquals("action.floating.music.signin.account", shadowOf(app).getBroadcastIntents().get(before).getAction());
            assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        VideoObject video = new VideoObject();
        video.setYtId("sv-video-02");
        // While signed out, the request to add the video to a YouTube playlist shows a toast
        // instead of the playlist dialog.
        main.sendBroadcast(new Intent("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE").putExtra("videoObject", video));
        shadowOf(getMainLooper()).idle();
        assertEquals("No YouTube playlists. Sign in to use them.", ShadowToast.getTextOfLatestToast());

        // Page 1 of VideoInfoActivity is the comments tab, and sending a comment while signed out
        // ends with the failure toast.
        View comments = tab(Robolectric.buildActivity(VideoInfoActivity.class,
                new Intent(app, VideoInfoActivity.class).putExtra("videoObject", video)).setup().get(), 1);
        ((EditText) comments.findViewById(R.id.edit_text)).setText("Nice");
        click(comments.findViewById(R.id.btn_send));
        AndroidHost.waitFor(() -> "Add comment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Add comment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenRefreshedAtStartAndYoutubePlaylistsLoaded() throws Exception {
        signedIn();
        startMain();
        // After startup the access token must differ from the old one and three YouTube playlists
        // must be stored.
        AndroidHost.waitFor(() -> settings.getYoutubePlaylists().size() == 3);
        assertTrue(settings.getAccessToken().startsWith("standin-access-"));
        assertNotEquals("standin-access-old", settings.getAccessToken());
        assertEquals("Favourites", settings.getYoutubePlaylists().get(0).getTitle());
        assertEquals("Robin Ashby", text(R.id.txt_name));
    }

    @Test
    public void accountRowsOpenTheYoutubeScreensAndSignOut() throws Exception {
        signedIn();
        startMain();
        RecyclerView rows = accountRows();
        for (int i = 0; i < 3; i++) {
            // Rows 0 to 2 each open VideoYoutubeActivity with the keyword at the same index of
            // R.array.account_rows, and the loaded list must contain "(keyword)".
            String keyword = main.getResources().getStringArray(R.array.account_rows)[i];
            click(row(rows, i));
            VideoYoutubeActivity videos = next(VideoYoutubeActivity.class);
            assertEquals(keyword, videos.getIntent().getStringExtra("keyword"));
            RecyclerView list = videos.findViewById(R.id.recycler_view);
            AndroidHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertTrue(texts(list), texts(list).contains("(" + keyword + ")|"));
        }
        click(row(rows, 3));
        RecyclerView playlists = next(MyPlaylistYoutubeActivity.class).findViewById(R.id.recycler_view);
        AndroidHost.waitFor(() -> playlists.getAdapter().getItemCount() == 3);
        assertTrue(texts(playlists), texts(playlists).startsWith("Favourites|4 videos|Evening|2 videos|Watch later|"));
        // Tapping the second playlist opens another MyPlaylistYoutubeActivity listing that
        // playlist's two videos.
        click(row(playlists, 1));
        RecyclerView evening = next(MyPlaylistYoutubeActivity.class).findViewById(R.id.recycler_view);
        AndroidHost.waitFor(() -> evening.getAdapter().getItemCount() == 2);
        assertTrue(texts(evening), texts(evening).startsWith("Quiet Bridges (Demo)|"));

        click(row(rows, 4));
        RecyclerView channels = next(SubscribeActivity.class).findViewById(R.id.recycler_view);
        AndroidHost.waitFor(() -> channels.getAdapter().getItemCount() == 3);
        assertEquals("Harbor Lights Music|Northbound Records|Paper Kite Live|", texts(channels));

        // When signed in, row 5 opens the logout confirmation, which is left unanswered here.
        click(row(rows, 5));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Confirm logout"));
    }

    @Test
    public void channelTabsPageTheirLists() throws Exception {
        signedIn();
        SubscribeActivity subscriptions = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        RecyclerView channels = subscriptions.findViewById(R.id.recycler_view);
        AndroidHost.waitFor(() -> channels.getAdapter().getItemCount() == 3);
        click(row(channels, 0));
        ChannelActivity channel = next(ChannelActivity.class);
        assertEquals("Harbor Lights Music", ((TextView) channel.findViewById(R.id.txt_title)).getText().toString());
        // channel 01 of stubs/data.json has 24 videos and 22 playlists; a page holds 20
        int[] all = {24, 22};
        for (int t = 0; t < 2; t++) {
            RecyclerView list = tab(channel, t).findViewById(R.id.recycler_view);
            AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 20);
            assertEquals(20, list.getAdapter().getItemCount());
            // Bringing row 19 of the first 20 into view triggers the next page, which brings the
            // videos tab to 24 rows and the playlists tab to 22.
            row(list, 19);
            int total = all[t];
            AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == total);
            assertEquals(total, list.getAdapter().getItemCount());
            // A length above 1 means the last row shows some text besides the lone separator.
            assertTrue(texts(row(list, total - 1)).length() > 1);
        }
    }

    @Test
    public void videoAddedToAYoutubePlaylist() throws Exception {
        signedIn();
        startMain();
        AndroidHost.waitFor(() -> settings.getYoutubePlaylists().size() == 3);
        VideoObject video = new VideoObject();
        video.setYtId("sv-video-30");
        main.sendBroadcast(new Intent("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE").putExtra("videoObject", video));
        shadowOf(getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Watch later", list.getItemAtPosition(2));
        // Clicking position 2 picks "Watch later". Reading PLmine-03 back through YoutubeClient
        // then confirms the video was stored there.
        list.performItemClick(null, 2, 2);
        AndroidHost.waitFor(() -> "Added to playlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        List<String> ids = new ArrayList<>();
        for (VideoObject v : new YoutubeClient(app).getPlaylistVideos("PLmine-03")) ids.add(v.getYtId());
        assertTrue(ids.toString(), ids.contains("sv-video-30"));
    }

    @Test
    public void commentPostedAndListReloadedEmptyOneRefused() throws Exception {
        signedIn();
        VideoObject video = new VideoObject();
        video.setYtId("sv-video-05");
        video.setName("Amber Letters (Acoustic)");
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class,
                new Intent(app, VideoInfoActivity.class).putExtra("videoObject", video)).setup().get();
        View comments = tab(info, 1);
        // The empty view appears once the initial comment load finds no comments.
        AndroidHost.waitFor(() -> comments.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        click(comments.findViewById(R.id.btn_send));
        assertEquals("Comment can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.edit_text)).setText("Lovely take on it");
        click(comments.findViewById(R.id.btn_send));
        AndroidHost.waitFor(() -> "Add comment successed".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper by one second so that work posted with a delay after the
        // successful send can run before the list is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AndroidHost.waitFor(() -> texts(comments.findViewById(R.id.recycler_view)).contains("Lovely take on it|"));
        assertTrue(texts(comments.findViewById(R.id.recycler_view)).contains("Robin Ashby|"));
        assertEquals(View.GONE, comments.findViewById(R.id.view_empty).getVisibility());
        assertEquals("", ((EditText) comments.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void signOutFromHeaderClearsTheAccount() throws Exception {
        signedIn();
        startMain();
        click(header(R.id.txt_name));
        // The negative button leaves the account signed in. The positive button below clears the
        // auth state, the tokens, the header text and the row label.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(settings.isLoggedIn());
        assertEquals("Robin Ashby", text(R.id.txt_name));
        click(header(R.id.txt_name));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).getString("AUTH_STATE", null));
        assertTrue(!settings.isLoggedIn() && settings.getAccessToken() == null && settings.getRefreshToken() == null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.floating.music.logout.account.success".equals(i.getAction())));
        assertEquals("Tap to sign in", text(R.id.txt_name));
        assertEquals("", text(R.id.txt_email));
        assertEquals("Sign in|Tap to sign in|", texts(row(accountRows(), 5)));
    }

    /**
     * Depth-first concatenation of visible TextView text, each followed by '|'. For example, a row
     * showing "Sign in" and "Tap to sign in" gives "Sign in|Tap to sign in|". Only each TextView's
     * own visibility is checked, so text inside a hidden parent is still included, and EditText
     * content counts as well.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
