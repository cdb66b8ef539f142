/*
 * Robolectric tests for MainActivity's search page: suggestions while typing, and searches started
 * from the keyboard, a suggestion or an artist tag. They also cover clear and back, a landscape
 * round trip, paged loading on the video and audio result tabs, handing a tapped result to
 * playback, and the no-result state. setUp builds the activity, calls host.runStartedServices,
 * opens the search tab, and keeps the search bar and the SearchFragment for the helpers. Results
 * arrive asynchronously, so tests poll through waitFor on counts read via list(), which gives
 * null, and so a count of -1, until a tab's fragment exists.
 */
package com.renrotix.listen;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrotix.listen.helper.PlayerService;
import com.renrotix.listen.model.TrackObject;
import com.renrotix.listen.model.VideoObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppSettings;
import unnamed.SearchFragment;
import unnamed.TrackListFragment;
import unnamed.VideoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Kept for runStartedServices in setUp and for audioService in the audio playback test.
     */
    private AndroidHost host;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText bar;
    private SearchFragment search;

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.runStartedServices();
        activity.findViewById(R.id.ll_bottom_search).performClick();
        idle();
        bar = (EditText) activity.findViewById(R.id.search_bar_text);
        // Keeps the last SearchFragment among the activity's fragments; list() finds the result
        // tabs through its child fragment manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) search = (SearchFragment) f;
        }
    }

    /** The result list of the tab, once the tabs are shown and built. */
    private RecyclerView list(Class<?> tab) {
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            // Gives null while the tab's fragment has not been created yet.
            if (tab.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        AndroidHost.waitFor(done);
        // Checks once more after AndroidHost.waitFor returns, so a condition that still fails
        // stops the test here with this message.
        assertTrue("not done in time", done.getAsBoolean());
    }

    private void type(String text) {
        bar.requestFocus();
        bar.setText(text);
        // Fires the field's search action as the keyboard's search key would. No idle follows, so
        // callers wait for the results themselves.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int count(RecyclerView list) {
        // A tab that is not built counts as -1, so a wait for a count such as 0 cannot pass before
        // the tab exists.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private int videos() {
        return count(list(VideoListFragment.class));
    }

    private int tracks() {
        return count(list(TrackListFragment.class));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first so the holder at position is bound; binding a late row is also what makes
        // the result tabs fetch their next page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean searchShown() {
        // Results count as shown only when view_search is visible and view_country is not.
        return activity.findViewById(R.id.view_search).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.view_country).getVisibility() != View.VISIBLE;
    }

    @Test
    public void typingShowsSuggestionsAndATapSearchesIt() throws Exception {
        final RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestions_list);
        bar.requestFocus();
        bar.setText("lant");
        // Typing "lant" without submitting yields five suggestions.
        waitFor(() -> count(suggestions) == 5);
        assertEquals("Golden Lanterns (Demo)", text(row(suggestions, 1), R.id.txt_suggestion));
        // Tapping a suggestion copies its text into the bar, empties the suggestion list and
        // searches that text, here finding one video.
        row(suggestions, 1).performClick();
        assertEquals("Golden Lanterns (Demo)", bar.getText().toString());
        assertEquals(0, count(suggestions));
        assertTrue(searchShown());
        waitFor(() -> videos() == 1);
        assertEquals("Golden Lanterns (Demo)", text(row(list(VideoListFragment.class), 0), R.id.txt_title));
    }

    @Test
    public void keyboardSearchesAndClearAndBackReset() throws Exception {
        // An empty keyword is refused with a toast, and the results stay hidden.
        type("");
        assertEquals("Please enter a keyword to search!", ShadowToast.getTextOfLatestToast());
        assertFalse(searchShown());
        type("orchard");
        assertTrue(searchShown());
        // "orchard" matches five videos and two tracks.
        waitFor(() -> videos() == 5 && tracks() == 2);
        assertEquals("Salt Orchard", text(row(list(TrackListFragment.class), 1), R.id.txt_title));
        assertTrue(activity.findViewById(R.id.clear_btn).isShown());
        // Clear empties the bar and hides the results.
        activity.findViewById(R.id.clear_btn).performClick();
        assertEquals("", bar.getText().toString());
        assertFalse(searchShown());
        type("orchard");
        assertTrue(searchShown());
        // Back resets like clear and also takes focus away from the bar.
        activity.onBackPressed();
        assertEquals("", bar.getText().toString());
        assertFalse(bar.hasFocus());
        assertFalse(searchShown());
    }

    @Test
    public void theFirstFiftyArtistsAreTagsAndATapSearchesOne() throws Exception {
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tag_flow_layout);
        // Exactly fifty tags are shown in list order; indexes 0, 25 and 49 are checked by name.
        assertEquals(50, tags.getChildCount());
        assertEquals("A boogie wit da Hoodie", text(tags.getChildAt(0), R.id.txt_name));
        assertEquals("Devin Dawson", text(tags.getChildAt(49), R.id.txt_name));
        assertEquals("Bastille", text(tags.getChildAt(25), R.id.txt_name));
        // A tag tap copies its name into the bar and searches it, like a suggestion tap.
        tags.getChildAt(25).performClick();
        assertEquals("Bastille", bar.getText().toString());
        assertTrue(searchShown());
        waitFor(() -> videos() == 1);
        assertEquals("Bastille Day Parade", text(row(list(VideoListFragment.class), 0), R.id.txt_title));
    }

    /** The floating player's full screen turns the screen to landscape and back. */
    @Test
    public void afterFullScreenAndBackTagsSearchAndBackStillWork() throws Exception {
        // Each pass broadcasts the full-screen flag, then applies the matching orientation: true
        // goes to landscape and false back to portrait.
        for (boolean full : new boolean[]{true, false}) {
            app.sendBroadcast(new Intent("action.myz.INTENT_CHANGE_FULL_SCREEN").putExtra("full", full));
            idle();
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = full ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            controller.configurationChange(turned);
            idle();
            // configurationChange may recreate the activity, so activity is read again from the
            // controller, and bar after the loop.
            activity = controller.get();
        }
        bar = (EditText) activity.findViewById(R.id.search_bar_text);
        ((ViewGroup) activity.findViewById(R.id.tag_flow_layout)).getChildAt(25).performClick();
        assertTrue(searchShown());
        waitFor(() -> videos() == 1);
        type("orchard");
        waitFor(() -> videos() == 5);
        activity.onBackPressed();
        assertFalse(searchShown());
    }

    @Test
    public void videoTabLoadsTheNextPageNearTheEndAndATapPlays() throws Exception {
        type("session");
        // The first page holds twenty videos; binding row 19 fetches the next page, which brings
        // the total to 24.
        waitFor(() -> videos() == 20);
        row(list(VideoListFragment.class), 19);
        // Also waits for item 23 to be non-null, not only for the count to reach 24.
        waitFor(() -> videos() == 24 && ((unnamed.VideoAdapter) list(VideoListFragment.class).getAdapter()).getItems().get(23) != null);
        View tapped = row(list(VideoListFragment.class), 22);
        String title = text(tapped, R.id.txt_title);
        assertTrue(title.contains("(Session)"));
        while (shadowOf(app).getNextStartedService() != null) { } // MainActivity's own start of PlayerService
        tapped.performClick();
        // The tap starts PlayerService with the tapped position and the whole loaded list of 24
        // videos.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(22, started.getIntExtra("KEY_POSITION", -1));
        ArrayList<VideoObject> list = started.getParcelableArrayListExtra("KEY_LIST_VIDEOS");
        assertEquals(24, list.size());
        assertEquals(title, list.get(22).getName());
    }

    @Test
    public void audioTabLoadsPagesUntilNoneIsLeftAndATapPlaysFromThatTrack() throws Exception {
        type("night");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tracks also come twenty at a time: binding row 19 brings the total to 30, and binding
        // row 29 adds nothing more.
        waitFor(() -> tracks() == 20);
        row(list(TrackListFragment.class), 19);
        waitFor(() -> tracks() == 30);
        row(list(TrackListFragment.class), 29);
        assertEquals(30, tracks());
        // Leaves time for any further page to arrive before checking that the count stayed at 30.
        Thread.sleep(200);
        idle();
        assertEquals(30, tracks());
        View tapped = row(list(TrackListFragment.class), 3);
        String title = text(tapped, R.id.txt_title);
        tapped.performClick();
        // A track tap sends a broadcast rather than starting a service; the newest broadcast
        // carries position 3 and all 30 tracks.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("action.myz.maudio.item.clickplay", play.getAction());
        assertEquals(3, play.getIntExtra("KEY_POSITION", -1));
        ArrayList<TrackObject> list = play.getParcelableArrayListExtra("KEY_LIST_TRACKS");
        assertEquals(30, list.size());
        assertEquals(title, list.get(3).getTitle());
        // ShadowMediaPlayer needs media info for a data source before it can play it; the key is
        // the track's stream URL plus the client_id query, with a 200000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.get(3).getStreamUrl() + "?client_id="
                + new AppSettings(app).getClientId()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        idle();
        // After idling, the host's audio service holds the tapped track and is playing.
        assertEquals(title, host.audioService.getCurrentTrack().getTitle());
        assertTrue(host.audioService.isPlaying());
    }

    @Test
    public void aQueryWithNoMatchOrNoAnswerShowsNoResultOnBothTabs() throws Exception {
        // A query with no match and a service that cannot be reached both end in the same
        // no-result state on both tabs.
        type("zzqx");
        waitFor(() -> noResult(VideoListFragment.class) && noResult(TrackListFragment.class));
        assertEquals(0, videos());
        assertEquals(0, tracks());
        // A working query in between shows that the tabs leave the no-result state before the
        // second failure.
        type("orchard");
        waitFor(() -> videos() == 5 && tracks() == 2);
        System.setProperty("listen.service", "http://127.0.0.1:1"); // nothing answers there
        type("night");
        waitFor(() -> noResult(VideoListFragment.class) && noResult(TrackListFragment.class));
        assertEquals(0, videos());
        assertEquals(0, tracks());
    }

    private boolean noResult(Class<?> tab) {
        RecyclerView list = list(tab);
        // The empty view is looked up next to the list in its parent. The result is false while
        // the tab is not built, while the view is hidden, or while its text differs.
        View empty = list == null ? null : ((View) list.getParent()).findViewById(R.id.view_empty);
        return empty != null && empty.isShown() && "No result".equals(text(empty, R.id.txt_empty));
    }
}
