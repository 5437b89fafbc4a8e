/*
 * Exercises the screens around playback: the favourite heart and favourites list, share and rate
 * intents, the settings screen and the theme it applies, the volume popup, and the sliding player
 * panel. It also covers back-button order, the launch-count rate reminder, push launches and the
 * banner slot. Where the platform would act between frames or on a tap, small helpers do it by
 * hand: they advance animations, trigger drawer items and take the next started activity.
 */
package net.normerio.radio.deutschland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.normerio.radio.deutschland.activities.SettingActivity;
import net.normerio.radio.deutschland.fragments.FragmentTrends;
import net.normerio.radio.deutschland.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.LocalStore;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /** What Android does every frame while a view animates: let it scroll on. */
    private static void frames(View view, int count) {
        // computeScroll lets drag-helper animations in the drawer and panel take their next step.
        // Each 16 ms is about one frame at 60 fps, so 60 frames cover roughly one second.
        for (int i = 0; i < count; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work the drawer item posted before the test reads its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sharedText() {
        // getNextStartedActivity removes the intent it returns, so each call reads one share.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeartAddsAndRemovesThePlayingStationKeptForTheFavouritesScreen() {
        launch();
        // Row 0 is Rock Antenne, id "1"; the heart acts on the selected station without the
        // service being started.
        tapRow(0);
        activity.findViewById(R.id.imageView_fav_expand).performClick();
        assertEquals(activity.getString(R.string.add_to_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.fav_hover_white, icon(R.id.imageView_fav_expand));
        assertTrue(new LocalStore(RuntimeEnvironment.getApplication()).isFavourite("1"));
        drawer(R.id.nav_fav);
        assertEquals("Rock Antenne", shownNames());

        // A second press removes it, so the favourites screen reopened below has no rows.
        activity.findViewById(R.id.imageView_fav_expand).performClick();
        assertEquals(activity.getString(R.string.remove_from_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.fav_white, icon(R.id.imageView_fav_expand));
        drawer(R.id.nav_fav);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheStationAndTheStoreLinkAndShareAppTheLinkAlone() {
        launch();
        tapRow(1);
        // Clears one earlier queued activity start, if there is one, so the next read is the
        // share.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.imageView_share).performClick();
        String link = "Radio Deutschland - https://play.google.com/store/apps/details?id=net.normerio.radio.deutschland";
        // The station share puts "Listening to - " and the name on the first line and the store
        // link on the second; share app sends the link line alone.
        assertEquals("Listening to - Bayern Klassik\n" + link, sharedText());
        drawer(R.id.nav_shareapp);
        assertEquals(link, sharedText());
    }

    @Test
    public void rateAppFallsBackToTheStorePageMarketFirstThenHttps() {
        launch();
        drawer(R.id.nav_rate);
        // The start comes from posted work, hence the wait.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=net.normerio.radio.deutschland", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.normerio.radio.deutschland"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        // With activity checks on, a start that nothing resolves throws. Only the https page has a
        // resolver, so the first, market-style intent fails and the app falls back to the page.
        shadowOf(activity.getApplication()).checkActivities(true);
        drawer(R.id.nav_rate);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(page.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsChosenThemeAndStopOnCallApplyOnReturnAndAreKept() {
        launch();
        drawer(R.id.nav_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ((RadioGroup) screen.findViewById(R.id.radioGroup_theme)).check(2);
        ((SwitchCompat) screen.findViewById(R.id.switch_stop_on_call)).setChecked(false);
        assertFalse(Constant.stopOnCall);

        // The theme is applied on return to the home screen, here through pause and resume. Choice
        // 2 yields 0xFFC62828 on the toolbar gradient, the play button tint and the empty view's
        // retry button.
        controller.pause().resume();
        int red = 0xFFC62828;
        assertEquals(red, ((GradientDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColors()[0]);
        assertEquals(red, ((FloatingActionButton) activity.findViewById(R.id.fab_play)).getBackgroundTintList().getDefaultColor());
        assertEquals(red, ViewCompat.getBackgroundTintList(FragmentTrends.emptyTryButton).getDefaultColor());

        // A fresh settings screen reads the stored choices back, showing that they persist beyond
        // the first screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(2, ((RadioGroup) again.findViewById(R.id.radioGroup_theme)).getCheckedRadioButtonId());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_stop_on_call)).isChecked());
        assertFalse(SettingActivity.isStopOnCall(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void volumeButtonOpensTheBarAtTheCurrentVolumeAndMovingItSetsTheVolume() {
        launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Sets the volume first, so the bar can be shown to open at 3 rather than at some default.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity.findViewById(R.id.imageView_volume).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar bar = popup.getContentView().findViewById(R.id.seekbar_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(3, bar.getProgress());
        // setProgress from code still reaches the change listener, with fromUser false, so the
        // listener sets the volume however the change came.
        bar.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tappingTheMiniPlayerExpandsThePanelCrossFadingAndCollapseCollapsesIt() {
        launch();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        View collapsed = activity.findViewById(R.id.ll_collapse);
        View expanded = activity.findViewById(R.id.ll_expand);
        collapsed.performClick();
        frames(panel, 3);
        // Three frames in, the panel is mid-slide. The two layouts cross-fade: each alpha is
        // between 0 and 1, and together they sum to 1.
        assertTrue(expanded.getAlpha() > 0 && expanded.getAlpha() < 1);
        assertEquals(1, expanded.getAlpha() + collapsed.getAlpha(), 0.001);
        frames(panel, 60);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // When fully expanded, the mini player is gone; collapsing reverses both views.
        assertEquals(View.GONE, collapsed.getVisibility());

        activity.findViewById(R.id.imageView_collapse).performClick();
        frames(panel, 60);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, collapsed.getVisibility());
        assertEquals(View.GONE, expanded.getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenCollapsesThePanelThenAsksToQuit() {
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        activity.findViewById(R.id.ll_collapse).performClick();
        frames(panel, 60);
        drawer.openDrawer(GravityCompat.START);
        // Sets up both at once: panel expanded and drawer open.
        frames(drawer, 60);

        // The first back closes only the drawer and leaves the panel expanded.
        activity.onBackPressed();
        frames(drawer, 60);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // The second back collapses the panel and shows no dialog yet.
        activity.onBackPressed();
        frames(panel, 60);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sure_quit), dialogText(quit, android.R.id.message));
        // The negative button is the one that quits, and it starts the home-category activity.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theRateReminderShowsOnceTheLaunchesReachTheThresholdAndRates() {
        launch();
        // launch is the first start, and this loop adds five more, so six starts show no dialog.
        for (int start = 2; start <= 6; start++) {
            controller.stop().start();
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        // The seventh start reaches the threshold and shows the reminder.
        controller.stop().start();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_message), dialogText(reminder, android.R.id.message));
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=net.normerio.radio.deutschland", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPushLaunchShowsTheLoadingDialogOnceAndAPlainIntentNothing() {
        launch();
        // A push launch shows exactly one loading dialog and clears Constant.isFromPush; a plain
        // intent afterwards adds no dialog.
        controller.newIntent(new Intent().putExtra("ispushnoti", true));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Constant.isFromPush);
        controller.newIntent(new Intent());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBannerSlotAsksTheAdsStandInAndStaysHiddenWhenNoAdLoads() {
        launch();
        FrameLayout slot = activity.findViewById(R.id.ad_view_container);
        // The slot holds an AdView, but since no ad loads during tests, the container stays
        // hidden.
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, slot.getVisibility());
    }
}
