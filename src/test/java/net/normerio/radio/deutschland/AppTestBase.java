package net.normerio.radio.deutschland;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import com.squareup.picasso.PicassoProvider;

import net.normerio.radio.deutschland.activities.BaseActivity;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.service.PlayService;
import net.normerio.radio.deutschland.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import station.StationServer;
import unnamed.AppConstants;

/** Starts the stubs/ station server once, points the app at it and launches the app as Android does. */
public abstract class AppTestBase {

    protected static StationServer server;
    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;
    protected ServiceController<PlayService> service;

    @Before
    public void pointAtStationServer() throws Exception {
        if (server == null) {
            server = new StationServer(0, Paths.get("stubs/server/stations.tsv"));
        }
        // Android creates the manifest's content providers before the app runs; Robolectric leaves that to the host
        Robolectric.setupContentProvider(PicassoProvider.class, "net.normerio.radio.deutschland.com.squareup.picasso");
        AppConstants.serverUrl = "http://localhost:" + server.port();
        Constant.searchUrl = AppConstants.serverUrl + "/search?q=";
        AppConstants.firstAdPending = true;
        Constant.playList.clear();
        Constant.playPosition = 0;
        Constant.isPlaying = false;
        Constant.exoPlayer = null;
        Constant.playbackError = false;
        PlayService.instance = null;
        PlayService.initWithItem(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Starts the app from the launcher intent and waits for the home list. */
    protected BaseActivity launch() {
        open();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
        return activity;
    }

    protected BaseActivity open() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.normerio.radio.deutschland");
        controller = Robolectric.buildActivity(BaseActivity.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper (and the clock) until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The list of the screen shown: the trends, the search results or the favourites. */
    protected RecyclerView list() {
        for (int id : new int[]{R.id.recyclerView_city_detail, R.id.recyclerView_cat}) {
            RecyclerView view = activity.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The station names the list shows, in order, ad slots as "Ad". */
    protected String shownNames() {
        RecyclerView list = list();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.textView_station_name);
            names.append(i > 0 ? ", " : "").append(name != null ? name.getText() : ((TextView) row).getText());
        }
        return names.toString();
    }

    protected void tapRow(int position) {
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's search field, opened. */
    protected SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        searchView.setIconified(false);
        return searchView;
    }

    /** The resource an ImageView's picture was made from. */
    protected int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The station at Constant.playPosition, which BaseActivity plays. */
    protected static String selectedName() {
        return ((CategoryItem) Constant.playList.get(Constant.playPosition)).getName();
    }

    /** Starts the service that the app asked for, as Android would, anew after it stopped itself. */
    protected PlayService startRequestedService() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(PlayService.class, intent).create();
        } else {
            service.withIntent(intent);
        }
        service.startCommand(0, 1);
        return service.get();
    }
}
