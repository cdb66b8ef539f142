/*
 * Runs the app's main screen: a five-page ViewPager driven by a bottom tab bar, a floating search
 * bar with live suggestions, a navigation drawer with the account header, theme picker, settings
 * and about lists, and a mini player bar backed by a bound audio service. onCreate wires these
 * pieces in a fixed order. It then starts the floating and player services once the overlay grant
 * allows. Most traffic between components arrives as broadcasts: actionReceiver handles theme, ad
 * and playback events, and accountReceiver handles sign-in, sign-out and playlist dialogs. Shared
 * state lives in the AppSettings preferences and in fields such as currentTab, searchText,
 * audioService and authState.
 */
package com.renrotix.listen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renrotix.listen.helper.AudioPlayerServives;
import com.renrotix.listen.helper.PlayerService;
import com.renrotix.listen.helper.ServiceFloating;
import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.TrackObject;
import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.AudioPlayerActivity;
import com.renrotix.listen.ui.AuthActivity;
import com.renrotix.listen.ui.BaseAppCompatActivity2;
import com.renrotix.listen.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AboutAdapter;
import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.AsyncLoader;
import unnamed.ColorTheme;
import unnamed.DiscoverFragment;
import unnamed.HistoryFragment;
import unnamed.HistoryTabFragment;
import unnamed.HistoryTabsFragment;
import unnamed.OAuthClient;
import unnamed.OAuthConfig;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistEditor;
import unnamed.PlaylistStore2;
import unnamed.RadioDetailsListener;
import unnamed.SearchFragment;
import unnamed.SearchListener;
import unnamed.SearchPagerAdapter;
import unnamed.SearchSuggestion;
import unnamed.SettingsAdapter;
import unnamed.SleepTimerDialog;
import unnamed.SuggestionAdapter;
import unnamed.ThemeAdapter;
import unnamed.TimeFormatter;
import unnamed.YoutubeClient;

/**
 * This activity is the single click listener for the tab bar, the drawer header and the mini
 * player, so onClick dispatches on view id. setupViewPager passes this activity to
 * radioFragment.setCallback and searchFragment.setListener. The overridden callbacks near the end
 * of the class respond by searching, finishing or locking the drawer.
 */
public class MainActivity extends BaseAppCompatActivity2 implements View.OnClickListener, RadioDetailsListener, SearchListener {

    /**
     * Root of the bottom tab bar. setupAppBar shifts it down through translationY as the app bar
     * scrolls away, and bottomMenu's measured height sets how far it moves.
     */
    private View tabRoot;
    private View bottomMenu;
    private DiscoverFragment radioFragment;
    private SearchFragment searchFragment;
    private HistoryTabFragment historyFragment;
    private HistoryTabsFragment playlistFragment;
    private HistoryFragment accountFragment;
    private ViewPager viewPager;

    /**
     * The five tab containers, icons and labels line up with the TAB_ constants. Labels change
     * color through a ColorStateList keyed on their selected state, while icons are recolored by
     * applyTabIconColors on every tab change.
     */
    private LinearLayout discoverTab, searchTab, historyTab, playlistTab, accountTab;
    private ImageView discoverIcon, searchIcon, historyIcon, playlistIcon, accountIcon;
    private TextView discoverLabel, searchLabel, historyLabel, playlistLabel, accountLabel;
    private SearchPagerAdapter pagerAdapter;
    private View navHeader;
    private TextView nameText;
    private TextView emailText;
    private CircleImageView avatarImage;

    private AppSettings preferences;
    private ThemeAdapter themeAdapter;
    /**
     * Rebuilt by reloadYoutubePlaylists. It is replaced with an empty list when a load starts and
     * with the fetched list when the load ends, and the result is then also written to
     * preferences.
     */
    public ArrayList<PlaylistObject> playlists;
    private SettingsAdapter settingsAdapter;
    private AboutAdapter aboutAdapter;

    private View floatingSearchView;
    private View dimBackground;
    /**
     * Black drawable behind the expanded search. animateDimBackground moves its alpha between 0
     * and 150 on the 0 to 255 scale, so content behind it stays partly visible.
     */
    private ColorDrawable dimDrawable;
    private EditText searchBarText;
    private ImageView leftAction;    // Back button, shown while the search view is expanded
    private ImageView clearButton;
    private RecyclerView suggestionsList;
    private SuggestionAdapter suggestionsAdapter;
    private InputMethodManager inputMethodManager;
    private boolean searchSuppressed;   // Suppresses suggestions while the text is set programmatically
    private InterstitialAd interstitialAd;
    private AlertDialog loadingDialog;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it stays null until the
     * bind from onStart completes. Most player code here checks it for null first.
     */
    private AudioPlayerServives audioService;

    private ImageView playHeaderButton;
    private TextView audioNameText, timeText;
    private ProgressBar playProgress;
    private View playerHomeView;
    private ImageView coverImage;
    /**
     * Last position and length read from the player service. updateProgress refreshes both; the
     * content-view broadcast refreshes the duration, which updateBuffer scales by.
     */
    private int playbackPosition = 0, playbackDuration = 0;

    /**
     * Holds at most one suggestion lookup. loadSuggestions and search cancel the previous one
     * before replacing it or clearing it.
     */
    AsyncLoader suggestionTask;
    ColorTheme colorStyle;
    AuthState authState;
    YoutubeClient youtubeHelper;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    MenuItem addMenuItem;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * These values must equal the page indices in setupViewPager's fragment list, because
     * selectTab passes them straight to setCurrentItem and switches on the literals 0 to 4.
     */
    int TAB_DISCOVER = 0, TAB_SEARCH = 1, TAB_HISTORY = 2, TAB_PLAYLIST = 3, TAB_ACCOUNT = 4;
    /**
     * Read by applyTabIconColors and onBackPressed; selectTab is the only method that writes it.
     */
    int currentTab = TAB_DISCOVER;

    /**
     * Mirrors the search field through the TextWatcher. It is also assigned directly before
     * programmatic text changes, so the focus and Back logic see the new value at once.
     */
    private String searchText = "";

    /**
     * Builds the toolbar and drawer toggle, reads the color theme, and gates service start-up on
     * the overlay grant. It then sets up the rest of the screen in the order the later comment
     * describes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, and both overrides only
        // call super. syncState, called after the toggle is added as a listener, makes the icon
        // match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // preferences must exist before anything below reads it. setAppActive(true) is matched by
        // setAppActive(false) in onDestroy and in the exit dialog, and onResume sets it true
        // again.
        preferences = new AppSettings(this);
        colorStyle = preferences.getColorTheme();
        preferences.setAppActive(true);
        AppUtils.init(this);
        // From API 23 the floating and player services start only once drawing overlays is
        // allowed. Otherwise the system overlay settings screen opens with request code 1234, and
        // onActivityResult checks again. Older versions need no such grant and start both services
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
            } else {
                startService(new Intent(MainActivity.this, ServiceFloating.class));
                startPlayerService();
            }
        } else {
            startService(new Intent(MainActivity.this, ServiceFloating.class));
            startPlayerService();
        }
        // With no network this only opens the connection settings; the rest of onCreate still
        // runs, and showLaunchAd checks the network again on its own.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showConnectionSettings(this);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Order matters. selectTab(TAB_DISCOVER), run inside setupViewPager, touches the tab
        // labels, icons and floatingSearchView, so setupBottomMenu and setupSearch must run first.
        // The app bar listener reads tabRoot and bottomMenu. applyColorTheme colors
        // navHeader, so the drawer must be set up before it.
        bindPlayerViews();
        setupBottomMenu();
        setupAppBar();
        setupSearch();
        setupNavigationDrawer();
        setupViewPager();
        // restoreAuthorization creates youtubeHelper. The playlist reloads started from
        // accountReceiver and refreshAccessToken are skipped while youtubeHelper is null.
        restoreAuthorization();
        applyColorTheme();
        // createLoadingDialog runs before maybeShowAds because the ad path calls showLoading,
        // which does nothing while loadingDialog is still null.
        createLoadingDialog();
        maybeShowAds();
        // Both receivers are registered last, after every view and fragment they touch exists.
        // onDestroy unregisters them.
        registerActionReceiver();
        registerAccountReceiver();
    }


    /**
     * Handles only request code 1234 from the overlay settings screen. Below API 23 it does
     * nothing, and other request codes are ignored.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1234:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // Ask again until the overlay permission is granted
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
                    } else {
                        startService(new Intent(MainActivity.this, ServiceFloating.class));
                        startPlayerService();
                    }
                }
                break;
        }
    }

    /**
     * Waits 1.5 seconds in doInBackground and then starts PlayerService from onPostExecute. Every
     * caller starts ServiceFloating just before, so PlayerService always starts after it.
     */
    private void startPlayerService() {
        new AsyncLoader(MainActivity.this) {
            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                startService(new Intent(activity, PlayerService.class));
            }
        }.start();
    }

    /**
     * Moves the tab bar down by the same fraction of its height that the app bar has scrolled off.
     * With an app bar of 168 px, a bottom menu of 56 px and a verticalOffset of -84, the fraction
     * is 0.5 and tabRoot moves 28 px down; at offset 0 it sits in place. The listener reads
     * tabRoot and bottomMenu, so setupBottomMenu must run first.
     */
    private void setupAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                tabRoot.setTranslationY((-((float) verticalOffset / appBarLayout.getMeasuredHeight())) * bottomMenu.getMeasuredHeight());
            }
        });
    }

    /**
     * Pins the toolbar by clearing its scroll flags, and removes the pager's scrolling behavior so
     * content no longer drives the app bar. Used for the search tab and while radio details are
     * shown; enableToolbarScroll reverses it.
     */
    private void disableToolbarScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams pagerParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.setBehavior(null);
        viewPager.setLayoutParams(pagerParams);
    }

    /**
     * SCROLL lets the toolbar scroll away with the content, and ENTER_ALWAYS brings it back on any
     * downward scroll. New behavior objects are installed on each call because
     * disableToolbarScroll set the pager's behavior to null. The ScrollingViewBehavior is what
     * lays the pager out below the app bar.
     */
    private void enableToolbarScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(appBarParams);

        CoordinatorLayout.LayoutParams pagerParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(
                viewPager.getContext(), null));
        viewPager.setLayoutParams(pagerParams);
    }


    /**
     * Wires the floating search bar. Focus expands it, typing feeds suggestions, the editor action
     * or a suggestion click runs search, and the left and clear buttons reset it. It must run
     * before setupViewPager, whose first selectTab touches floatingSearchView.
     */
    private void setupSearch() {
        floatingSearchView = findViewById(R.id.floating_search_view);

        dimBackground = findViewById(R.id.dim_background);
        dimDrawable = new ColorDrawable(Color.BLACK);
        dimDrawable.setAlpha(0);
        dimBackground.setBackground(dimDrawable);

        searchBarText = (EditText) findViewById(R.id.search_bar_text);

        // Set a listener to change the state of the search view when the search bar text focus
        // changes
        searchBarText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears searchSuppressed, so typing shows suggestions again after a
                // search. Losing focus collapses the bar only when the text is empty, so a
                // finished search keeps the bar expanded with its query.
                if (hasFocus) {
                    searchSuppressed = false;
                    animateSearchExpand();
                } else {
                    if (TextUtils.isEmpty(searchText)) {
                        animateSearchCollapse();
                    }
                }
            }
        });

        // The watcher also fires on programmatic setText, so searchText always tracks the field.
        // Suggestions and the clear button react only to user typing: search sets
        // searchSuppressed, so its own setText fetches nothing.
        searchBarText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                searchText = text.toString();

                // Suggestion logic
                if (searchBarText.hasFocus() && !searchSuppressed) {
                    if (TextUtils.isEmpty(searchText)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    loadSuggestions(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        // Let the user search when an editor action is triggered
        searchBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true in both branches, so the editor action is consumed whether a search
                // runs or the empty-keyword toast shows.
                if (!TextUtils.isEmpty(searchText)) {
                    search(searchText);
                } else {
                    Toast.makeText(activity, "Please enter a keyword to search!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // leftAction fully resets the search. searchText is emptied before clearFocus so the focus
        // listener sees empty text, the fragment goes back to showCountry, and the bar collapses.
        // The clear button instead empties the text but requests focus again so the user can keep
        // typing.
        leftAction = (ImageView) findViewById(R.id.left_action);
        clearButton = (ImageView) findViewById(R.id.clear_btn);
        // Hidden until the user types. The TextWatcher, onKeywordSelected and the Back handling
        // show or hide it afterwards.
        clearButton.setVisibility(View.GONE);

        // Set up the back/clear button
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = "";
                searchBarText.setText("");
                searchBarText.clearFocus();
                searchFragment.showCountry();
                animateSearchCollapse();
                clearButton.setVisibility(View.GONE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = "";
                searchFragment.showCountry();
                searchBarText.setText("");
                searchBarText.requestFocus();
                animateSearchExpand();
            }
        });
        // Starts collapsed: animates from the current left margin to the default action-bar size.
        animateSearchCollapse();

        // Set up suggestions
        suggestionsAdapter = new SuggestionAdapter(this);
        // A fixed size lets the list skip relayout when its items change. A suggestion click
        // copies its text into searchText and runs search, which writes the text into the field
        // without fetching new suggestions.
        suggestionsList = (RecyclerView) findViewById(R.id.suggestions_list);
        suggestionsList.setHasFixedSize(true);
        suggestionsList.setLayoutManager(new LinearLayoutManager(this));
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                searchText = suggestionsAdapter.getItems().get(position).getText();
                // Search off the selection
                search(searchText);
            }
        });
    }

    /**
     * Animates the bar's left margin from its current value to actionbar_default_size over 300 ms,
     * while the dim layer fades from 150 to 0. params is the live layout params object, so each
     * frame writes leftMargin and calls requestLayout for the change to show. leftAction hides as
     * soon as the animation starts.
     */
    private void animateSearchCollapse() {
        // Get the default action-bar height
        int collapsedLeftMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_default_size);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();
        ValueAnimator marginAnimator = ValueAnimator.ofInt(params.leftMargin, collapsedLeftMargin);
        marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (int) animation.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });
        marginAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftAction.setVisibility(View.GONE);
            }
        });
        marginAnimator.setDuration(300);
        marginAnimator.start();
        animateDimBackground(150, 0, null);
    }

    /**
     * Mirrors animateSearchCollapse: the left margin goes to 0 so the bar spans the full width,
     * leftAction appears at the start, and the dim layer fades from 0 to 150. If the bar is
     * already expanded, the margin animates from 0 to 0 and the dim fade restarts from 0.
     */
    private void animateSearchExpand() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();
        ValueAnimator marginAnimator = ValueAnimator.ofInt(params.leftMargin, 0);
        marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (int) animation.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });
        marginAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftAction.setVisibility(View.VISIBLE);
            }
        });
        marginAnimator.setDuration(300);
        marginAnimator.start();
        animateDimBackground(0, 150, null);
    }

    /**
     * Animates dimDrawable's alpha between the given values over 350 ms. The values are on the 0
     * to 255 alpha scale, and callers here use 0 and 150. The listener is attached only when it is
     * non-null.
     */
    private void animateDimBackground(int alphaFrom, int alphaTo, final Animator.AnimatorListener listener) {
        // The dim layer is clickable from the start of darkening until clearing starts, so it
        // takes taps meant for content behind the expanded search. While clearing, it lets them
        // through.
        if (alphaFrom < alphaTo) {
            dimBackground.setClickable(true);
        } else {
            dimBackground.setClickable(false);
        }

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(alphaFrom, alphaTo);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                dimDrawable.setAlpha(alpha);
            }
        });
        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        alphaAnimator.setDuration(350);
        alphaAnimator.start();
    }

    /**
     * Runs a query. It cancels any pending suggestion lookup so that late results cannot refill
     * the list, then sets searchSuppressed before setText so the watcher records the text without
     * fetching suggestions. Next it shows the fragment's results filtered by the text, clears
     * focus, empties the suggestions and hides the keyboard. Because the text is usually
     * non-empty, losing focus keeps the bar expanded. searchSuppressed stays true until the field
     * gains focus again.
     */
    public void search(String text) {
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }
        searchSuppressed = true;
        animateDimBackground(150, 0, null);
        searchBarText.setText(text);
        searchFragment.showSearch();
        searchFragment.applyFilter(text);
        searchBarText.clearFocus();
        suggestionsAdapter.setItems(new ArrayList<>());
        inputMethodManager.hideSoftInputFromWindow(searchBarText.getWindowToken(), 0);
    }

    /**
     * Called for user keystrokes. Each call cancels the lookup for the previous text through
     * AsyncLoader.cancel and drops the reference before starting a lookup for the new text.
     * onPostExecute replaces the adapter's items with whatever the lookup returned.
     */
    private void loadSuggestions(final String query) {
        // Cancel any existing suggestion tasks
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }

        suggestionTask = new AsyncLoader(MainActivity.this) {

            List<SearchSuggestion> results = new ArrayList<>();

            @Override
            public void doInBackground() {
                results = PlaylistStore2.getSuggestions(query);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                suggestionsAdapter.setItems(results);
            }
        };
        suggestionTask.start();
    }

    /**
     * Finds the tab bar views and registers this activity as the click listener of each tab
     * container; onClick maps their ids to selectTab. It must run before setupAppBar and
     * setupViewPager, which read these fields.
     */
    private void setupBottomMenu() {
        tabRoot = findViewById(R.id.layout_tab_root);
        bottomMenu = findViewById(R.id.view_bottom_menu);

        discoverTab = (LinearLayout) findViewById(R.id.ll_bottom_discover);
        discoverTab.setOnClickListener(this);
        searchTab = (LinearLayout) findViewById(R.id.ll_bottom_search);
        searchTab.setOnClickListener(this);
        historyTab = (LinearLayout) findViewById(R.id.ll_bottom_history);
        historyTab.setOnClickListener(this);
        playlistTab = (LinearLayout) findViewById(R.id.ll_bottom_playlist);
        playlistTab.setOnClickListener(this);
        accountTab = (LinearLayout) findViewById(R.id.ll_bottom_account);
        accountTab.setOnClickListener(this);

        discoverIcon = (ImageView) findViewById(R.id.ic_bottom_discover);
        searchIcon = (ImageView) findViewById(R.id.ic_bottom_search);
        historyIcon = (ImageView) findViewById(R.id.ic_bottom_history);
        playlistIcon = (ImageView) findViewById(R.id.ic_bottom_playlist);
        accountIcon = (ImageView) findViewById(R.id.ic_bottom_account);

        discoverLabel = (TextView) findViewById(R.id.txt_bottom_discover);
        searchLabel = (TextView) findViewById(R.id.txt_bottom_search);
        historyLabel = (TextView) findViewById(R.id.txt_bottom_history);
        playlistLabel = (TextView) findViewById(R.id.txt_bottom_playlist);
        accountLabel = (TextView) findViewById(R.id.txt_bottom_account);

    }

    /**
     * Moves the pager, then updates toolbar scrolling, the add menu item, the floating search bar
     * and the highlighted label for the given tab. currentTab is set before applyTabIconColors
     * because that method reads it. When setCurrentItem really changes the page, the pager
     * listener calls selectTab again with the same position and sets the title, so both passes
     * leave the same state. Only the search tab pins the toolbar and shows the search bar, and
     * only the playlist tab shows the add item.
     */
    private void selectTab(int tab) {
        viewPager.setCurrentItem(tab);
        currentTab = tab;
        switch (tab) {
            case 0:
                // addMenuItem stays null until onCreateOptionsMenu runs, so the first selectTab
                // from onCreate skips it. onCreateOptionsMenu then hides the item itself.
                if (addMenuItem != null) {
                    addMenuItem.setVisible(false);
                }
                enableToolbarScroll();
                applyTabIconColors(colorStyle);
                floatingSearchView.setVisibility(View.GONE);
                discoverLabel.setSelected(true);
                searchLabel.setSelected(false);
                historyLabel.setSelected(false);
                playlistLabel.setSelected(false);
                accountLabel.setSelected(false);
                break;
            case 1:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(false);
                }
                disableToolbarScroll();
                applyTabIconColors(colorStyle);
                floatingSearchView.setVisibility(View.VISIBLE);
                discoverLabel.setSelected(false);
                searchLabel.setSelected(true);
                historyLabel.setSelected(false);
                playlistLabel.setSelected(false);
                accountLabel.setSelected(false);
                break;
            case 2:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(false);
                }
                enableToolbarScroll();
                applyTabIconColors(colorStyle);
                floatingSearchView.setVisibility(View.GONE);
                discoverLabel.setSelected(false);
                searchLabel.setSelected(false);
                historyLabel.setSelected(true);
                playlistLabel.setSelected(false);
                accountLabel.setSelected(false);
                break;
            case 3:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                enableToolbarScroll();
                applyTabIconColors(colorStyle);
                floatingSearchView.setVisibility(View.GONE);
                discoverLabel.setSelected(false);
                searchLabel.setSelected(false);
                historyLabel.setSelected(false);
                playlistLabel.setSelected(true);
                accountLabel.setSelected(false);
                break;
            case 4:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(false);
                }
                enableToolbarScroll();
                applyTabIconColors(colorStyle);
                floatingSearchView.setVisibility(View.GONE);
                discoverLabel.setSelected(false);
                searchLabel.setSelected(false);
                historyLabel.setSelected(false);
                playlistLabel.setSelected(false);
                accountLabel.setSelected(true);
                default:
                break;
        }
    }

    /**
     * A ColorStateList uses the first entry whose states match, so state_selected must come first.
     * The empty state array matches any view and supplies the normal color. With this list set,
     * selectTab only needs to flip setSelected on the labels. Icons take a plain color filter
     * instead and are recolored at the end.
     */
    private void applyTabColors(ColorTheme colorTheme) {
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        colorTheme.getPrimaryColor(),
                        ContextCompat.getColor(this, R.color.menu_bottom_content_normal)
                }
        );
        discoverLabel.setTextColor(csl);
        searchLabel.setTextColor(csl);
        historyLabel.setTextColor(csl);
        playlistLabel.setTextColor(csl);
        accountLabel.setTextColor(csl);
        applyTabIconColors(colorTheme);
    }

    /**
     * Icons use a single color filter, not a state list, so they must be recolored on every tab
     * change. selectTab does this in every case.
     */
    private void applyTabIconColors(ColorTheme colorStyle) {
        // Exactly one icon gets the primary color and the other four get
        // menu_bottom_content_normal. A currentTab outside 0 to 4 changes nothing.
        if (currentTab == TAB_DISCOVER) {
            discoverIcon.setColorFilter(colorStyle.getPrimaryColor());
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            historyIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            playlistIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            accountIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == TAB_SEARCH) {
            discoverIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(colorStyle.getPrimaryColor());
            historyIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            playlistIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            accountIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == TAB_HISTORY) {
            discoverIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            historyIcon.setColorFilter(colorStyle.getPrimaryColor());
            playlistIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            accountIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == TAB_PLAYLIST) {
            discoverIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            historyIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            playlistIcon.setColorFilter(colorStyle.getPrimaryColor());
            accountIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
        } else if (currentTab == TAB_ACCOUNT) {
            discoverIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            historyIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            playlistIcon.setColorFilter(ContextCompat.getColor(this, R.color.menu_bottom_content_normal));
            accountIcon.setColorFilter(colorStyle.getPrimaryColor());
        }
    }

    /**
     * The order of fragments and titles fixes the page indices that the TAB_ constants name: 0
     * radio, 1 search, 2 history, 3 playlist, 4 account. The fragments get their listeners before
     * the adapter is attached.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        final List<Fragment> fragments = new ArrayList<>();
        radioFragment = new DiscoverFragment();
        searchFragment = new SearchFragment();
        historyFragment = new HistoryTabFragment();
        playlistFragment = new HistoryTabsFragment();
        accountFragment = new HistoryFragment();
        fragments.add(radioFragment);
        fragments.add(searchFragment);
        fragments.add(historyFragment);
        fragments.add(playlistFragment);
        fragments.add(accountFragment);
        searchFragment.setListener(this);
        radioFragment.setCallback(this);

        final List<String> titles = new ArrayList<>();
        titles.add("Radio");
        titles.add("Search");
        titles.add("History");
        titles.add("My Playlist");
        titles.add("Account");
        pagerAdapter.setPages(fragments, titles);
        // Set up the ViewPager with the sections adapter
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(TAB_DISCOVER);
        // A limit equal to the page count keeps all five fragments alive. This activity calls
        // straight into searchFragment and the others even when their page is off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        selectTab(TAB_DISCOVER);

        // Both swipes and setCurrentItem reach onPageSelected, which keeps the tab bar and title
        // in step with the visible page. The listener is added after the first selectTab, so no
        // title from titles is applied for the starting page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                setTitle(titles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Routes clicks from the mini player, tab bar and drawer header by view id. The next button
     * only broadcasts play.next for the player side to handle. Opening the full player uses a
     * slide transition, and closing the player asks the service to close and hides the mini
     * player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_player_audio_small:
                sendBroadcast(new Intent("action.myz.maudio.play.next"));
                break;
            case R.id.view_player_home:
                startActivity(new Intent(activity, AudioPlayerActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.layout_btn_play_header:
                togglePlayFromHeader();
                break;
            case R.id.btn_close_player:
                audioService.closePlayer();
                setPlayerHomeVisible(false);
                break;
            case R.id.ll_bottom_discover:
                selectTab(TAB_DISCOVER);
                break;
            case R.id.ll_bottom_search:
                selectTab(TAB_SEARCH);
                break;
            case R.id.ll_bottom_history:
                selectTab(TAB_HISTORY);
                break;
            case R.id.ll_bottom_playlist:
                selectTab(TAB_PLAYLIST);
                break;
            case R.id.ll_bottom_account:
                selectTab(TAB_ACCOUNT);
                break;
            case R.id.img_avatar:
            case R.id.txt_name:
                // Signed-out users trigger a sign-in broadcast, which accountReceiver handles with
                // restartSignIn. Signed-in users get the logout confirmation from
                // showSignOutDialog().
                if (!preferences.isLoggedIn()) {
                    activity.sendBroadcast(new Intent("action.floating.music.signin.account"));
                } else {
                    showSignOutDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * On every tab, Back is handled in this order: close an open drawer, then send the float-show
     * broadcast when the floating state is positive, then the restricted-mode close, then the
     * page's own back handling. exitOrGoHome runs only when that handling returns true;
     * the history tab has no such check. On the search tab, a focused or non-empty search field
     * is cleared and collapsed before the restricted-mode step.
     */
    @Override
    public void onBackPressed() {
        // Looks the drawer up again instead of reading drawerLayout; both refer to the
        // R.id.drawer_layout view.
        DrawerLayout drw = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (currentTab == TAB_DISCOVER) {
            if (drw.isDrawerOpen(Gravity.START)) {
                drw.closeDrawer(Gravity.START);
            } else if (preferences.getFloatingState() > 0) {
                Intent intent = new Intent("action.myz.INTENT_FLOAT_SHOW");
                intent.putExtra("showFloat", preferences.getFloatingState());
                sendBroadcast(intent);
            } else if (preferences.isRestrictedMode()) {
                if (preferences.getCloseMode() > 0) {
                    finish();
                } else {
                    sendBroadcast(new Intent("action.myz.ACTION_NOTIFICATION_CLOSE"));
                }
            } else {
                // exitOrGoHome runs only when the fragment's handleBack returns true; a false
                // return ends the handling here.
                if (radioFragment.handleBack()) {
                    exitOrGoHome();
                }
            }
        } else if (currentTab == TAB_SEARCH) {
            if (drw.isDrawerOpen(Gravity.START)) {
                drw.closeDrawer(Gravity.START);
            } else if (preferences.getFloatingState() > 0) {
                Intent intent = new Intent("action.myz.INTENT_FLOAT_SHOW");
                intent.putExtra("showFloat", preferences.getFloatingState());
                sendBroadcast(intent);
            } else if (!searchBarText.isFocused() && TextUtils.isEmpty(searchText)) {
                if (preferences.isRestrictedMode()) {
                    if (preferences.getCloseMode() > 0) {
                        finish();
                    } else {
                        sendBroadcast(new Intent("action.myz.ACTION_NOTIFICATION_CLOSE"));
                    }
                } else {
                    if (searchFragment.isEnabled()) {
                        exitOrGoHome();
                    }
                }
            } else {
                searchText = "";
                searchBarText.setText("");
                searchBarText.clearFocus();
                animateSearchCollapse();
                clearButton.setVisibility(View.GONE);
                searchFragment.showCountry();
            }
        } else if (currentTab == TAB_HISTORY) {
            if (drw.isDrawerOpen(Gravity.START)) {
                drw.closeDrawer(Gravity.START);
            } else if (preferences.getFloatingState() > 0) {
                Intent intent = new Intent("action.myz.INTENT_FLOAT_SHOW");
                intent.putExtra("showFloat", preferences.getFloatingState());
                sendBroadcast(intent);
            } else if (preferences.isRestrictedMode()) {
                if (preferences.getCloseMode() > 0) {
                    finish();
                } else {
                    sendBroadcast(new Intent("action.myz.ACTION_NOTIFICATION_CLOSE"));
                }
            } else {
                exitOrGoHome();
            }
        } else if (currentTab == TAB_PLAYLIST) {
            if (drw.isDrawerOpen(Gravity.START)) {
                drw.closeDrawer(Gravity.START);
            } else if (preferences.getFloatingState() > 0) {
                Intent intent = new Intent("action.myz.INTENT_FLOAT_SHOW");
                intent.putExtra("showFloat", preferences.getFloatingState());
                sendBroadcast(intent);
            } else if (preferences.isRestrictedMode()) {
                if (preferences.getCloseMode() > 0) {
                    finish();
                } else {
                    sendBroadcast(new Intent("action.myz.ACTION_NOTIFICATION_CLOSE"));
                }
            } else {
                // Exit is offered only when isTabsEnabled returns true.
                if (playlistFragment.isTabsEnabled()) {
                    exitOrGoHome();
                }
            }
        } else if (currentTab == TAB_ACCOUNT) {
            if (drw.isDrawerOpen(Gravity.START)) {
                drw.closeDrawer(Gravity.START);
            } else if (preferences.getFloatingState() > 0) {
                Intent intent = new Intent("action.myz.INTENT_FLOAT_SHOW");
                intent.putExtra("showFloat", preferences.getFloatingState());
                sendBroadcast(intent);
            } else if (preferences.isRestrictedMode()) {
                if (preferences.getCloseMode() > 0) {
                    finish();
                } else {
                    sendBroadcast(new Intent("action.myz.ACTION_NOTIFICATION_CLOSE"));
                }
            } else {
                if (accountFragment.isEnabled()) {
                    exitOrGoHome();
                }
            }
        }
    }

    /**
     * While the service is playing, Back sends the user to the home screen, so this activity is
     * not finished and playback goes on. Otherwise a dialog appears: Exit marks the app inactive
     * and finishes, and the other button opens the app's store page. Button colors are set after
     * show() because AlertDialog creates its buttons only when first shown, and getButton returns
     * null before that.
     */
    public void exitOrGoHome() {
        if (audioService != null && audioService.isPlaying()) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            // set title
            alertDialogBuilder.setTitle("Rate for us");
            // set dialog message
            alertDialogBuilder
                    .setMessage(activity.getResources().getString(R.string.exit_app_messager))
                    .setCancelable(true)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            preferences.setAppActive(false);
                            finish();
                        }
                    })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStyle.getPrimaryColor());
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStyle.getPrimaryColor());
        }
    }

    /**
     * Fills the drawer. The header shows account info and routes clicks to onClick, a two-column
     * grid picks the color theme, and two lists hold settings and about entries. Every item
     * handler closes the drawer after acting. This method must run before applyColorTheme, which
     * recolors navHeader.
     */
    private void setupNavigationDrawer() {
        // Nav Header
        navHeader = findViewById(R.id.view_nav_header);
        nameText = (TextView) findViewById(R.id.txt_name);
        emailText = (TextView) findViewById(R.id.txt_email);
        avatarImage = (CircleImageView) findViewById(R.id.img_avatar);

        // Set listeners to the header
        nameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        // Set initial profile data
        updateNavHeader();

        // Apply the initial color style to the header
        navHeader.setBackgroundColor(colorStyle.getPrimaryColor());

        // Setup Theme Picker
        final RecyclerView themeList = (RecyclerView) findViewById(R.id.recycle_view_theme);
        themeList.setHasFixedSize(true);
        themeList.setNestedScrollingEnabled(false);
        themeList.setLayoutManager(new GridLayoutManager(this, 2));
        themeAdapter = new ThemeAdapter(this, AppUtils.getColorThemes());
        themeList.setAdapter(themeAdapter);
        themeAdapter.setOnItemClickListener(new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Selecting a theme stores it and broadcasts INTENT_CHANGE_COLOR_STYLE.
                // actionReceiver answers with applyColorTheme, which reads the theme back from
                // preferences, so the store must come before the broadcast.
                ColorTheme colorStyle = themeAdapter.getItems().get(position);
                // Notify the adapter of the change
                themeAdapter.setSelectedPosition(position);
                // Set a new color value
                preferences.setColorTheme(colorStyle);
                // Let the activity know about the change
                sendBroadcast(new Intent("action.myz.INTENT_CHANGE_COLOR_STYLE"));
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        });

        // Highlights the saved theme by using its getIndex value as the adapter position. The
        // indices must therefore follow the order of the list from AppUtils.getColorThemes.
        themeAdapter.setSelectedPosition(preferences.getColorTheme().getIndex());

        // Setup Settings
        final RecyclerView settingList = (RecyclerView) findViewById(R.id.recycle_view_setting);
        settingList.setHasFixedSize(true);
        settingList.setNestedScrollingEnabled(false);
        settingList.setLayoutManager(new LinearLayoutManager(this));
        settingsAdapter = new SettingsAdapter(this);
        settingList.setAdapter(settingsAdapter);
        settingsAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position 0 opens the sleep timer dialog and position 1 opens the connection
                // settings; other positions only close the drawer.
                switch (position) {
                    case 0:
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        new SleepTimerDialog().show(ft, "dialog");
                        break;
                    case 1:
                        AppUtils.showConnectionSettings(activity);
                    default:
                        break;
                }
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        });

        // Setup about
        final RecyclerView aboutList = (RecyclerView) findViewById(R.id.recycle_view_about);
        aboutList.setHasFixedSize(true);
        aboutList.setNestedScrollingEnabled(false);
        aboutList.setLayoutManager(new LinearLayoutManager(this));
        aboutAdapter = new AboutAdapter(this);
        aboutList.setAdapter(aboutAdapter);
        aboutAdapter.setOnItemClickListener(new AboutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions 0 to 4, in order, open the store page, share the store link, send
                // feedback, open the developer page with the id from preferences, and show the
                // about dialog. Other positions only close the drawer.
                switch (position) {
                    case 0:
                        AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        break;
                    case 1:
                        AppUtils.shareText(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        break;
                    case 2:
                        AppUtils.sendFeedback(activity);
                        break;
                    case 3:
                        AppUtils.openUrl(activity, "https://play.google.com/store/apps/developer?id=" + preferences.getDeveloperId());
                        break;
                    case 4:
                        showAboutDialog();
                    default:
                        break;
                }
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * The logged-in branch shows the name and email, and loads the avatar only when its URL is
     * non-empty. The signed-out branch resets the avatar and shows the sign-in prompt.
     */
    private void updateNavHeader() {
        if (preferences.isLoggedIn()) {
            nameText.setText(preferences.getUserName());
            emailText.setText(preferences.getUserEmail());
            if (!TextUtils.isEmpty(preferences.getAvatarUrl())) {
                // Picasso shows the default avatar while the image loads and keeps it if loading
                // fails.
                Picasso.with(this)
                        .load(preferences.getAvatarUrl())
                        .placeholder(R.drawable.default_user_avatar)
                        .error(R.drawable.default_user_avatar).into(avatarImage);
            }
        } else {
            avatarImage.setImageResource(R.drawable.default_user_avatar);
            nameText.setText("Tap to sign in");
            emailText.setText("");
        }
    }

    /**
     * Builds the about content in code: a vertical layout with the app name and the version name
     * from PackageManager. The padding is in raw pixels, not dp. If the package lookup throws
     * NameNotFoundException, the version line stays empty and the dialog still shows.
     */
    private void showAboutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("About");

        LinearLayout lay = new LinearLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(params);
        lay.setOrientation(LinearLayout.VERTICAL);

        lay.setPadding(80, 50, 50, 00);

        TextView titleText = new TextView(activity);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleParams);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(18);
        titleText.setText(activity.getResources().getString(R.string.app_name));

        TextView versionText = new TextView(activity);
        ViewGroup.LayoutParams versionParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionText.setLayoutParams(versionParams);
        versionText.setTextColor(Color.BLACK);
        versionText.setTextSize(16);
        try {
            versionText.setText("Version : " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lay.addView(titleText);
        lay.addView(versionText);

        alert.setView(lay);

        alert.setNegativeButton("Ok", null);
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStyle.getPrimaryColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStyle.getPrimaryColor());
    }

    /**
     * Reloads the theme from preferences before painting, so a newly saved theme takes effect. It
     * also refreshes colorStyle, which tab icons and dialogs read later. It needs navHeader and
     * the tab views, so setupBottomMenu and setupNavigationDrawer must already have run.
     */
    public void applyColorTheme() {
        colorStyle = preferences.getColorTheme();
        applyStatusBarColor(colorStyle);
        toolbar.setBackgroundColor(colorStyle.getPrimaryColor());
        applyTabColors(colorStyle);
        navHeader.setBackgroundColor(colorStyle.getPrimaryColor());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ColorTheme colorStyle) {
        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, so both flags are adjusted first. Below API 21
        // nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colorStyle.getPrimaryDarkColor());
        }
    }

    /**
     * Subscribes actionReceiver to theme, ad and player actions. Each branch in actionReceiver's
     * onReceive needs its action listed here to be reached.
     */
    private void registerActionReceiver(){
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.myz.INTENT_SHOW_ADS_BACK_PLAYER");
        filter.addAction("action.myz.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        filter.addAction("action.myz.maudio.item.clickplay");
        filter.addAction("action.myz.maudio.update.content.view");
        filter.addAction("action.myz.maudio.buffer.update");
        filter.addAction("action.myz.maudio.update.seekbar");
        filter.addAction("action.myz.maudio.play.loading");
        filter.addAction("action.myz.maudio.ready.play");
        filter.addAction("action.myz.maudio.reload.control");
        filter.addAction("action.myz.ACTION_ITEM_LISTVIEW_CLICKED");
        filter.addAction("action.myz.maudio.send.pause.close");
        filter.addAction("action.myz.maudio.update.INTENT_AUDIO_CLOSE_PLAYER_FULL");
        registerAppReceiver(actionReceiver, filter);
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts sent by other apps are
     * not delivered to it. Older versions deliver only broadcasts from senders holding the app's
     * signature permission.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.renrotix.listen.permission.APP_BROADCAST", null);
        }
    }

    /**
     * Handles theme, ad and player broadcasts. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Dispatches on the action string. Play requests replace the service's track list and
            // play KEY_POSITION, which defaults to 0; they are dropped while the service is
            // unbound or the list is empty. Content updates show the mini player, cache the
            // duration that updateBuffer uses, and turn the service notification on.
            String action = intent.getAction();
            if (action.equals("action.myz.INTENT_CHANGE_COLOR_STYLE")) {
                applyColorTheme();
            } else if (action.equals("action.myz.INTENT_SHOW_ADS_BACK_PLAYER")) {
                showAdOnce();
            } else if ("action.myz.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {
                // Nothing to do for this action
            } else if (action.equals("action.myz.maudio.item.clickplay")) {
                ArrayList<TrackObject> tracks = intent.getParcelableArrayListExtra("KEY_LIST_TRACKS");
                int position = intent.getIntExtra("KEY_POSITION", 0);
                if (audioService != null && tracks.size() > 0) {
                    audioService.setTracks(tracks);
                    audioService.playIndex(position);
                }
            } else if ("action.myz.maudio.ready.play".equals(action)) {
                togglePlayOnReady();
            } else if ("action.myz.maudio.play.loading".equals(action)) {
                playProgress.setVisibility(View.VISIBLE);
            } else if ("action.myz.maudio.update.seekbar".equals(action)) {
                updateProgress();
            } else if ("action.myz.maudio.buffer.update".equals(action)) {
                int percent = intent.getIntExtra("percent", 0);
                updateBuffer(percent);
            } else if ("action.myz.maudio.update.content.view".equals(action)) {
                if (audioService != null) {
                    setPlayerHomeVisible(true);
                    TrackObject track = audioService.getCurrentTrack();
                    playbackDuration = audioService.getDuration();

                    showTrack(track);
                    audioService.setNotificationEnabled(true);
                    audioService.updateNotification();

                    getFragmentManager().executePendingTransactions();
                }
            } else if ("action.myz.maudio.reload.control".equals(action)) {
                updatePlayButton();
            } else if ("action.myz.maudio.update.INTENT_AUDIO_CLOSE_PLAYER_FULL".equals(action)) {
                setPlayerHomeVisible(false);
            } else if ("action.myz.maudio.send.pause.close".equals(action)) {
                setPlayerHomeVisible(false);
            } else if ("action.myz.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                // Pause the player when a list item is clicked
                if (audioService != null && audioService.isPlaying()) {
                    audioService.pause();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate and unbinds the player service.
        // Setting audioConnection to null afterwards means it is unbound at most once.
        super.onDestroy();
        preferences.setAppActive(false);
        unregisterReceiver(actionReceiver);
        unregisterReceiver(accountReceiver);
        if (audioConnection != null) {
            unbindService(audioConnection);
            audioConnection = null;
        }
    }

    /**
     * Logout confirmation. "Yes" revokes the token and clears cookies (revokeAccessToken), then
     * clears local account state (handleSignOut), which drops the token.
     */
    public void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Confirm logout").setMessage(activity.getResources().getString(R.string.sign_out)).setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                revokeAccessToken();
                handleSignOut();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        // The window type is set before show() because a window's type cannot change once the
        // window is added. AppUtils.getOverlayWindowType supplies the type.
        dialog.getWindow().setType(AppUtils.getOverlayWindowType());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStyle.getPrimaryColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStyle.getPrimaryColor());
    }

    /**
     * The revoke request runs on a new thread because network calls are not allowed on the main
     * thread. The token goes through AppUtils.serviceUrl before posting. All cookies are removed
     * after the request, whether or not it threw IOException.
     */
    public void revokeAccessToken() {
        CookieSyncManager.createInstance(activity);
        final CookieManager cookieManager = CookieManager.getInstance();
        // Read here, before handleSignOut clears it.
        final String token = preferences.getAccessToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new DefaultHttpClient().execute(new HttpPost(AppUtils.serviceUrl("https://accounts.google." + "com" +
                            "/o/oauth2/revoke?token=" + token)));
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                cookieManager.removeAllCookie();
            }
        }).start();
    }

    /**
     * Loads the stored auth state. Only when it parses and its isAuthorized() check passes is the token
     * refreshed and the app marked authorized; otherwise authorized is set to false. youtubeHelper
     * is created first, because the refresh path uses it.
     */
    public void restoreAuthorization() {
        youtubeHelper = new YoutubeClient(this);
        authState = loadAuthState();
        if (authState != null && authState.isAuthorized()) {
            refreshAccessToken();
            preferences.setAuthorized(true);
        } else {
            preferences.setAuthorized(false);
        }
    }

    /**
     * Wipes the stored auth state, the account and the authorized flag, then opens AuthActivity.
     * Reloading authState from the cleared preferences yields null. Unlike handleSignOut, it sends
     * no logout broadcast and does not redraw the nav header; onLoginSuccess updates the header
     * after sign-in.
     */
    private void restartSignIn() {
        authState = null;
        clearAuthState();
        authState = loadAuthState();
        preferences.setLoggedIn(false);
        preferences.clearAccount();
        preferences.setAuthorized(false);
        try {
            startAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAuthActivity() {
        startActivity(new Intent(this, AuthActivity.class));
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so a
     * loadAuthState right after it already sees the key removed.
     */
    private void clearAuthState() {
        getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                .remove("AUTH_STATE").apply();
    }

    /**
     * Returns null when the key is missing or empty, or when it holds JSON that AuthState cannot
     * parse, so callers only need a null check.
     */
    private AuthState loadAuthState() {
        SharedPreferences mPrefs = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        String rawAuthState = mPrefs.getString("AUTH_STATE", null);
        if (!TextUtils.isEmpty(rawAuthState)) {
            try {
                return AuthState.jsonDeserialize(rawAuthState);
            } catch (JSONException jsonException) {
                return null;
            }
        }
        return null;
    }

    /**
     * Runs only while logged in. It posts the stored refresh token to OAuthConfig.TOKEN_URL in the
     * background, and a null response changes nothing. Otherwise access_token is stored (null if
     * the response lacks it), and playlists reload when youtubeHelper exists. It is called from
     * restoreAuthorization, every onResume and a connected network change, so runs can overlap;
     * the loading flag in reloadYoutubePlaylists drops extra reloads while one is running.
     */
    public void refreshAccessToken() {
        if (preferences.isLoggedIn()) {
            new AsyncLoader(MainActivity.this) {
                JSONObject response;

                @Override
                public void doInBackground() {
                    response = new OAuthClient().requestToken(OAuthConfig.TOKEN_URL, preferences.getRefreshToken());
                }

                @Override
                public void onPostExecute() {
                    super.onPostExecute();
                    if (response != null) {
                        String accessToken = response.optString("access_token", null);
                        preferences.setAccessToken(accessToken);
                        if (youtubeHelper != null) {
                            reloadYoutubePlaylists();
                        }
                    }
                }
            }.start();

        }
    }

    /**
     * Clears the auth state and account data, broadcasts logout success and redraws the header as
     * signed out. Unlike restartSignIn, it leaves the authorized flag as it is and starts no
     * sign-in.
     */
    private void handleSignOut() {
        authState = null;
        clearAuthState();
        authState = loadAuthState();
        preferences.setLoggedIn(false);
        preferences.clearAccount();
        sendBroadcast(new Intent("action.floating.music.logout.account.success"));
        updateNavHeader();
    }

    /**
     * Handles account and playlist-dialog broadcasts. Sign-in restarts authorization, sign-out
     * asks for confirmation, and a connected network change refreshes the token. The two dialog
     * actions pass the videoObject extra to PlaylistDialogs.
     */
    BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.floating.music.signin.account".equals(action)) {
                restartSignIn();

            } else if ("action.floating.music.signout.account".equals(action)) {
                showSignOutDialog();
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (intent.getExtras() != null) {
                    // networkInfo is read from the extras and must be CONNECTED; any other state
                    // or a missing extra does nothing.
                    NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get("networkInfo");
                    if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                        refreshAccessToken();
                    }
                }
            } else if ("action.floating.music.reload.youtube.playlist".equals(action)) {
                if (youtubeHelper != null) {
                    reloadYoutubePlaylists();
                }
            } else if ("action.floating.music.login.success".equals(action)) {
                onLoginSuccess();
            } else if ("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE".equals(action)){
                VideoObject videoObject = intent.getParcelableExtra("videoObject");
                PlaylistDialogs.showAddToYoutubePlaylistDialog(activity, videoObject);
            } else if ("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST".equals(action)){
                VideoObject videoObject = intent.getParcelableExtra("videoObject");
                PlaylistDialogs.showAddToPlaylistDialog(activity, videoObject);
            }
        }
    };

    private void registerAccountReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.floating.music.signin.account");
        intentFilter.addAction("action.floating.music.login.success");
        intentFilter.addAction("action.floating.music.signout.account");
        intentFilter.addAction("action.floating.music.reload.youtube.playlist");
        intentFilter.addAction("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE");
        intentFilter.addAction("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
        registerAppReceiver(accountReceiver, intentFilter);
    }

    /**
     * Reloads playlists when youtubeHelper exists, then shows the signed-in header and a toast.
     */
    private void onLoginSuccess() {
        // Once successfully authorized, load playlists
        if (youtubeHelper!= null) {
            reloadYoutubePlaylists();
        }
        updateNavHeader();

        Toast.makeText(this, "Logged in successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * True from the start of a playlist load until its onPostExecute. A reload requested during
     * that time is dropped, not queued.
     */
    boolean playlistsLoading = false;

    /**
     * Sets playlists to an empty list at once, so readers see an empty list until the load ends.
     * The background step waits one second before fetching. onPostExecute then clears the loading
     * flag and saves the result to preferences.
     */
    private void reloadYoutubePlaylists()
    {
        if (!playlistsLoading) {
            playlistsLoading = true;
            playlists = new ArrayList<PlaylistObject>();
            new AsyncLoader(MainActivity.this) {
                @Override
                public void doInBackground() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    playlists = youtubeHelper.getPlaylists();
                }

                @Override
                public void onPostExecute() {
                    super.onPostExecute();
                    playlistsLoading = false;
                    preferences.setYoutubePlaylists(playlists);
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        // Starts PlayerService again on each resume unless restricted mode is on; from API 23 it
        // also needs the overlay grant. The token is refreshed on every resume, including the
        // first one after onCreate.
        super.onResume();
        preferences.setAppActive(true);
        if (!preferences.isRestrictedMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(activity, PlayerService.class));
                }
            } else {
                startService(new Intent(activity, PlayerService.class));
            }
        }
        refreshAccessToken();
    }

    /**
     * Destroys any earlier ad before creating a new one with the placement id from preferences.
     * Callers show the loading dialog first, and both onError and onAdLoaded dismiss it. A loaded
     * ad is shown at once rather than kept for later.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(this, preferences.getFacebookInterstitialId());

        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("MainActivity", "onError()---> : " + adError.getErrorMessage());
                hideLoading();
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                hideLoading();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * The dialog is not cancelable, so Back cannot dismiss it while an ad loads. The transparent
     * window background leaves only the inflated layout visible.
     */
    private void createLoadingDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(layout);
        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Both helpers accept a null dialog. hideLoading also checks isShowing, so callers can run it
     * when the dialog is already gone.
     */
    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Restricted mode suppresses the launch ad.
     */
    public void maybeShowAds() {
        if (!preferences.isRestrictedMode()) {
            showLaunchAd();
        }
    }

    /**
     * Returns without showing anything when offline. Only launch ad type 1 shows an interstitial;
     * any other value does nothing.
     */
    private void showLaunchAd() {
        if (!AppUtils.isNetworkAvailable(this)){
            return;
        }
        if (preferences.getLaunchAdType() == 1) {
            // Show the Facebook ad at launch
            showLoading();
            showInterstitialAd();
        }
    }

    /**
     * Follows the same rules as showLaunchAd but reads the back ad type: offline or a type other
     * than 1 shows nothing.
     */
    private void showBackAd() {
        if (!AppUtils.isNetworkAvailable(this)){
            return;
        }

        if (preferences.getBackAdType() == 1) {
            showLoading();
            showInterstitialAd();
        }

    }

    /**
     * The flag in preferences makes the back ad show at most once while the flag stays 1. It is
     * set to 1 even when showBackAd returned early because of no network or another ad type, so
     * that chance is used up rather than retried.
     */
    private void showAdOnce(){
        if (preferences.getBackAdShown() == 0){
            showBackAd();
            preferences.setBackAdShown(1);
        }
    }

    // Connect to the audio player service
    @Override
    public void onStart() {
        // Calling startService before bindService keeps the service running after this activity
        // unbinds, since a started service lives until it is stopped. BIND_IMPORTANT asks the
        // system to treat the service as being as important as this client.
        super.onStart();
        Intent playIntent = new Intent(this, AudioPlayerServives.class);
        startService(playIntent);
        bindService(playIntent, audioConnection, Context.BIND_IMPORTANT);
    }

    /**
     * Binds the mini player views and routes their clicks to onClick. The bar and its loading
     * spinner start hidden, and the content-view broadcast shows the bar once a track is loaded.
     */
    private void bindPlayerViews() {
        coverImage = (ImageView) findViewById(R.id.img_cover_audio);
        playHeaderButton = (ImageView) findViewById(R.id.btn_play_header);
        findViewById(R.id.layout_btn_play_header).setOnClickListener(this);
        findViewById(R.id.btn_close_player).setOnClickListener(this);
        findViewById(R.id.btn_next_player_audio_small).setOnClickListener(this);
        audioNameText = (TextView) findViewById(R.id.txt_name_audio);
        timeText = (TextView) findViewById(R.id.txt_time_track);
        playProgress = (ProgressBar) findViewById(R.id.progressBar_play);
        playProgress.setVisibility(View.GONE);
        playerHomeView = findViewById(R.id.view_player_home);
        playerHomeView.setOnClickListener(this);

        setPlayerHomeVisible(false);
    }

    /**
     * Fills the mini player for a new track: button state, scrolling title, a time label that
     * starts at 00:00 against the track's duration, and the cover. The cover falls back to
     * ic_audio when the artwork URL is empty or fails to load.
     */
    private void showTrack(TrackObject track) {
        updatePlayButton();
        setTrackName(track.getTitle());
        timeText.setText("00:00/" + TimeFormatter.formatTime(track.getDuration()));

        if (!TextUtils.isEmpty(track.getArtworkUrl())) {
            Picasso.with(activity).load(track.getArtworkUrl()).placeholder(R.drawable.ic_audio).error(R.drawable.ic_audio).into(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.ic_audio);
        }
    }

    private void setPlayerHomeVisible(boolean visible) {
        if (visible) {
            playerHomeView.setVisibility(View.VISIBLE);
        } else {
            playerHomeView.setVisibility(View.GONE);
        }
    }

    /**
     * A TextView marquee scrolls only while the view is selected, so setSelected(true) goes with
     * the MARQUEE ellipsize.
     */
    public void setTrackName(String trackName) {
        audioNameText.setText(trackName);
        audioNameText.setSelected(true);
        audioNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * Shows pause while playing and play otherwise. The loading spinner is hidden only in the
     * playing branch; the paused branch leaves its visibility as it was.
     */
    private void updatePlayButton() {
        if (audioService != null) {
            if (audioService.isPlaying()) {
                playHeaderButton.setImageResource(R.drawable.ic_pause_no_circle);
                playProgress.setVisibility(View.GONE);
            } else {
                playHeaderButton.setImageResource(R.drawable.ic_play_no_circle);
            }
        }
    }

    /**
     * Converts a buffer percentage into a position on the duration's scale, using the
     * playbackDuration from the last update: percent 40 with duration 200000 gives 80000.
     * Multiplying before dividing keeps integer precision, and percent times duration must fit in
     * an int.
     */
    private void updateBuffer(int percent) {
        int bufferedPosition = percent * playbackDuration / 100;
    }

    // Updates the elapsed/total time label from the service
    private void updateProgress() {
        // Skips the update when the service is unbound or not in an active state. The label is
        // rewritten only for a positive duration, so an unknown length keeps the previous text.
        if (audioService == null || !audioService.isActiveState()) {
            return;
        }
        playbackPosition = audioService.getCurrentPosition();
        playbackDuration = audioService.getDuration();

        if (playbackDuration > 0) {
            timeText.setText(TimeFormatter.formatTime(playbackPosition) + "/" + TimeFormatter.formatTime(playbackDuration));
        }

    }

    /**
     * In an active state, the header button pauses a STARTED player and starts playback in any
     * other state. When the service is not active, the current track's stream URL is longer than
     * 10 characters and the state is ERROR, the current index is played again. Other inactive
     * states do nothing.
     */
    private void togglePlayFromHeader() {
        if (audioService != null && audioService.isActiveState()) {
            if (audioService.getState() == AudioPlayerServives.PlayerState.STARTED) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else if (audioService != null && audioService.getCurrentTrack().getStreamUrl().length() > 10) {
            if (audioService.getState() == AudioPlayerServives.PlayerState.ERROR) {
                audioService.playIndex(audioService.getCurrentIndex());
            }
        }
    }

    /**
     * Reacts to the ready-to-play broadcast. A PAUSED state goes through pausePlayback, so the
     * icon shows play, and any other active state starts playback. An inactive or unbound service
     * does nothing.
     */
    private void togglePlayOnReady() {
        if (audioService != null && audioService.isActiveState()) {
            if (audioService.getState() == AudioPlayerServives.PlayerState.PAUSED) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * The icon changes to pause only after play() is called, so an inactive service leaves the
     * button as it was.
     */
    protected void startPlayback() {
        if (audioService == null || !audioService.isActiveState()) {
            return;
        }
        audioService.play();
        playHeaderButton.setImageResource(R.drawable.ic_pause_no_circle);
    }

    /**
     * Unlike startPlayback, the icon changes to play even when the service is unbound or inactive.
     */
    protected void pausePlayback() {
        if (audioService != null && audioService.isActiveState()) {
            audioService.pause();
        }
        playHeaderButton.setImageResource(R.drawable.ic_play_no_circle);
    }

    // Handle audio service connection
    private ServiceConnection audioConnection = new ServiceConnection() {
        // The binder is cast to AudioPlayerServives.PlayerBinder to reach the service.
        // onServiceDisconnected clears the reference, so later code sees null.
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            audioService = ((AudioPlayerServives.PlayerBinder) service).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            audioService = null;
            serviceBound = false;
        }
    };

    boolean serviceBound = false;

    @Override
    public void onScreenStateChanged() {
    }

    @Override
    public void onCloseRequested() {
        // The close request finishes this activity.
        finish();
    }

    @Override
    public void onKeywordSelected(String query) {
        // An empty query is ignored. Otherwise the bar expands and the clear button shows before
        // search runs, because search clears focus and never expands the bar itself.
        if (!TextUtils.isEmpty(query)) {
            animateSearchExpand();
            clearButton.setVisibility(View.VISIBLE);
            search(query);
        }
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onRadioDetailsShown(boolean shown) {
        // While radio details are shown, the toolbar is pinned, the bottom tab bar is gone and the
        // drawer is locked. Hiding the details restores all three.
        if (shown) {
            disableToolbarScroll();
            bottomMenu.setVisibility(View.GONE);
            setDrawerEnabled(false);
        } else {
            enableToolbarScroll();
            bottomMenu.setVisibility(View.VISIBLE);
            setDrawerEnabled(true);
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks opening it by swipe. Disabling the
        // indicator hides the toolbar's drawer icon.
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(lockMode);
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        // Hidden at creation; selectTab shows it only on the playlist tab.
        addMenuItem = menu.findItem(R.id.action_add);
        if (addMenuItem != null){
            addMenuItem.setVisible(false);
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add action depends on the playlist fragment's inner tab: tab 0 opens the create
        // dialog from PlaylistDialogs, and any other tab opens the one from PlaylistEditor. The
        // item is consumed even when playlistFragment is null, and other items go to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.action_add) {
            if (playlistFragment != null) {
                if (playlistFragment.getCurrentTab() == 0) {
                    PlaylistDialogs.showCreatePlaylistDialog(this);
                } else {
                    PlaylistEditor.showCreateDialog(this);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
