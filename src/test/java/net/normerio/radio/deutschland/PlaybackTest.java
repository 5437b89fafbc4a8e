/*
 * Drives playback end to end. A tap or button only queues a service start. The test starts that
 * service by hand through startRequestedService, then waits for the shared ExoPlayer in Constant
 * to be ready and for the loading dialog to close. Results are read from Constant, the player
 * views, the notification, the Wi-Fi locks and the server's request log. Notification buttons and
 * phone-state changes arrive as broadcasts sent straight from the test.
 */
package net.normerio.radio.deutschland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.service.PlayService;
import net.normerio.radio.deutschland.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under id 119, or null once it has been cancelled.
        return shadowOf(manager).getNotification(119);
    }

    private int heldWifiLocks() {
        return shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    /** Starts the requested service and lets the player get ready. */
    private void playRequested() {
        startRequestedService();
        // The wait needs the player to be created and ready.
        waitFor(() -> Constant.exoPlayer.getPlaybackState() == Player.STATE_READY);
        // Every dialog ever shown stays in the shown list, so the wait is for none of them to be
        // still showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void tappingAStationPlaysItsStreamWithDialogPlayerAndNotification() {
        launch();
        tapRow(0);
        playRequested();
        // The first dialog shown in this test is the loading dialog; its message is built from the
        // station name.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Loading Rock Antenne...", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        assertTrue(Constant.exoPlayer.isPlaying());
        assertTrue(Constant.isPlaying);
        assertEquals("PlaybackStatus_PLAYING", Constant.playbackStatus);
        // Row 0, Rock Antenne, streams from stream 1.
        assertTrue(server.requests.contains("/stream/1.wav"));
        assertEquals("Rock Antenne", ((TextView) activity.findViewById(R.id.textView_player_name)).getText().toString());
        assertEquals("Rock Antenne", ((TextView) activity.findViewById(R.id.textView_radio_name_expand)).getText().toString());
        assertEquals(R.mipmap.pause_white, icon(R.id.imageView_player_play));
        assertEquals("Rock Antenne", notification().extras.getString(Notification.EXTRA_TITLE));
        // One Wi-Fi lock is held while playing. The wav stream is finite, so waiting for
        // STATE_ENDED lets the test see the status turn to stopped and the lock released.
        assertEquals(1, heldWifiLocks());
        waitFor(() -> Constant.exoPlayer.getPlaybackState() == Player.STATE_ENDED);
        assertEquals("PlaybackStatus_STOPPED", Constant.playbackStatus);
        assertEquals(0, heldWifiLocks());
    }

    private String nextAction() {
        // Peek leaves the intent queued, so the following startRequestedService still receives it
        // through getNextStartedService.
        return shadowOf(activity.getApplication()).peekNextStartedService().getAction();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends what a notification button sends. (Robolectric's PendingIntents share the Intent
     * object that PlayService re-uses for its three buttons, so clicking the views would send
     * the last action set.)
     */
    private void pressNotificationButton(String action) {
        // An explicit intent to the receiver class with the button's action string.
        activity.sendBroadcast(new Intent(activity, PlayService.NotificationRadioReceiver.class).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAnotherStationSwitchesToItAndTappingThePlayingOneStopsIt() {
        launch();
        tapRow(0);
        playRequested();
        tapRow(1);
        // Tapping a different row while one plays queues NEW; tapping the playing row again queues
        // STOP.
        assertEquals("net.normerio.radio.deutschland.action.NEW", nextAction());
        playRequested();
        assertEquals("Bayern Klassik", PlayService.getInstance().getCurrentItem().getName());
        assertTrue(server.requests.contains("/stream/2.wav"));
        assertTrue(Constant.exoPlayer.isPlaying());

        tapRow(1);
        assertEquals("net.normerio.radio.deutschland.action.STOP", nextAction());
        startRequestedService();
        // Stop leaves the same player paused and cancels the notification.
        assertFalse(Constant.exoPlayer.getPlayWhenReady());
        assertNull(notification());
    }

    @Test
    public void stoppingAStationWhileItLoadsLetsTheNextOnePlay() throws Exception {
        launch();
        // The socket is bound but never answered, so the stream request hangs and the loading
        // dialog stays up until Stop is pressed. Closing the socket ends that request.
        try (ServerSocket silent = new ServerSocket(0)) {
            CategoryItem slow = new CategoryItem();
            slow.setId("98");
            slow.setName("Slow FM");
            slow.setRadioUrl("http://localhost:" + silent.getLocalPort() + "/slow.wav");
            // Adding the station to the play list gives the play button something to start.
            Constant.playList.add(slow);
            click(R.id.imageView_player_play);
            startRequestedService();
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
            pressNotificationButton("Stop");
        }
        // After a stop during loading, the next station must load and play normally.
        tapRow(1);
        playRequested();
        assertTrue(Constant.exoPlayer.isPlaying());
        assertTrue(server.requests.contains("/stream/2.wav"));
    }

    @Test
    public void aStreamThatFailsShowsTheErrorToastAndClosesTheDialog() {
        launch();
        CategoryItem missing = new CategoryItem();
        missing.setId("99");
        missing.setName("Gone FM");
        // The server has no stream under this id, so loading fails.
        missing.setRadioUrl(AppConstants.serverUrl + "/stream/99.wav");
        Constant.playList.add(missing);
        click(R.id.imageView_player_play);
        startRequestedService();
        // Waits on the flag the failure sets; then the toast has been shown and the dialog closed.
        waitFor(() -> Constant.playbackError);
        assertEquals(activity.getString(R.string.error_loading_radio), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playPauseButtonAndFabPauseAndResumeTheSamePlayer() {
        launch();
        click(R.id.imageView_player_play);
        // With nothing selected, the button only shows a toast.
        assertEquals(activity.getString(R.string.no_radio_selected), ShadowToast.getTextOfLatestToast());

        tapRow(0);
        playRequested();
        // Keeping this reference proves that pause and resume act on the same player, not a new
        // one.
        ExoPlayer player = Constant.exoPlayer;
        click(R.id.imageView_player_play);
        assertFalse(player.getPlayWhenReady());
        assertFalse(Constant.isPlaying);
        assertEquals(R.mipmap.play_white, icon(R.id.imageView_player_play));
        assertEquals(R.mipmap.fab_play, icon(R.id.fab_play));
        click(R.id.fab_play);
        assertTrue(player.getPlayWhenReady());
        assertTrue(Constant.isPlaying);
        assertEquals(R.mipmap.pause_white, icon(R.id.imageView_player_play));
        assertEquals(R.mipmap.fab_pause, icon(R.id.fab_play));
    }

    @Test
    public void nextAndPreviousWalkThePlayListAndWrapAtBothEnds() {
        launch();
        tapRow(0);
        playRequested();
        // From Rock Antenne, the first of 12: previous wraps to the last, Harz Folk; next wraps
        // back to the first; next again gives Bayern Klassik; previous returns to Rock Antenne.
        // The buttons alternate between the mini player and the expanded panel.
        String[] expected = {"Harz Folk", "Rock Antenne", "Bayern Klassik", "Rock Antenne"};
        int[] buttons = {R.id.imageView_player_previous, R.id.imageView_next_expand, R.id.imageView_player_next, R.id.imageView_previous_expand};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(expected[i], selectedName());
            playRequested();
            assertEquals(expected[i], PlayService.getInstance().getCurrentItem().getName());
        }
        // The request for stream 12 shows the wrapped-to last station was actually fetched.
        assertTrue(server.requests.contains("/stream/12.wav"));
    }

    @Test
    public void notificationButtonsPauseResumeAndClose() throws Exception {
        launch();
        tapRow(0);
        playRequested();
        // The same action both pauses and resumes, toggling on each press.
        pressNotificationButton("PlayingPause");
        assertFalse(Constant.exoPlayer.getPlayWhenReady());
        assertEquals(R.mipmap.play_white, icon(R.id.imageView_player_play));
        pressNotificationButton("PlayingPause");
        assertTrue(Constant.exoPlayer.getPlayWhenReady());
        assertEquals(R.mipmap.pause_white, icon(R.id.imageView_player_play));
        pressNotificationButton("Stop");
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(Constant.exoPlayer.getPlayWhenReady());
        assertEquals(R.mipmap.play_white, icon(R.id.imageView_player_play));
        assertNull(notification());
    }

    @Test
    public void aRingingOrOffHookPhoneStopsTheServiceOnlyWithStopOnCall() {
        launch();
        tapRow(0);
        playRequested();
        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // With stopOnCall off, a ringing phone leaves the service running.
        Constant.stopOnCall = false;
        activity.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());
        Constant.stopOnCall = true;
        // putExtra changes this same Intent, so every later send of ringing carries the off-hook
        // state.
        activity.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Once the service is destroyed, a further phone-state broadcast leads to no stop request,
        // so the call handling depends on the live service.
        service.destroy();
        service = null;
        activity.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());
    }

    @Test
    public void anM3u8UrlIsPlayedAsHls() {
        launch();
        // Row 2 is Hamburg Jazz, whose address ends in .m3u8. The request for the .mp3 segment
        // shows the player read the playlist as HLS rather than as a plain file.
        tapRow(2);
        playRequested();
        assertTrue(server.requests.contains("/stream/3.mp3"));
    }
}
