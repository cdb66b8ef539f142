/*
 * Robolectric tests that build MainActivity and check its main screen: the bottom tabs switching
 * ViewPager pages, a picked colour theme and how it survives a restart, the drawer's settings and
 * about rows, the order in which back undoes things, and the radio page opening a details fragment
 * over frame_main. Each test gets a new activity from setUp, after a new AndroidHost is made, and
 * AndroidHost.settle runs after each test. Interactions go through click, which runs queued
 * main-looper work so that assertions see its effects. Started activities are read from the
 * application shadow's queue, which setUp empties first.
 */
package com.renrotix.listen;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.model.RadioObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.ColorTheme;
import unnamed.DiscoverFragment;
import unnamed.RadioAdapter;
import unnamed.RadioDetailsFragment;
import unnamed.SleepTimerDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * Kept so that the theme test can take the first activity down to destroy before building a
     * second one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DrawerLayout drawer;

    @After
    public void settle() throws InterruptedException {
        // JUnit runs this after every test, whether the test passed or failed.
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Made before the activity is built; the instance itself is not kept.
        new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist for the lookups below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.drawer_layout);
        // Runs work that the activity posted while starting, so it has finished before any test
        // begins.
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so this loop empties the queue of
        // activities started during startup. Later calls then see only intents caused by the
        // test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /**
     * A generic return lets callers assign to the view type they expect without a cast; a wrong
     * type fails with ClassCastException at the call site.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(View v) {
        // Work the click posts runs only when the main looper is idled, so assertions made after
        // click see its effects.
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickRow(int listId, int position) {
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // for a position with no bound holder.
        click(((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView);
    }

    private Toolbar bar() {
        return view(R.id.toolbar);
    }

    private int color(int id) {
        // Works only for views whose background is a plain ColorDrawable.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    @Test
    public void bottomTabsSwitchPagesTitleSearchBarAndAddItem() {
        // The expected highlight colour is read from the stored theme rather than fixed, so the
        // test holds whatever theme the settings start with.
        int primary = new AppSettings(app).getColorTheme().getPrimaryColor();
        int normal = activity.getResources().getColor(R.color.menu_bottom_content_normal);
        // Five pages: search is page 1 and My Playlist is page 3, which is the position
        // PlaylistsTest looks up.
        assertEquals(5, ((ViewPager) view(R.id.viewpager)).getAdapter().getCount());
        click(view(R.id.ll_bottom_search));
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("Search", bar().getTitle());
        assertEquals(View.VISIBLE, view(R.id.floating_search_view).getVisibility());
        assertTrue(view(R.id.txt_bottom_search).isSelected());
        assertFalse(view(R.id.txt_bottom_discover).isSelected());
        // The selected tab is tinted with the theme's primary colour and the others with
        // menu_bottom_content_normal, on both the label text and, through an SRC_ATOP filter, the
        // icon.
        assertEquals(primary, ((TextView) view(R.id.txt_bottom_search)).getCurrentTextColor());
        assertEquals(normal, ((TextView) view(R.id.txt_bottom_discover)).getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), ((ImageView) view(R.id.ic_bottom_search)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(normal, PorterDuff.Mode.SRC_ATOP), ((ImageView) view(R.id.ic_bottom_discover)).getColorFilter());
        // The add item is hidden on the search page and shown only on My Playlist, where the
        // floating search view is gone.
        assertFalse(bar().getMenu().findItem(R.id.action_add).isVisible());

        click(view(R.id.ll_bottom_playlist));
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("My Playlist", bar().getTitle());
        assertEquals(View.GONE, view(R.id.floating_search_view).getVisibility());
        assertTrue(bar().getMenu().findItem(R.id.action_add).isVisible());
    }

    @Test
    public void pickedThemeRecoloursScreenAndSurvivesRestart() {
        // Index 4 is both the row tapped and the expected stored index, so the theme list's order
        // and the row order must match.
        ColorTheme theme = AppUtils.getColorThemes().get(4);
        clickRow(R.id.recycle_view_theme, 4);
        assertEquals(4, new AppSettings(app).getColorTheme().getIndex());
        // One tap recolours the toolbar, the drawer header and the selected bottom tab with the
        // primary colour, and the status bar with the dark variant.
        assertEquals(theme.getPrimaryColor(), color(R.id.toolbar));
        assertEquals(theme.getPrimaryColor(), color(R.id.view_nav_header));
        assertEquals(theme.getPrimaryDarkColor(), activity.getWindow().getStatusBarColor());
        assertEquals(theme.getPrimaryColor(), ((TextView) view(R.id.txt_bottom_discover)).getCurrentTextColor());

        // Ends the first activity's lifecycle, so the new activity can only show theme 4 by
        // reading it back from AppSettings.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(theme.getPrimaryColor(), color(R.id.toolbar));
        assertEquals(theme.getPrimaryDarkColor(), activity.getWindow().getStatusBarColor());
        RecyclerView themes = view(R.id.recycle_view_theme);
        // The tick mark follows the stored theme: it is visible on row 4 and gone on row 0.
        assertEquals(View.VISIBLE, themes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img_theme_selected).getVisibility());
        assertEquals(View.GONE, themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_theme_selected).getVisibility());
    }

    @Test
    public void drawerSettingsAndAboutRows() {
        // Settings row 0 shows the sleep timer as a fragment dialog tagged "dialog"; row 1 starts
        // the system wireless settings screen.
        clickRow(R.id.recycle_view_setting, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SleepTimerDialog);
        clickRow(R.id.recycle_view_setting, 1);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // About rows 0 and 1 both carry this store link. Row 0 opens it directly, and row 1 starts
        // an outer intent whose EXTRA_INTENT holds a share intent with the link as its text, as
        // Intent.createChooser builds it.
        String store = "https://play.google.com/store/apps/details?id=com.renrotix.listen";
        clickRow(R.id.recycle_view_about, 0);
        // Each getNextStartedActivity call pops one intent, so every row click is checked against
        // exactly the intent that it started.
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        clickRow(R.id.recycle_view_about, 1);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        clickRow(R.id.recycle_view_about, 2);
        assertEquals("mailto:" + new AppSettings(app).getFeedbackEmail(), shadowOf(app).getNextStartedActivity().getDataString());
        clickRow(R.id.recycle_view_about, 3);
        // Only the developer-page prefix is checked, not the id that follows it.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        clickRow(R.id.recycle_view_about, 4);
        // The texts are joined as texts() joins them, so the app name and the version label must
        // be adjacent TextViews in the dialog.
        String texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("Listen|Version : 1.0|"));
    }

    /**
     * Walks the tree depth-first, appending each TextView's text plus '|', hidden ones included,
     * and recursing into ViewGroups. For example, a group holding TextViews "Listen" and "Version
     * : 1.0" yields "Listen|Version : 1.0|".
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void backClosesDrawerThenAsksToRateAndExitFinishes() {
        // Opened without animation so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Closing is animated, so the clock is moved on one second and computeScroll drives the
        // drawer's scroller to its end before the state is read.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // With nothing left to undo, back shows the rate prompt, and its positive button finishes
        // the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Rate for us"));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    private DiscoverFragment radioPage() {
        // Searches the activity's own fragments, which include the ViewPager pages, and fails with
        // an AssertionError if none is a DiscoverFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                return (DiscoverFragment) f;
            }
        }
        throw new AssertionError("no radio page");
    }

    private Fragment openRadio(View page) {
        // A single radio with only a title is enough for its row to bind and for the details
        // screen to show that title.
        RadioObject radio = new RadioObject();
        radio.setTitle("Night radio");
        ArrayList<RadioObject> radios = new ArrayList<>();
        radios.add(radio);
        // Sets the adapter's items directly, then idles so that row 0 is laid out before it is
        // clicked.
        RecyclerView list = page.findViewById(R.id.recycle_view);
        ((RadioAdapter) list.getAdapter()).setItems(radios);
        shadowOf(getMainLooper()).idle();
        click(list.findViewHolderForAdapterPosition(0).itemView);
        // Returns whatever fragment now sits in frame_main, so the caller checks its type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    @Test
    public void radioPageShowsNoResultAndOpensDetailsOverTheMenu() throws Exception {
        View page = radioPage().getView();
        // The empty view is waited for because it need not be visible by the end of setUp.
        AndroidHost.waitFor(() -> page.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_empty).getVisibility());
        assertEquals("No result", ((TextView) page.findViewById(R.id.txt_empty)).getText().toString());

        Fragment details = openRadio(page);
        assertTrue(details instanceof RadioDetailsFragment);
        assertEquals("Night radio", ((TextView) details.getView().findViewById(R.id.txt_title)).getText().toString());
        // While details are shown, the bottom menu is gone and the drawer is locked closed; the
        // back button restores both and leaves frame_main empty.
        assertEquals(View.GONE, view(R.id.view_bottom_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        click(details.getView().findViewById(R.id.btn_back));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main));
        assertEquals(View.VISIBLE, view(R.id.view_bottom_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void backLeavesRadioDetailsAndSearchQueryBeforeAskingToRate() {
        openRadio(radioPage().getView());
        // Back first pops the radio details fragment, before any query clearing or rate prompt.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main));
        assertEquals(View.VISIBLE, view(R.id.view_bottom_menu).getVisibility());

        click(view(R.id.ll_bottom_search));
        EditText bar = view(R.id.search_bar_text);
        bar.setText("rock");
        // On the search page with a query typed, back only clears the query and shows no dialog;
        // the next back reaches the rate prompt.
        activity.onBackPressed();
        assertEquals("", bar.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Rate for us"));
    }
}
