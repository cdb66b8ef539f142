/*
 * Robolectric tests for the My Playlist page: creating video and audio playlists through the
 * toolbar's add item, adding videos through the broadcast that the player sends, refusing empty
 * names and duplicates, and opening a playlist's details activity. setUp builds MainActivity,
 * empties the queue of started activities and taps the playlist tab, so every test starts on that
 * page. Helpers reach the page's fragments through the ViewPager's fragment tag and the child
 * fragment manager. Results are read back either from the screen or from PlaylistStore,
 * VideoPlaylistStore and VideoManager.
 */
package com.renrotix.listen;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.TrackDetailsOfMyPlaylistIdActivity;
import com.renrotix.listen.ui.VideoDetailsOfMyPlaylistIdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.HistoryTabsFragment;
import unnamed.MyPlaylistAudioFragment;
import unnamed.MyPlaylistVideoFragment;
import unnamed.PlaylistStore;
import unnamed.VideoManager;
import unnamed.VideoPlaylistStore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private Application app;
    private MainActivity activity;

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Drains activities started during startup, so that open() later pops the intent from its
        // own row tap.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Every test starts on My Playlist, where the toolbar's add item is visible.
        click(activity.findViewById(R.id.ll_bottom_playlist));
    }

    private static void click(View v) {
        v.performClick();
        // Runs the click's posted work so that dialogs, toasts and started intents exist before
        // the next step.
        shadowOf(getMainLooper()).idle();
    }

    private HistoryTabsFragment tabs() {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
        // position 3 is the My Playlist page.
        return (HistoryTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
    }

    private View page(Class<? extends Fragment> type) {
        // The video and audio lists are children of the tabs fragment, so they are searched in its
        // child fragment manager; the AssertionError names the type that was not found.
        for (Fragment f : tabs().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    /** The "+" item of My Playlist; returns the title of the dialog it opened after typing the name and tapping Create. */
    private String create(String name) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The dialog's texts are captured before typing, so the returned string holds its title as
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String texts = texts(dialog.getWindow().getDecorView());
        // The name field is the first EditText found depth-first in the dialog.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return texts;
    }

    /** What the player's "add to playlist" button sends; picks the playlist by name in the dialog. */
    private void addVideo(String ytId, String title, String playlist) {
        VideoObject video = new VideoObject();
        video.setYtId(ytId);
        video.setName(title);
        // The video travels as the "videoObject" extra, and the app answers the broadcast with a
        // dialog that lists playlists by name.
        activity.sendBroadcast(new Intent("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST").putExtra("videoObject", video));
        shadowOf(getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Searches from the bottom of the list, so with two playlists of the same name the later
        // one is picked; the named playlist must be present in the list.
        int i = list.getCount() - 1;
        while (!playlist.equals(list.getItemAtPosition(i))) i--;
        // Position and id are both i, and no row view is passed.
        list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the list to show a row named name, taps it and returns the screen it started. */
    private <T extends Activity> T open(RecyclerView list, String name, Class<T> screen) throws Exception {
        // Waits until some visible row text equals name; the newly created playlist is expected as
        // the last row, which is scrolled into view and must show only its name.
        AndroidHost.waitFor(() -> texts(list).contains(name + "|"));
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        shadowOf(getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        assertEquals(name + "|", texts(row));
        click(row);
        // The intent is popped, its target is checked, and the same intent builds that activity,
        // so the activity sees whatever the row put in it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void videoPlaylistCreatedFilledAndOpened() throws Exception {
        // The add item opens the video playlist dialog here, since no other tab was picked after
        // setUp.
        assertTrue(create("Long drive").contains("New video playlist"));
        addVideo("plt-1", "Bayou Lanterns", "Long drive");
        addVideo("plt-2", "Examine the Tide", "Long drive");
        VideoDetailsOfMyPlaylistIdActivity details = open((RecyclerView) page(MyPlaylistVideoFragment.class)
                .findViewById(R.id.recycle_view), "Long drive", VideoDetailsOfMyPlaylistIdActivity.class);
        // Idles so that the details list has been filled before its rows are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Long drive", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        String rows = texts(details.findViewById(R.id.recycle_view));
        assertTrue(rows, rows.contains("Bayou Lanterns|") && rows.contains("Examine the Tide|"));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void emptyNameRefused() {
        int before = new VideoPlaylistStore(app).getPlaylists().size();
        // A name made only of spaces is refused with a toast, and the store's playlist count does
        // not change.
        create("   ");
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(before, new VideoPlaylistStore(app).getPlaylists().size());
    }

    @Test
    public void videoAddedTwiceIsKeptOnceButGoesIntoAnotherPlaylist() {
        create("Twice");
        // The id is taken now, before the second playlist becomes the last one.
        int id = lastVideoPlaylistId();
        addVideo("plt-3", "Empty Bleachers", "Twice");
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        // The same ytId added to the same playlist is refused with a toast, and the playlist still
        // holds one video.
        addVideo("plt-3", "Empty Bleachers", "Twice");
        assertEquals("Already in this playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new VideoManager(app).getPlaylistVideos(id).size());
        create("Twice more");
        // The same video is accepted into another playlist, so duplicates are judged per playlist,
        // and the first playlist still holds one.
        addVideo("plt-3", "Empty Bleachers", "Twice more");
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new VideoManager(app).getPlaylistVideos(id).size());
        assertEquals(1, new VideoManager(app).getPlaylistVideos(lastVideoPlaylistId()).size());
    }

    @Test
    public void audioPlaylistCreatedOnAudioTabAndOpened() throws Exception {
        // Selecting tab 1 makes the add item create audio playlists in PlaylistStore, so the video
        // store's size must stay the same.
        int videoPlaylists = new VideoPlaylistStore(app).getPlaylists().size();
        ((TabLayout) tabs().getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, tabs().getCurrentTab());
        assertTrue(create("Workout").contains("New audio playlist"));
        // The new audio playlist is appended at the end of PlaylistStore's list.
        assertEquals("Workout", new PlaylistStore(app).getPlaylists().get(new PlaylistStore(app).getPlaylists().size() - 1).getName());
        assertEquals(videoPlaylists, new VideoPlaylistStore(app).getPlaylists().size());
        TrackDetailsOfMyPlaylistIdActivity details = open((RecyclerView) page(MyPlaylistAudioFragment.class)
                .findViewById(R.id.recycle_view), "Workout", TrackDetailsOfMyPlaylistIdActivity.class);
        assertEquals("Workout", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        // A new audio playlist has no tracks, so its details screen shows the empty view.
        assertEquals(View.VISIBLE, details.findViewById(R.id.view_empty).getVisibility());
    }

    private int lastVideoPlaylistId() {
        // Needs at least one video playlist, and takes the last one in the store's list as the
        // newest.
        return new VideoPlaylistStore(app).getPlaylists().get(new VideoPlaylistStore(app).getPlaylists().size() - 1).getId();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Preorder search that tests v itself first; it returns the first match, or null when the
        // subtree holds none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Only a TextView's own visibility is checked, not its parents'. Each counted text is
        // followed by '|', so rows "A" and "B" give "A|B|".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
