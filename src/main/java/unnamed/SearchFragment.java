/*
 * Runs the search screen, which holds a tag cloud of artist names and a two-tab pager of video and
 * audio result lists, and switches between a search view and a country view. setupViews builds the
 * tags, the pager and the theme colours, marks the fragment ready, and registers a receiver that
 * reapplies the colours on a broadcast. applyFilter forwards a keyword to both tab fragments, and
 * tag taps hand the tag text to the listener. showCountry may, on the first visit recorded in
 * AppSettings, load an interstitial ad behind a non-cancelable loading dialog. onDestroy
 * unregisters the receiver, closes the dialog and destroys the ad.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renrotix.listen.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchFragment extends Fragment
{
    private Activity activity;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View dividerView;
    private View searchView;
    private View countryView;

    /**
     * Created in setupViewPager; applyFilter calls both directly.
     */
    private VideoListFragment videoFragment;
    private TrackListFragment audioFragment;

    private SearchPagerAdapter pagerAdapter;

    private AppSettings settings;
    private SearchListener listener;

    private InterstitialAd interstitialAd;
    private AlertDialog loadingDialog;

    /**
     * Guards applyFilter so keywords are not sent before the tab fragments exist.
     */
    private boolean ready = false;
    /**
     * Tracks which of the two views is shown, so showSearch does nothing when search is already
     * open.
     */
    private boolean searchOpen = false;

    /**
     * Must be set before any tag is tapped, because onTagClick calls it without a null check.
     */
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.view_fragment_search, container, false);

        setupViews(rootView);
        // Runs after setupViews because it inflates with the activity that setupViews assigns.
        createLoadingDialog();

        return rootView;
    }


    protected void setupViews(View v)
    {
        activity = getActivity();

        settings = new AppSettings(activity);

        searchView = v.findViewById(R.id.view_search);
        countryView = v.findViewById(R.id.view_country);

        // Order matters: applyColorStyle reads dividerView and tabLayout, which setupViewPager
        // looks up.
        setupTags(v);
        setupViewPager(v);
        applyColorStyle();

        // ready must be set before applyFilter, which otherwise does nothing. The empty filter
        // only sets both tabs' keyword to empty; neither tab loads anything for it.
        ready = true;
        applyFilter("");

        // Registered on the activity; onDestroy unregisters the same receiver.
        registerColorReceiver();
    }

    /**
     * Before ready is set, the keyword is dropped; after that, the same keyword goes to both tabs.
     */
    public void applyFilter(String filter)
    {
        if (ready)
        {
            videoFragment.search(filter);
            audioFragment.search(filter);
        }
    }


    private void applyColorStyle()
    {
        // The divider and the tab indicator take the theme's primary colour; the broadcast
        // receiver calls this again when the theme changes.
        ColorTheme theme = settings.getColorTheme();

        dividerView.setBackgroundColor(theme.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(theme.getPrimaryColor());
    }

    private void setupViewPager(View v)
    {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

        List<Fragment> fragments = new ArrayList<Fragment>();

        videoFragment = new VideoListFragment();
        audioFragment = new TrackListFragment();

        // Pages and titles are matched by index: 0 is video and 1 is audio.
        fragments.add(videoFragment);
        fragments.add(audioFragment);

        List<String> titles = new ArrayList<String>();
        titles.add("Video");
        titles.add("Audio");

        pagerAdapter.setPages(fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit equal to the page count (2) keeps both pages alive instead of letting the pager
        // drop the one off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        // With autoRefresh false, the tabs are built once from the adapter and do not follow later
        // changes to it.
        tabLayout.setupWithViewPager(viewPager, false);

        dividerView = v.findViewById(R.id.view_tab_divider);
    }

    /**
     * Clears searchOpen so the next showSearch switches back. The ad check runs on every call but
     * acts only on the first visit.
     */
    public void showCountry()
    {
        searchOpen = false;
        searchView.setVisibility(View.GONE);
        countryView.setVisibility(View.VISIBLE);
        showAdOnFirstVisit();
    }

    public void showSearch()
    {
        if (!searchOpen)
        {
            searchOpen = true;
            searchView.setVisibility(View.VISIBLE);
            countryView.setVisibility(View.GONE);
        }
    }

    ArrayList<String> tagNames;
    /**
     * Split on ';' only, so entries with commas or surrounding spaces stay as single, untrimmed
     * names; parseArtists shows only the first 50.
     */
    String artistList = "A boogie wit da Hoodie;Ayo;Adele;Ariana Grande;Alessia Cara;" +
            "Amine;Arcade Fire;A$AP Ferg;Aaron Watson;Andrew McMahon in th...;" +
            "All Time Low;Alex Da Kid;Alt - J;Audioslave;Bruno Mars;Big Sean;" +
            "Brett Young;Blake Shelton;Brett Eldredge;Black bear;" +
            "Brantley Gilbert;Brad Paisley;Brothers Osborne;Bryson Tiller;" +
            "Billy Currington;Bastille;Bleachers;Blink - 182;The Chainsmokers;" +
            "Chris Stapleton;Childish Gambino;Calvin Harris;Chris Brown;Chris Lane;" +
            "Chris Janson;Carly Pearce;Charlie Puth;Chance the Rapper;Cage the Elephant;" +
            "Drake;DJ Khaled;Dustin Lynch;Dylan Scott;Darius Rucker;Dierks Bentley;" +
            "Dan + Shay;Demi Lovato;DJ Snake;D.R.A.M.;Devin Dawson;Drake White;" +
            "The Dirty Heads;Dua Lipa;Ed Sheeran;Eric Church;Easton Corbin;" +
            "Eminem;Electric Light Orche...;Empire of the Sun;Evanescence;Electric Guest;" +
            "Elvis Presley;Elton John;Elevation Worship;Enrique Iglesias;Elle King;" +
            "Eagles;Future;Florida Georgia Line;French Montana;Future;Fitz & the Tantrums;" +
            "Foo Fighters;Fall Out Boy;Foster the People;Five Finger Death Punch;Fleetwood Mac;" +
            "Future & Young Thug;Florence + the Machine;Fifth Harmony;Frank Ocean;" +
            "Gucci Mane;Garth Brooks;Gorillaz;G - Eazy;GoldLink;" +
            "Green Day;Granger Smith;Greta Van Fleet;Ghost;gnash;" +
            "George Michael;Grace VanderWaal;Grateful Dead;Grouplove;Halsey;Highly Suspect;" +
            "Harry Styles;High Valley;Hailee Steinfeld;HAIM;The Head and the Heart;" +
            "Hollywood Undead;Hellyeah;Halestorm;Hey Violet;Hunter Hayes;Hillsong United;" +
            "Imagine Dragons;I Prevail;Incubus;In this Moment;Iron & Wine;The Isley Brother &...;" +
            "J.Cole;Jon Pardi;Jason Aldean;John Mayer;James Arthur;Judah & the Lion;" +
            "Jay - Z;John Legend;Justin Moore;Josh Turner;Junia Michaels;Jon Bellion;" +
            "Justin Timberlake;Justin Bieber;Kendrick Lamar;Khalid;Kodak Black;" +
            "Keith Urban;Kane Brown;Kenny Chesney;Kyle;Kelsea Ballerini;Kaleo;" +
            "Kip Moore;The Killers;Kings of Leon;Kesha;Katy Perry;" +
            "Lil Uzi Vert;Linkin Park;Like Combs;The Lumineers;Logic;Luke Bryan;" +
            "Little Big Town;Lana Del Rey;Lady Antebellum;Luis Fonsi;Lady Gaga;" +
            "LANco;Lil Wayne;Lord Huron;" +
            "Migos;Metallica;Miranda Lambert;Maren Morris;Maroon 5;Meek Mill;" +
            "Machine Gun Kelly;Midland;Michael Ray;" +
            "Morgan Waallen;Major Lazer;Marian Hill;Macklemore;MISSIO;" +
            "Nill Horan;Needtobreathe;NF;Nicki Minaj;Nothing More;" +
            "Nav;Nickelback;NAV;Noah Cyrus;The Natinal;" +
            "Nine Inch Nails;Neil Diamond;Nick Drake;Nebu Kiniza;" +
            "Old Dominion;Original Broadway Cast;Ocean Park Standoff;" +
            "Ozuna;Offset;OK Go;ODESZA;Oh Wonder;One OK Rock;Of Mice & Men;Overkill;OneRepublic;" +
            "Old 97's;Post Malone;Playboi Carti;Portugal.The Man;Pentatonix;Paramore;" +
            "Papa Roach;PnB Rock;Panic!At the Disco;P!nk;PartyNextDoor;" +
            "Prince;Parmalee;Phoenix;Prince and the Revol...;" +
            "Queens of the Stone Age;Queen;Quality Control; " +
            "Rae Sremmurd;Rihanna;The Revivalists;Russ;Rag'n' Bone Man;" +
            "Rascal Flatts;Russell Dickerson;Rob $tone;Rise Against;Roya Blood;" +
            "Red Hot Chili Peppers;RaeLynn;Reba McEntire,The Rolling Stones;" +
            "Soundtrack;Sam Hunt;Shawn Mendes;SZA,Sound Track;Sia;Sam Smith;" +
            "Scotty McCreery;Sir Sly;Skillet;Shinedown;Stone Sour;Starset;" +
            "Soundgarden;Twnenty One Pilots;Thomas Rhett;Travis Scott;Taylor Swift;" +
            "Tom Petty;Tee Grizzley;Tim McGraw;Theory of a Deadman;" +
            "Trent Harmon;Tay - K;Tom Petty & the Hear...;Thirty Seconds to Mars;" +
            "Trey Songz;Train;U2;Unspoken;Ugly Gold;The Used;Upchurch;Usher;" +
            "Vance Joy;Volbeat;Vince Guaraldi Trio;Vince Staples;Van Morrison;" +
            "Vic Mensa;Veil of Maya;The Weeknd;Weezer;Walker Hayes;Walk the Moon;" +
            "Wisin;Wiz Khailifa;Wham!;Wale;William Michael Morgan;The War on Drugs;" +
            "Wille Nelson;Wu - Tang;Warren Zevon;Welshly Arms;" +
            "XXXTENTACION;X Ambassadors; The xx; " +
            "Yo Gotti;Yfn Lucci;Young Thug;Young M;YoungBoy Never Broke...;" +
            "Young Dolph;YBN Nahmir;The Youngbloods;YG;Yelawolf;Young the Giant;Young Jeezy;" +
            "Zach Williams;Zac Brown Bland;Zedd;Zay Hilfigerrr;ZAYN;Zaza Larsson;ZZ Ward";

    // Tag background colors, one picked at random per tag
    int[] colors = {
            -9380924, -20133, -26726, -7482794, -8139009, -5730843, -3568155
            ,-7477854, -8085926 ,-9380963 ,-40607 ,-10388481};
    /**
     * getView draws a new colour each time it builds a tag view, so tag colours are not kept when
     * views are rebuilt.
     */
    Random random = new Random();


    private void setupTags(final View parent) {


        parseArtists();

        final TagFlowLayout tagFlowLayout = (TagFlowLayout) parent.findViewById(R.id.tag_flow_layout);

        final LayoutInflater inflater = LayoutInflater.from(activity);

        // The adapter is backed by tagNames, so parseArtists must fill it first.
        final TagAdapter<String> tagAdapter = new TagAdapter<String>(tagNames) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                // The tag is inflated against the flow layout for its layout params but not
                // attached; the layout adds it itself.
                View v = inflater.inflate(R.layout.item_artist_tag, tagFlowLayout, false);
                TextView text = (TextView) v.findViewById(R.id.txt_name);
                text.setText(data);


                View root = v.findViewById(R.id.root);
                root.setBackground(AppUtils.createTagBackground(activity,
                        colors[random.nextInt(colors.length)]));
                return v;
            }
        };

        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tapped tag's text goes straight to the listener as the search keyword.
                listener.onKeywordSelected(tagAdapter.getItem(position));
                return true;
            }
        });
    }

    /**
     * Takes the first 50 names in list order. The list needs at least 50 entries, or artists[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void parseArtists() {
        tagNames = new ArrayList<>();
        // With n fixed at 50, the list always holds exactly 50 names whenever enough entries
        // exist.
        String [] artists = artistList.split(";");
        int n = 50;
        for (int i = 0; i < n; i++){
            tagNames.add(artists[i]);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Color -changed receiver
    ///////////////////////////////////////////////////////////////////////////
    private void registerColorReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // The action string must match the one checked in onReceive.
        filter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
        activity.registerReceiver(colorReceiver, filter);
    }

    private BroadcastReceiver colorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the colour-change action reapplies the theme colours.
            if (intent.getAction().equals("action.myz.INTENT_CHANGE_COLOR_STYLE"))
            {
                applyColorStyle();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister intent receiver
        activity.unregisterReceiver(colorReceiver);
        // Closes the loading dialog if it is still up when the fragment goes away.
        hideLoadingDialog();
        if (interstitialAd != null) interstitialAd.destroy();
    }

    //---------------------------------------------------
    // Interstitial AD
    //---------------------------------------------------
    private void loadInterstitialAd()
    {
        // Destroys any earlier ad before the field points to a new one.
        if (interstitialAd != null) interstitialAd.destroy();

        // The ad unit id comes from the settings.
        interstitialAd = new InterstitialAd(activity, settings.getInterstitialAdId());
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the dialog is closed and the ad destroyed, so the user is not left
                // behind the non-cancelable dialog.
                hideLoadingDialog();
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it loads, right after the dialog closes.
                hideLoadingDialog();
                // Show the ad when it's loaded
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading runs asynchronously; the outcome arrives in the listener above.
        interstitialAd.loadAd();
    }

    private void createLoadingDialog()
    {
        // Inflated with no parent, since the dialog provides its own container.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_loading, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so it closes only through hideLoadingDialog: on ad load, ad error or
        // onDestroy.
        builder.setCancelable(false);
        builder.setView(view);

        loadingDialog = builder.create();
        // A transparent window background leaves only the custom layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showLoadingDialog()
    {
        if (loadingDialog != null) loadingDialog.show();
    }

    private void hideLoadingDialog()
    {
        // Dismissing only while showing keeps repeated calls harmless, for example an ad error
        // followed by onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    private void showAdOnFirstVisit()
    {
        // A value of 0 means no attempt yet. The flag becomes 1 even when maybeShowAd returns
        // early, so only the first visit ever tries.
        if (settings.getSearchAdShown() == 0)
        {
            maybeShowAd();
            settings.setSearchAdShown(1);
        }
    }

    private void maybeShowAd()
    {
        // Do not show ad if internet is not available
        if (!AppUtils.isNetworkAvailable(activity)) return;

        // Only ad mode 1 shows ads. The dialog opens before loading so that it covers the wait.
        if (settings.getAdMode() == 1)
        {
            showLoadingDialog();
            loadInterstitialAd();
        }
    }

    public boolean isEnabled()
    {
        return true;
    }
}
