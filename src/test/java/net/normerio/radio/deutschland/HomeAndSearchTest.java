/*
 * Checks the home trends list, its filter, the search screen and the favourites screen against the
 * station server. It also checks the empty view's messages for offline, unusable-body and no-match
 * cases. The server's address, or the search address, is bent per test so that the app receives a
 * body that is not trends or search results, or receives none. Offline is simulated through the
 * shadow ConnectivityManager, and retry goes through the empty view's button.
 */
package net.normerio.radio.deutschland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.service.PlayService;
import net.normerio.radio.deutschland.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppConstants;
import unnamed.LocalStore;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest extends AppTestBase {

    /**
     * Twelve stations with an "Ad" row after every fourth, so 15 rows in all; the counts of 15
     * rows and 12 play-list entries below follow from this.
     */
    private static final String TRENDS = "Rock Antenne, Bayern Klassik, Hamburg Jazz, Berlin Rock FM, Ad, Sachsen Schlager, "
            + "Köln Pop, Ostsee Welle, Rhein Jazz Lounge, Ad, Schwarzwald Radio, Elbe Nachrichten, München Oldies, Harz Folk, Ad";

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo means online; a null active network means offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private String emptyMessage() {
        // Null while the empty view is hidden, so waits can poll for a message to appear.
        return activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.textView_empty_msg)).getText().toString() : null;
    }

    @Test
    public void trendsAreServedOrderWithoutEmptyIdsAndAnAdSlotAfterEveryInterval() {
        launch();
        // The ad positions in TRENDS rest on this interval of 4.
        assertEquals(4, AppConstants.nativeAdInterval);
        assertEquals(TRENDS, shownNames());
    }

    @Test
    public void typingFiltersTrendsByNameAndClosingTheSearchPutsTheListBack() {
        launch();
        // Upper case still matches "Jazz", so the filter ignores case. Passing false filters in
        // place without opening the search screen.
        searchView().setQuery("JAZZ", false);
        // Two rows and no ad row: the filtered list carries no ad slots.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("Hamburg Jazz, Rhein Jazz Lounge", shownNames());
        searchView().setIconified(true);
        // Closing the search restores all 15 rows, ad rows included.
        waitFor(() -> list().getAdapter().getItemCount() == 15);
        assertEquals(TRENDS, shownNames());
    }

    @Test
    public void tappingATrendPlaysThatStationAlsoBehindAdSlotsAndWhileFiltered() {
        launch();
        // Rows 0 to 3 are stations and row 4 is an ad, so row 5 is the fifth station, index 4 in
        // the play list.
        tapRow(5);
        assertEquals("Sachsen Schlager", selectedName());
        assertEquals("Sachsen Schlager", PlayService.getInstance().getCurrentItem().getName());
        // The tap only queues the PLAY start; nothing here starts the service.
        assertEquals("net.normerio.radio.deutschland.action.PLAY", shadowOf(activity.getApplication()).getNextStartedService().getAction());
        // The play list holds only the 12 stations, without ad rows.
        assertEquals(12, Constant.playList.size());

        searchView().setQuery("jazz", false);
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        // Row 1 of the filtered list must still resolve to the right station at
        // Constant.playPosition.
        tapRow(1);
        assertEquals("Rhein Jazz Lounge", selectedName());
    }

    @Test
    public void offlineHomeShowsNoConnectionAndRetryLoadsOnceOnline() {
        // The connectivity check happens at once on open, so the message can be read without
        // waiting.
        setOnline(false);
        open();
        assertEquals(activity.getString(R.string.internet_not_connected), emptyMessage());
        setOnline(true);
        activity.findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 15);
        assertEquals(null, emptyMessage());
    }

    @Test
    public void aBodyThatIsNotTrendsShowsServerErrorAndNoBodyNotFound() {
        // The trailing question mark turns whatever the app appends into a query string, so the
        // request returns that stream's body, which is not trends.
        AppConstants.serverUrl = "http://localhost:" + server.port() + "/stream/3.m3u8?";
        open();
        waitFor(() -> emptyMessage() != null);
        assertEquals(activity.getString(R.string.server_error), emptyMessage());
        // A path the server has nothing for; the screen then reports items_not_found rather than
        // server_error.
        AppConstants.serverUrl = "http://localhost:" + server.port() + "/missing";
        activity.findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> emptyMessage() != null);
        assertEquals(activity.getString(R.string.items_not_found), emptyMessage());
    }

    @Test
    public void searchSubmittedAtHomeOpensTheSearchScreenWithTheServersMatchesAndATapPlays() {
        launch();
        searchView().setQuery("rock fm", true);
        waitFor(() -> list().getId() == R.id.recyclerView_city_detail && list().getAdapter() != null);
        // The space in the query goes out encoded as %20.
        assertTrue(server.requests.contains("/search?q=rock%20fm"));
        assertEquals("Berlin Rock FM", shownNames());
        tapRow(0);
        assertEquals("Berlin Rock FM", selectedName());
        assertEquals("Berlin Rock FM", PlayService.getInstance().getCurrentItem().getName());
    }

    @Test
    public void searchKeepsTheQueryOnBlankSubmitAndShowsNoMatchBadBodyAndOfflineWithRetry() {
        launch();
        searchView().setQuery("jazz", true);
        waitFor(() -> list().getId() == R.id.recyclerView_city_detail && list().getAdapter() != null);
        int requests = server.requests.size();
        // A blank submit sends no request, since the count stays the same, and keeps the earlier
        // results on screen.
        searchView().setQuery("   ", true);
        assertEquals(requests, server.requests.size());
        assertEquals("Hamburg Jazz, Rhein Jazz Lounge", shownNames());

        searchView().setQuery("zzz", true);
        waitFor(() -> emptyMessage() != null);
        assertEquals(activity.getString(R.string.items_not_found), emptyMessage());

        // Points search at a stream body to provoke server_error.
        Constant.searchUrl = AppConstants.serverUrl + "/stream/3.m3u8?q=";
        searchView().setQuery("jazz", true);
        // The not-found message from the step before is still showing; the wait excludes it, or it
        // would pass at once.
        waitFor(() -> emptyMessage() != null && !emptyMessage().equals(activity.getString(R.string.items_not_found)));
        assertEquals(activity.getString(R.string.server_error), emptyMessage());
        Constant.searchUrl = AppConstants.serverUrl + "/missing?q=";
        searchView().setQuery("jazz", true);
        waitFor(() -> emptyMessage() != null);
        assertEquals(activity.getString(R.string.items_not_found), emptyMessage());
        // Restored so that the retry below reaches the real search.
        Constant.searchUrl = AppConstants.serverUrl + "/search?q=";

        setOnline(false);
        searchView().setQuery("klassik", true);
        assertEquals(activity.getString(R.string.internet_not_connected), emptyMessage());
        setOnline(true);
        activity.findViewById(R.id.button_empty_try).performClick();
        // Retry reruns the last query, "klassik", which matches one station.
        waitFor(() -> emptyMessage() == null && list().getAdapter().getItemCount() == 1);
        assertEquals("Bayern Klassik", shownNames());
    }

    @Test
    public void favouritesFromTheDrawerListWhatWasSavedAndATapPlaysIt() {
        CategoryItem saved = new CategoryItem();
        saved.setId("7");
        saved.setName("Ostsee Welle");
        saved.setRadioUrl("http://localhost:" + server.port() + "/stream/7.wav");
        // Saved before launch, so the favourites screen reads it from the store.
        new LocalStore(RuntimeEnvironment.getApplication()).toggleFavourite(saved);
        launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // This is how a tap on the drawer's favourites item reaches the activity.
        drawer.getMenu().performIdentifierAction(R.id.nav_fav, 0);
        waitFor(() -> list().getId() == R.id.recyclerView_city_detail);
        assertEquals("Ostsee Welle", shownNames());
        tapRow(0);
        assertEquals("Ostsee Welle", selectedName());
    }
}
