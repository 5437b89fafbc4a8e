/*
 * Hosts the radio app's single screen: a navigation drawer that swaps fragments into one content
 * frame, and a sliding panel that shows the current station in a collapsed bar and in an expanded
 * player. Playback state lives in static fields of Constant (playList, playPosition, isPlaying,
 * isRadio, exoPlayer). The player controls read and update these fields, either by calling
 * exoPlayer directly or by sending PLAY, NEW or STOP intents to PlayService. setPlaybackState
 * brings that state to the views and posts a PlaybackStateEvent on the default EventBus. Station
 * changes go through playStationWithAds, which may wait for an interstitial before playStation
 * runs; the activity also handles banners, consent, review prompts, theming and the exit dialog.
 */
package net.normerio.radio.deutschland.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pkmmte.view.CircularImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import net.normerio.radio.deutschland.MyApplication;
import net.normerio.radio.deutschland.fragments.FragmentFavorite;
import net.normerio.radio.deutschland.fragments.FragmentMain;
import net.normerio.radio.deutschland.fragments.FragmentSearch;
import net.normerio.radio.deutschland.fragments.FragmentTrends;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.service.PlayService;
import net.normerio.radio.deutschland.utils.Constant;
import net.normerio.radio.deutschland.utils.StatusBarView;

import unnamed.AdManager;
import unnamed.AdUtils;
import unnamed.AnalyticsHelper;
import unnamed.AppConstants;
import unnamed.AppReminder;
import unnamed.ColorHelper;
import unnamed.ConsentHelper;
import unnamed.LocalStore;
import unnamed.NetworkHelper;
import unnamed.PlaybackStateEvent;

/**
 * Acts as its own drawer listener: onCreate registers it on the NavigationView, and
 * onNavigationItemSelected passes the item id to handleNavigation.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    View lollipopView;
    StatusBarView statusBar;
    SlidingUpPanelLayout slidingPanel;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    FragmentManager fragmentManager;
    /**
     * Used for status-bar and window setup in onCreate, and later for the theme background
     * drawable and for toasts.
     */
    NetworkHelper uiHelper;
    ColorHelper themeColors;
    ProgressDialog progressDialog;
    /**
     * Becomes true only at the end of onCreate; onResume checks it before reapplying a pending
     * theme change.
     */
    Boolean created = false;
    /**
     * Backs the favourite toggle and the favourite icon state; it is created in onCreate, so the
     * favourite handlers depend on onCreate having run.
     */
    LocalStore favourites;
    /**
     * Records which end the sliding panel last reached: true once the slide offset reaches 1,
     * false at 0. onPanelSlide uses it to tell a collapse in progress from an expand.
     */
    Boolean panelExpanded = false;

    CircularProgressBar loader, loaderCollapse;
    SeekBar seekBar;
    CircularImageView playerImage;
    RoundedImageView radioImage;
    ImageView playButton, shareButton, nextButton, previousButton, nextExpandButton,
            previousExpandButton, favExpandButton, collapseButton, volumeButton;
    FloatingActionButton fabPlay;

    TextView playerNameText, songNameText, songExpandText, radioNameExpandText, radioExpandText,
            songDurationText, totalDurationText, freqText;

    RelativeLayout songSeekbarLayout, expandLayout, collapseLayout;
    LinearLayout collapseColorLayout, collapsePlayLayout, expandPlayerLayout;

    /**
     * Null until loadBannerAd creates it, so the lifecycle methods check it before pausing,
     * resuming or destroying it.
     */
    private AdView bannerAd;
    private AdView secondBannerAd = null;
    private FrameLayout adContainer;
    private ReviewManager reviewManager;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and progressUpdater may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Each run calls updateProgress, which posts this same runnable again after 1000 ms while
     * Constant.isPlaying holds, giving a one-second refresh loop.
     */
    private final Runnable progressUpdater = () -> updateProgressSafely();

    private void onNextExpandClick(View v) {
        // The same navigation as onNextClick. Index 0 follows the last index, so with 5 entries,
        // position 4 goes to 0. An entry equal to "nativeAds" is a marker, not a station, so it is
        // stepped over once, to index 0 when the marker is last.
        if (Constant.playList.size() > 0) {
            if (Constant.playPosition != Constant.playList.size() - 1) {
                Constant.playPosition = Constant.playPosition + 1;

                // Example: with [A, nativeAds, B] at position 0, the step gives 1, which is a
                // marker, so (1 + 1) % 3 = 2 and B plays.
                if (Constant.playList.get(Constant.playPosition).equals("nativeAds")) {
                    Constant.playPosition = (Constant.playPosition + 1) % Constant.playList.size();
                }
            } else {
                Constant.playPosition = 0;
            }
            // Both branches call playStationWithAds, so isRadio does not change the path here.
            if (Constant.isRadio) {
                playStationWithAds(Constant.playPosition);
            } else {
                playStationWithAds(Constant.playPosition);
            }
        }
    }

    private void onPreviousClick(View v) {
        // Previous wraps the other way: position 0 goes to size - 1, so with 5 entries it goes to
        // 4. A "nativeAds" marker just before the current position is skipped once, to size - 1
        // when the marker is first.
        if (Constant.playList.size() > 0) {
            if (Constant.playPosition != 0) {
                Constant.playPosition = Constant.playPosition - 1;

                // Example: with [A, nativeAds, B] at position 2, the step gives 1, which is a
                // marker, so (1 - 1 + 3) % 3 = 0 and A plays. Adding the size keeps the value from
                // going negative before the modulo.
                if (Constant.playList.get(Constant.playPosition).equals("nativeAds")) {
                    Constant.playPosition = (Constant.playPosition - 1 + Constant.playList.size()) % Constant.playList.size();
                }
            } else {
                Constant.playPosition = Constant.playList.size() - 1;
            }
            if (Constant.isRadio) {
                playStationWithAds(Constant.playPosition);
            } else {
                playStationWithAds(Constant.playPosition);
            }
        }
    }

    /**
     * Wired to the expanded player's previous button and has the same body as onPreviousClick; a
     * change to one should be mirrored in the other so both buttons behave alike.
     */
    private void onPreviousExpandClick(View v) {
        if (Constant.playList.size() > 0) {
            if (Constant.playPosition != 0) {
                Constant.playPosition = Constant.playPosition - 1;

                if (Constant.playList.get(Constant.playPosition).equals("nativeAds")) {
                    Constant.playPosition = (Constant.playPosition - 1 + Constant.playList.size()) % Constant.playList.size();
                }
            } else {
                Constant.playPosition = Constant.playList.size() - 1;
            }
            if (Constant.isRadio) {
                playStationWithAds(Constant.playPosition);
            } else {
                playStationWithAds(Constant.playPosition);
            }

        }
    }

    /**
     * Acts only when PlayService has a current item, but toggles the playlist entry at
     * playPosition, so both are expected to point at the same station. A true result from
     * toggleFavourite is shown as added (fav_hover_white icon and add_to_fav toast); false is
     * shown as removed.
     */
    private void onFavClick(View v) {
        if (PlayService.getInstance().getCurrentItem() != null) {
            CategoryItem item = (CategoryItem) Constant.playList.get(Constant.playPosition);
            if (favourites.toggleFavourite(item)) {
                favExpandButton.setImageDrawable(getResources().getDrawable(net.normerio.radio.deutschland.R.mipmap.fav_hover_white));
                Toast.makeText(BaseActivity.this, getString(net.normerio.radio.deutschland.R.string.add_to_fav), Toast.LENGTH_SHORT).show();
            } else {
                favExpandButton.setImageDrawable(getResources().getDrawable(net.normerio.radio.deutschland.R.mipmap.fav_white));
                Toast.makeText(BaseActivity.this, getString(net.normerio.radio.deutschland.R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds plain text of the form "<listining_to> - <station name>", a newline, then "<app_name>
     * - " plus the share URL prefix and the package name, and sends it as ACTION_SEND.
     */
    private void onShareClick(View v) {
        if (Constant.playList.size() > 0) {
            CategoryItem item = (CategoryItem) Constant.playList.get(Constant.playPosition);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(net.normerio.radio.deutschland.R.string.listining_to) + " - " + item.getName() + "\n" + getString(net.normerio.radio.deutschland.R.string.app_name) + " - " + NetworkHelper.getShareUrlPrefix() + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * Runs when AdManager invokes the first-play interstitial callback, and only forwards to
     * playStation.
     */
    private void playAfterInterstitial(int position) {
        playStation(position);
    }

    /**
     * Same forwarding for the randomly chosen interstitial in playStationWithAds.
     */
    private void playAfterAd(int position) {
        playStation(position);
    }

    /**
     * Wraps updateProgress for the repeating runnable, so an exception in one tick is printed
     * instead of thrown on the main thread. A tick that throws never reaches the postDelayed call,
     * so the loop stops there.
     */
    private void updateProgressSafely() {
        try {
            updateProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positive button of the exit dialog. It stops PlayService first so playback ends, then
     * finishes the activity and ends the process with killProcess and System.exit.
     */
    private void exitApp(DialogInterface d, int w) {
        stopService(new Intent(BaseActivity.this, PlayService.class));

        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Negative button of the exit dialog: it only sends the user to the home screen, and the
     * activity and PlayService keep running.
     */
    private void onStayClick(DialogInterface d, int w) {
        goToHomeScreen();
    }

    /**
     * Registered on expandLayout. Setting a click listener makes that layout clickable, so taps on
     * it are consumed there.
     */
    private static void ignoreClick(View v) {
        // Intentionally empty
    }

    private static void ignoreReviewResult(Task<Void> t) {
        // Intentionally empty
    }

    /**
     * Receives the result of requestReviewFlow. On success, the ReviewInfo launches the in-app
     * review. Otherwise the store page opens through the market: scheme, or through the https page
     * when no activity handles that scheme.
     */
    private void onReviewFlowResult(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(BaseActivity.this, reviewInfo)
                    .addOnCompleteListener(t -> ignoreReviewResult(t));
        } else {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Closes the drawer before acting. Home and favourites replace the content through
     * showFragment, with a title that is also the fragment tag. Settings opens only when AdManager
     * runs the interstitial callback, share sends the app link, and rate starts the review flow;
     * other ids do nothing.
     */
    @SuppressLint("NonConstantResourceId")
    private void handleNavigation(int itemId) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (itemId) {
            case net.normerio.radio.deutschland.R.id.nav_home:
                showFragment(new FragmentMain(), getResources().getString(net.normerio.radio.deutschland.R.string.app_name), fragmentManager);
                break;
            case net.normerio.radio.deutschland.R.id.nav_fav:
                showFragment(new FragmentFavorite(), getResources().getString(net.normerio.radio.deutschland.R.string.favourite), fragmentManager);
                break;
            case net.normerio.radio.deutschland.R.id.nav_settings:
                AdManager.getInstance().showInterstitial(this::openSettings);
                break;
            case net.normerio.radio.deutschland.R.id.nav_shareapp:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(net.normerio.radio.deutschland.R.string.app_name) + " - " + NetworkHelper.getShareUrlPrefix() + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
            case net.normerio.radio.deutschland.R.id.nav_rate:
                onRateClick();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through its
     * interceptors. This has to happen here, before setContentView inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate: ads, review and analytics start first, every view is looked
        // up before refreshPlaybackState and applyTheme touch them, and created is set only once
        // that setup is done.
        super.onCreate(savedInstanceState);
        setContentView(net.normerio.radio.deutschland.R.layout.activity_base);

        // Kept as a field so that both the push check below and onNewIntent can show the same
        // loading dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(net.normerio.radio.deutschland.R.string.loading));

        themeColors = new ColorHelper(this);
        lollipopView = findViewById(net.normerio.radio.deutschland.R.id.view_lollipop);
        lollipopView.setVisibility(View.VISIBLE);

        AdUtils.initialize(this);
        AdManager.getInstance().init(this);
        reviewManager = ReviewManagerFactory.create(this);
        AnalyticsHelper.init(this);

        // Logs one SELECT_CONTENT event per creation, with an item id and name read from string
        // resources.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(net.normerio.radio.deutschland.R.string.analytics_item_id_1));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(net.normerio.radio.deutschland.R.string.analytics_item_name_1));
        // Analytics and consent failures are only printed, so startup carries on without them.
        try {
            MyApplication.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            MyApplication.getAnalytics().setAnalyticsCollectionEnabled(true);
            // Firebase reads this value in milliseconds: 1,000,000 ms is about 16.7 minutes of
            // inactivity before a session ends.
            MyApplication.getAnalytics().setSessionTimeoutDuration(1000000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ConsentHelper.setup(new ConsentHelper.Config(6, 40));
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerLayout = findViewById(net.normerio.radio.deutschland.R.id.drawer_layout);
        statusBar = findViewById(net.normerio.radio.deutschland.R.id.statusBar);
        toolbar = findViewById(net.normerio.radio.deutschland.R.id.toolbar);
        toolbar.setTitle(getString(net.normerio.radio.deutschland.R.string.app_name));
        // From here the toolbar is the support action bar. showFragment and onBackPressed set
        // titles through getSupportActionBar, and requireNonNull would throw if this had not run.
        setSupportActionBar(toolbar);
        favourites = new LocalStore(this);
        uiHelper = new NetworkHelper(this);
        uiHelper.setupStatusBar(getWindow());
        uiHelper.setupWindowFlags(getWindow());

        fragmentManager = getSupportFragmentManager();

        // The toggle draws the drawer icon on the toolbar; syncState matches it to whether the
        // drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, net.normerio.radio.deutschland.R.string.navigation_drawer_open, net.normerio.radio.deutschland.R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        slidingPanel = findViewById(net.normerio.radio.deutschland.R.id.sliding_layout);
        navigationView = findViewById(net.normerio.radio.deutschland.R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        loader = findViewById(net.normerio.radio.deutschland.R.id.loader);
        loaderCollapse = findViewById(net.normerio.radio.deutschland.R.id.loader_collapse);
        seekBar = findViewById(net.normerio.radio.deutschland.R.id.seekbar_song);
        shareButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_share);
        favExpandButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_fav_expand);
        playerImage = findViewById(net.normerio.radio.deutschland.R.id.imageView_player);
        previousButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_player_previous);
        previousExpandButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_previous_expand);
        nextButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_player_next);
        nextExpandButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_next_expand);
        playButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_player_play);
        volumeButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_volume);
        playerNameText = findViewById(net.normerio.radio.deutschland.R.id.textView_player_name);
        songNameText = findViewById(net.normerio.radio.deutschland.R.id.textView_song_name);
        collapseButton = findViewById(net.normerio.radio.deutschland.R.id.imageView_collapse);
        fabPlay = findViewById(net.normerio.radio.deutschland.R.id.fab_play);
        radioImage = findViewById(net.normerio.radio.deutschland.R.id.imageView_radio);
        radioNameExpandText = findViewById(net.normerio.radio.deutschland.R.id.textView_radio_name_expand);
        radioExpandText = findViewById(net.normerio.radio.deutschland.R.id.textView_radio_expand);
        freqText = findViewById(net.normerio.radio.deutschland.R.id.textView_freq_expand);
        songExpandText = findViewById(net.normerio.radio.deutschland.R.id.textView_song_expand);
        songDurationText = findViewById(net.normerio.radio.deutschland.R.id.textView_song_duration);
        totalDurationText = findViewById(net.normerio.radio.deutschland.R.id.textView_total_duration);
        expandPlayerLayout = findViewById(net.normerio.radio.deutschland.R.id.ll_player_expand);
        collapsePlayLayout = findViewById(net.normerio.radio.deutschland.R.id.ll_play_collapse);
        songSeekbarLayout = findViewById(net.normerio.radio.deutschland.R.id.rl_song_seekbar);
        collapseLayout = findViewById(net.normerio.radio.deutschland.R.id.ll_collapse);
        collapseColorLayout = findViewById(net.normerio.radio.deutschland.R.id.ll_collapse_color);
        expandLayout = findViewById(net.normerio.radio.deutschland.R.id.ll_expand);
        // Starts fully transparent; onPanelSlide raises its alpha as the slide offset grows.
        expandLayout.setAlpha(0);
        // Runs only after every player view above has been found, because it may update texts,
        // images and buttons in both player layouts.
        refreshPlaybackState();

        RelativeLayout layoutAds = findViewById(net.normerio.radio.deutschland.R.id.layout_ads);

        adContainer = findViewById(net.normerio.radio.deutschland.R.id.ad_view_container);
        try {
            // Posting defers the banner to the main-thread queue, after onCreate returns, so the
            // container is attached when it is passed to getAdSize.
            adContainer.post(this::loadBannerAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three callbacks are empty, so dragging the song seek bar moves only the bar and not
        // the playback position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Tapping the collapsed bar expands the panel; setDragView below makes that bar the handle
        // for dragging the panel.
        collapseLayout.setOnClickListener(this::expandPanel);
        expandLayout.setOnClickListener(BaseActivity::ignoreClick);

        slidingPanel.setDragView(collapseLayout);
        slidingPanel.setShadowHeight(0);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Example while expanding from collapsed: at offset 0.25, expandLayout becomes
                // visible with alpha 0.25 and collapseLayout gets alpha 0.75. Offset 0 hides
                // expandLayout and offset 1 hides collapseLayout. When closing from the expanded
                // state, collapseLayout is therefore made visible again before it fades in.
                if (slideOffset == 0.0f) {
                    panelExpanded = false;
                    expandLayout.setVisibility(View.GONE);
                } else if (slideOffset > 0.0f && slideOffset < 1.0f) {
                    if (panelExpanded) {
                        collapseLayout.setVisibility(View.VISIBLE);
                        expandLayout.setAlpha(slideOffset);
                        collapseLayout.setAlpha(1 - slideOffset);
                    } else {
                        expandLayout.setVisibility(View.VISIBLE);
                        expandLayout.setAlpha(0.0f + slideOffset);
                        collapseLayout.setAlpha(1 - slideOffset);
                    }
                } else {
                    panelExpanded = true;
                    collapseLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {

                }
            }
        });

        playButton.setOnClickListener(this::onPlayClick);
        // applyTheme overwrites this tint with the theme's primary colour at the end of onCreate.
        fabPlay.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(BaseActivity.this, net.normerio.radio.deutschland.R.color.colorPrimary)));
        fabPlay.setOnClickListener(this::onFabClick);
        nextButton.setOnClickListener(this::onNextClick);
        nextExpandButton.setOnClickListener(this::onNextExpandClick);
        previousButton.setOnClickListener(this::onPreviousClick);
        previousExpandButton.setOnClickListener(this::onPreviousExpandClick);
        favExpandButton.setOnClickListener(this::onFavClick);
        shareButton.setOnClickListener(this::onShareClick);
        collapseButton.setOnClickListener(this::collapsePanel);
        volumeButton.setOnClickListener(this::onVolumeClick);

        // A launch from a push notification shows the loading dialog once. The flag is cleared
        // before showing, and also when showing fails, so later creations skip the dialog.
        try {
            if (Constant.isFromPush) {
                Constant.isFromPush = false;
                progressDialog.show();
            }
        } catch (Exception e) {
            Constant.isFromPush = false;
            e.printStackTrace();
        }

        created = true;

        // Marks Home as selected to match the FragmentMain shown below; onResume does the same
        // again.
        navigationView.setCheckedItem(navigationView.getMenu().findItem(net.normerio.radio.deutschland.R.id.nav_home).getItemId());
        // applyTheme clears Constant.isThemeChanged, so a theme change made before this point is
        // not applied a second time by onResume.
        applyTheme();
        // The app name serves as both the title and the tag of the first fragment.
        showFragment(new FragmentMain(), getResources().getString(net.normerio.radio.deutschland.R.string.app_name), fragmentManager);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(net.normerio.radio.deutschland.R.string.app_name));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // The assignment inside the condition writes the extra into Constant.isFromPush, and
            // the flag is cleared right after when true, so the dialog shows once per push intent.
            // An intent without extras makes getExtras return null; the exception is printed and
            // the flag keeps its earlier value.
            if (Constant.isFromPush = intent.getExtras().getBoolean("ispushnoti", false)) {
                Constant.isFromPush = false;
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void onResume() {
        // Marks the app as open for code that reads Constant.isAppOpen, then redraws the player
        // from the shared playback state.
        Constant.isAppOpen = true;
        refreshPlaybackState();
        if (created) {
            // A theme change made elsewhere sets isThemeChanged. Besides this activity's own
            // views, views that the fragments expose as static fields are recoloured here, each
            // only when it is non-null.
            if (Constant.isThemeChanged) {
                applyTheme();
                if (FragmentTrends.trendsAdapter != null) {
                    FragmentTrends.trendsAdapter.notifyDataSetChanged();
                    ViewCompat.setBackgroundTintList(FragmentTrends.emptyTryButton, ColorStateList.valueOf(themeColors.getPrimaryColor()));
                }
                if (FragmentMain.backgroundView != null) {
                    FragmentMain.backgroundView.setBackground(uiHelper.getThemeBackground());
                }
                if (FragmentSearch.emptyTryButton != null) {
                    ViewCompat.setBackgroundTintList(FragmentSearch.emptyTryButton, ColorStateList.valueOf(themeColors.getPrimaryColor()));
                }
            }
        }
        navigationView.setCheckedItem(navigationView.getMenu().findItem(net.normerio.radio.deutschland.R.id.nav_home).getItemId());
        // Banners paused in onPause are resumed here.
        if (secondBannerAd != null) {
            secondBannerAd.resume();
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs the consent check and request and then the rating reminder on every start; any
        // failure is printed and the start continues.
        try {
            ConsentHelper.checkConsent(this);
            ConsentHelper.requestConsent(this);
            AppReminder.with(this)
                    .setLaunchTimes(6)
                    .setMinEvents(12)
                    .setDebug(false)
                    .show();
            AppReminder.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Paused here and resumed in onResume, so banner activity stops while the activity is in
        // the background.
        if (secondBannerAd != null) {
            secondBannerAd.pause();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Banners are destroyed first; then PlayService is stopped and the process ended, so
        // playback ends with this activity.
        if (secondBannerAd != null) {
            secondBannerAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        stopService(new Intent(BaseActivity.this, PlayService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        super.onDestroy();
    }

    private void onVolumeClick(View v) {
        showVolumePopup();
    }

    private void collapsePanel(View v) {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void expandPanel(View v) {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void onNextClick(View v) {
        // Next wraps from the last index to 0. When the step lands on a "nativeAds" marker, it
        // moves one further, to 0 when the marker is last.
        if (Constant.playList.size() > 0) {
            if (Constant.playPosition != Constant.playList.size() - 1) {
                Constant.playPosition = Constant.playPosition + 1;

                if (Constant.playList.get(Constant.playPosition).equals("nativeAds")) {
                    Constant.playPosition = (Constant.playPosition + 1) % Constant.playList.size();
                }
            } else {
                Constant.playPosition = 0;
            }
            if (Constant.isRadio) {
                playStationWithAds(Constant.playPosition);
            } else {
                playStationWithAds(Constant.playPosition);
            }
        }
    }

    /**
     * The small play button and the floating button both toggle playback the same way, whatever
     * the value of isRadio.
     */
    private void onPlayClick(View v) {
        if (Constant.isRadio) {
            togglePlayback();
        } else {
            togglePlayback();
        }
    }

    private void onFabClick(View v) {
        if (Constant.isRadio) {
            togglePlayback();
        } else {
            togglePlayback();
        }
    }

    /**
     * Public entry to the rating flow, also used by the drawer's rate item.
     */
    public void onRateClick() {
        rateApp();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        handleNavigation(item.getItemId());
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // With backNavigationEnabled false, Back shows the exit dialog even while the
                // fragment manager reports entries. When enabled, the action-bar title is taken
                // from the fragment at index getBackStackEntryCount() - 1 before super.onBackPressed() runs.
                if (AppConstants.backNavigationEnabled) {
                    Objects.requireNonNull(getSupportActionBar()).setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
                    super.onBackPressed();
                } else {
                    showExitDialog();
                }
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Clears the back stack before adding the new fragment. popBackStack only queues each pop, and
     * the queued pops run before the replace below, so after the transaction the stack holds one
     * entry. The title is also the fragment's tag, which onBackPressed reads to restore the action
     * bar title.
     */
    public void showFragment(Fragment fragment, String fragmentTitle, FragmentManager manager) {
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(net.normerio.radio.deutschland.R.id.content_frame_activity, fragment, fragmentTitle);
        transaction.addToBackStack(null);
        transaction.commit();
        Objects.requireNonNull(getSupportActionBar()).setTitle(fragmentTitle);
    }

    /**
     * Shows a vertical volume slider next to the volume button that maps straight onto the music
     * stream: its range is 0 to getStreamMaxVolume, and each change sets that volume with no
     * flags, so no system volume UI appears. Any failure while building the popup is printed and
     * no popup shows.
     */
    public void showVolumePopup() {
        try {
            RelativePopupWindow popupWindow = new RelativePopupWindow(this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(net.normerio.radio.deutschland.R.layout.layout_volume, null);

            ImageView iv1 = contentView.findViewById(net.normerio.radio.deutschland.R.id.iv1);
            ImageView iv2 = contentView.findViewById(net.normerio.radio.deutschland.R.id.iv2);
            iv1.setColorFilter(Color.BLACK);
            iv2.setColorFilter(Color.BLACK);

            VerticalSeekBar seekBar = contentView.findViewById(net.normerio.radio.deutschland.R.id.seekbar_volume);
            seekBar.getThumb().setColorFilter(themeColors.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            seekBar.getProgressDrawable().setColorFilter(themeColors.getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            final AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            // The listener is attached after setProgress, so loading the current volume into the
            // bar does not write it back to the stream.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // The transparent background means the popup draws no frame of its own around the
            // inflated layout.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setContentView(contentView);

            popupWindow.showOnAnchor(volumeButton, 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to quit or to minimise: yes ends playback and the process through exitApp, and the
     * other button only goes to the home screen.
     */
    public void showExitDialog() {
        //show exit dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, net.normerio.radio.deutschland.R.style.QuitDialog);
        builder.setTitle(net.normerio.radio.deutschland.R.string.app_name);
        builder.setIcon(net.normerio.radio.deutschland.R.mipmap.ic_launcher);
        builder.setMessage(getString(net.normerio.radio.deutschland.R.string.sure_quit));
        builder.setPositiveButton(net.normerio.radio.deutschland.R.string.yes, this::exitApp);
        builder.setNegativeButton(getString(net.normerio.radio.deutschland.R.string.no_minimize), this::onStayClick);
        builder.show();
    }

    /**
     * The first station change always goes through an interstitial, without checking adsDisabled
     * or interstitialBlocked, and the flag is cleared right after the request. Later changes draw
     * randomNumber from 1 to 50 and show an ad only when it is above AppConstants.adFrequency and
     * ads are neither disabled nor blocked. For example, with adFrequency 40 the values 41 to 50
     * trigger one, 10 chances in 50. In both ad cases, playback waits until AdManager runs the
     * callback.
     */
    public void playStationWithAds(final int position) {
        int randomNumber = (int) (Math.random() * 50 + 1);
        if (AppConstants.firstAdPending) {
            AdManager.getInstance().showInterstitial(() -> playAfterInterstitial(position));
            AppConstants.firstAdPending = false;
        } else {
            if (randomNumber > AppConstants.adFrequency && !MyApplication.adsDisabled && !MyApplication.interstitialBlocked) {
                AdManager.getInstance().showInterstitial(() -> playAfterAd(position));
            } else {
                playStation(position);
            }
        }
    }

    /**
     * Selects the playlist entry and picks the service action from shared state. While something
     * plays, a station with a different name is loaded and sent NEW, and the same name sends STOP,
     * so choosing the playing station again stops it. When nothing plays, the item is loaded and
     * sent PLAY. Stations are compared by name only.
     */
    public void playStation(final int position) {
        try {
            // isRadio and playPosition are written before anything else, so they keep the new
            // values even when a later step throws and the exception is only printed.
            Constant.isRadio = true;
            Constant.playPosition = position;

            CategoryItem item = (CategoryItem) Constant.playList.get(Constant.playPosition);

            Intent playIntent = new Intent(BaseActivity.this, PlayService.class);

            if (Constant.isPlaying) {
                if (!item.getName().equals(PlayService.getInstance().getCurrentItem().getName())) {
                    PlayService.initWithItem(BaseActivity.this, item);
                    playIntent.setAction("net.normerio.radio.deutschland.action.NEW");
                    startService(playIntent);
                } else {
                    playIntent.setAction("net.normerio.radio.deutschland.action.STOP");
                    startService(playIntent);
                }
            } else {
                PlayService.initWithItem(BaseActivity.this, item);
                playIntent.setAction("net.normerio.radio.deutschland.action.PLAY");
                startService(playIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSettings() {
        startActivity(new Intent(BaseActivity.this, SettingActivity.class));
    }

    /**
     * Requests review info and continues in onReviewFlowResult. If the request itself throws, it
     * falls back to the store page, trying the market: scheme first and the https page when no
     * activity handles it.
     */
    public void rateApp() {
        try {
            reviewManager.requestReviewFlow()
                    .addOnCompleteListener(task -> BaseActivity.this.onReviewFlowResult(task));
        } catch (Exception e) {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + appPackageName)));
            }
            e.printStackTrace();
        }
    }

    /**
     * Shows the player's current position as formatted text and its buffered percentage as
     * secondary progress. It then schedules the next run through progressUpdater one second later,
     * but only while playing; once isPlaying is false, the loop ends until something calls this
     * again.
     */
    public void updateProgress() {
        songDurationText.setText(NetworkHelper.formatDuration(Constant.exoPlayer.getCurrentPosition()));
        Log.e("duration", String.valueOf(NetworkHelper.formatDuration(Constant.exoPlayer.getCurrentPosition())));
        seekBar.setSecondaryProgress(Constant.exoPlayer.getBufferedPercentage());
        if (Constant.isPlaying) {
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    /**
     * true shows both spinners and hides both play-control layouts with INVISIBLE, which keeps
     * their space so the layout does not shift; false reverses this.
     */
    public void setPlayingState(Boolean playing) {
        if (playing) {
            loader.setVisibility(View.VISIBLE);
            expandPlayerLayout.setVisibility(View.INVISIBLE);

            loaderCollapse.setVisibility(View.VISIBLE);
            collapsePlayLayout.setVisibility(View.INVISIBLE);
        } else {
            loader.setVisibility(View.INVISIBLE);
            expandPlayerLayout.setVisibility(View.VISIBLE);

            loaderCollapse.setVisibility(View.INVISIBLE);
            collapsePlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the views in line with Constant.isPlaying. While playing, radio mode calls
     * PlayService.init and other modes start the progress loop through updateProgress; in every
     * case setPlaybackState then redraws the buttons and posts the state event again.
     */
    public void refreshPlaybackState() {
        if (Constant.isPlaying) {
            if (Constant.isRadio) {
                PlayService.init(BaseActivity.this);
            } else {
                updateProgress();
            }
        }

        setPlaybackState(Constant.isPlaying);
    }

    /**
     * Creates a new AdView on each call, replacing whatever the container held, and loads a
     * request built by AdUtils. The container is shown only after a load succeeds and is hidden
     * when the load fails.
     */
    public void loadBannerAd() {
        try {
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(net.normerio.radio.deutschland.R.string.admob_banner_id));
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            // The size comes from the container through NetworkHelper.getAdSize and is set before
            // loadAd, because an AdView needs a size before it loads.
            bannerAd.setAdSize(NetworkHelper.getAdSize(BaseActivity.this, getWindowManager(), adContainer));

            bannerAd.loadAd(AdUtils.buildRequest(this));
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks LocalStore whether this id is stored as a favourite and shows fav_hover_white if so,
     * fav_white otherwise.
     */
    public void updateFavIcon(String id) {
        if (favourites.isFavourite(id)) {
            favExpandButton.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.fav_hover_white));
        } else {
            favExpandButton.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.fav_white));
        }
    }

    /**
     * Writes the playing flag and posts a PlaybackStateEvent to EventBus subscribers before
     * touching any view, so they are notified even if a view update below throws. When playing,
     * the player shows PlayService's current item only in radio mode; with no item, the icons stay
     * as they were. When stopped, it shows the playlist entry at playPosition (or keeps the old
     * text on an empty list) and switches both buttons to play.
     */
    public void setPlaybackState(Boolean playback) {
        try {
            Constant.isPlaying = playback;
            EventBus.getDefault().post(new PlaybackStateEvent(playback));
            if (playback) {
                CategoryItem item = null;
                if (Constant.isRadio) {
                    item = PlayService.getInstance().getCurrentItem();
                }

                if (item != null) {
                    updateNowPlaying(item);
                    playButton.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.pause_white));
                    fabPlay.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.fab_pause));
                }
            } else {
                if (Constant.playList.size() > 0) {
                    updateNowPlaying((CategoryItem) Constant.playList.get(Constant.playPosition));
                }
                playButton.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.play_white));
                fabPlay.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, net.normerio.radio.deutschland.R.mipmap.fab_play));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the title in Constant.songName so updateNowPlaying can show it again later, and writes
     * it to both the collapsed and the expanded text.
     */
    public void setSongTitle(String songTitle) {
        Constant.songName = songTitle;
        songNameText.setText(songTitle);
        songExpandText.setText(songTitle);
    }

    /**
     * Switches the expanded player between two layouts. Radio mode shows the stored song title,
     * the frequency text and the favourite button, and hides the song seek bar. On-demand mode
     * does the reverse and uses INVISIBLE to keep the favourite button's space. Both modes then
     * show the item's name and load its image with Picasso into both image views, with the
     * launcher icon as placeholder.
     */
    public void updateNowPlaying(CategoryItem item) {
        try {
            if (Constant.isRadio) {
                radioExpandText.setText(getString(net.normerio.radio.deutschland.R.string.radio));
                setSongTitle(Constant.songName);
                updateFavIcon(item.getId());
                freqText.setVisibility(View.VISIBLE);
                songExpandText.setVisibility(View.VISIBLE);
                favExpandButton.setVisibility(View.VISIBLE);
                songSeekbarLayout.setVisibility(View.GONE);
            } else {
                radioExpandText.setText(getString(net.normerio.radio.deutschland.R.string.on_demand));
                songNameText.setText(getString(net.normerio.radio.deutschland.R.string.on_demand));
                songExpandText.setText(item.getName());
                freqText.setVisibility(View.GONE);
                songExpandText.setVisibility(View.GONE);
                favExpandButton.setVisibility(View.INVISIBLE);
                songSeekbarLayout.setVisibility(View.VISIBLE);
            }
            playerNameText.setText(item.getName());
            radioNameExpandText.setText(item.getName());

            Picasso.get().load(item.getImage_url()).placeholder(net.normerio.radio.deutschland.R.mipmap.ic_launcher).into(radioImage);
            Picasso.get().load(item.getImage_url()).placeholder(net.normerio.radio.deutschland.R.mipmap.ic_launcher).into(playerImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the launcher with ACTION_MAIN and CATEGORY_HOME, which moves the app to the
     * background without finishing this activity.
     */
    public void goToHomeScreen() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Clears isThemeChanged first, then recolours the status bar, toolbar, collapsed player bar,
     * drawer, floating button and song seek bar using ColorHelper and NetworkHelper.
     */
    public void applyTheme() {
        Constant.isThemeChanged = false;

        statusBar.setBackground(uiHelper.getThemeBackground());
        toolbar.setBackground(uiHelper.getThemeBackground());
        fabPlay.setBackgroundTintList(ColorStateList.valueOf(themeColors.getPrimaryColor()));
        collapseColorLayout.setBackground(uiHelper.getThemeBackground());
        navigationView.setBackground(uiHelper.getThemeBackground());

        seekBar.setThumbTintList(ColorStateList.valueOf(themeColors.getPrimaryColor()));
        seekBar.setProgressTintList(ColorStateList.valueOf(themeColors.getPrimaryColor()));
        seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(themeColors.getSecondaryColor()));

        // A ColorStateList uses the first entry whose states all match, so state_checked comes
        // first: the selected drawer item takes the primary colour, and every other enabled item
        // is white.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_pressed},
        };

        int[] colors = new int[]{
                themeColors.getPrimaryColor(),
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
        };

        ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(navigationViewColorStateList);
        navigationView.setItemIconTintList(navigationViewColorStateList);
    }

    /**
     * With a current item in PlayService, a playing exoPlayer is paused in place, a stopped one is
     * resumed through setPlayWhenReady, and with no player the service is loaded with that item
     * and sent PLAY. Without a current item, a non-empty playlist sends PLAY, first loading the
     * entry at playPosition when no player exists; an empty list only shows the no_radio_selected
     * toast.
     */
    public void togglePlayback() {
        try {
            CategoryItem item = PlayService.getInstance().getCurrentItem();
            if (item != null) {
                Intent playIntent = new Intent(BaseActivity.this, PlayService.class);
                if (Constant.exoPlayer != null && Constant.exoPlayer.isPlaying()) {
                    // setPlaybackState is called right after changing playWhenReady, so the
                    // buttons switch at once without a round trip through PlayService.
                    Constant.exoPlayer.setPlayWhenReady(false);
                    setPlaybackState(false);
                } else if (Constant.exoPlayer != null && Constant.exoPlayer.isPlaying() == false) {
                    Constant.exoPlayer.setPlayWhenReady(true);
                    setPlaybackState(true);
                } else {
                    PlayService.initWithItem(BaseActivity.this, item);
                    playIntent.setAction("net.normerio.radio.deutschland.action.PLAY");
                    startService(playIntent);
                }
            } else {

                if (Constant.playList.size() > 0) {
                    if (Constant.exoPlayer != null) {
                        Intent playIntent = new Intent(BaseActivity.this, PlayService.class);
                        playIntent.setAction("net.normerio.radio.deutschland.action.PLAY");
                        startService(playIntent);
                    } else {
                        Intent playIntent = new Intent(BaseActivity.this, PlayService.class);
                        PlayService.initWithItem(BaseActivity.this, (CategoryItem) Constant.playList.get(Constant.playPosition));
                        playIntent.setAction("net.normerio.radio.deutschland.action.PLAY");
                        startService(playIntent);
                    }
                } else {
                    uiHelper.showToast(getString(net.normerio.radio.deutschland.R.string.no_radio_selected));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
