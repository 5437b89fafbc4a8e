/*
 * Streams an internet radio station with ExoPlayer as a foreground service, with a custom
 * notification offering play/pause and close, and mirrors playback state into a BaseActivity. The
 * static init or initWithItem must run first to store the activity context, the item to play and
 * the notification manager, because onCreate builds the notification from them. onStartCommand
 * then dispatches the PLAY, STOP, TOGGLE and NEW actions. Notification taps reach
 * NotificationRadioReceiver, which reposts them on EventBus for this service's main-thread
 * subscriber. Player state changes drive the loading dialog, the Wi-Fi lock and the shared
 * Constant.playbackStatus, and Constant.exoPlayer exposes the player to instances whose own player
 * field is null.
 */
package net.normerio.radio.deutschland.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.activities.BaseActivity;
import net.normerio.radio.deutschland.item.CategoryItem;
import net.normerio.radio.deutschland.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.NotificationActionEvent;
import unnamed.PlaybackStateEvent;
import unnamed.VersionHelper;

/**
 * Playback events are handled by the anonymous listener added in addPlayerListener, and most state
 * is held in static fields shared between that listener, the EventBus subscribers and the static
 * init methods.
 */
public class PlayService extends Service implements Player.Listener {

    /**
     * Cast to BaseActivity wherever the activity is updated, and used for the loading dialog and
     * toasts, so it has to be an activity and not an application context.
     */
    private static Context activityContext;
    /**
     * Set to the running service in onCreate; the notification handlers call play, pause and
     * stopPlayback through it.
     */
    public static PlayService instance;
    /**
     * Supplies the stream URL, the display name and the artwork URL; it must be set through
     * initWithItem before PLAY or NEW arrives.
     */
    static CategoryItem currentItem;
    private ExoPlayer player;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls mediaController;
    private AudioManager audioManager;
    private String appName;
    private String liveBroadcastLabel;
    /**
     * Static so the player listener and stopPlayback can check whether it is showing; each
     * showLoadingDialog call replaces it with a new dialog.
     */
    static ProgressDialog loadingDialog;
    private WifiManager.WifiLock wifiLock;
    NotificationCompat.Builder notificationBuilder;
    private PendingIntent pendingPlayPause;
    private PendingIntent pendingPause;
    private PendingIntent pendingStop;
    private RemoteViews notificationView;
    private RemoteViews notificationSmallView;
    /**
     * Set when the notification's Stop is handled, so that the next PlaybackStateEvent does not
     * call updateNotification and post notification 119 again after stopPlayback removed it.
     */
    private static boolean skipNextUpdate;
    static NotificationManager notificationManager;
    /**
     * Used both for the channel created on Android O and later and for the builder, so the two
     * must keep the same id.
     */
    private String channelId= "online-radio";
    // Picasso holds its targets weakly, so the notification's artwork target is kept here, or it
    // could be collected before the image loads.
    private Target artworkTarget;

    /**
     * Runs outside the service, so it only reposts the tapped intent on EventBus, where
     * serviceUpdate(NotificationActionEvent) reads its action on the main thread.
     */
    public static class NotificationRadioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new NotificationActionEvent(context,intent));
        }
    }

    /**
     * Each override just calls super, so media-session transport commands are not forwarded to the
     * player.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
        }
    };
    /**
     * Has to run before the service is created, since showNotification in onCreate calls
     * createNotificationChannel and notify on this manager.
     */
    public static void init(final Context context) {
        PlayService.activityContext = context;
        PlayService.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Also sets currentItem, which startPlayback, showLoadingDialog and the notification read.
     */
    public static void initWithItem(final Context context, CategoryItem item) {
        PlayService.activityContext = context;
        currentItem = item;

        PlayService.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    }


    public PlayService() {

    }

    /**
     * Cancelling the loading dialog stops the service, and onDestroy then releases the player, the
     * session and the Wi-Fi lock.
     */
    private void onLoadingCancelled(DialogInterface dialog) {
        //Stop the service if the user cancels loading
        this.stopSelf();
        dialog.dismiss();
    }

    /**
     * activityContext must be a BaseActivity, as passed to init or initWithItem, or this cast throws
     * ClassCastException.
     */
    private void updateActivityState(Boolean isPlaying) {
        ((BaseActivity) activityContext).setPlaybackState(isPlaying);
    }

    /**
     * When no service is running, this returns a plain object that Android never created, so
     * onCreate has not run and its player stays null until a playback method copies
     * Constant.exoPlayer.
     */
    public static PlayService getInstance() {
        if(instance == null) {
            instance = new PlayService();
        }
        return instance;
    }


    /**
     * ExoPlayer's Util builds the agent from the name given, here the class's simple name,
     * together with app and platform details.
     */
    private String getUserAgent() {

        return Util.getUserAgent(this, this.getClass().getSimpleName());
    }


    /**
     * Needs player from onCreate and a non-null currentItem; an empty URL does nothing. It shows
     * the loading dialog, builds a media source by URL type, prepares the player and asks it to
     * play. Only the three caught exception types become the "not connected" toast; stream errors
     * arrive later through onPlayerError.
     */
    private void startPlayback() {

        try {
            // Set the parameters of the player
            if (!TextUtils.isEmpty(currentItem.getRadioUrl())) {
                // Show loading dialog
                showLoadingDialog();

                ((BaseActivity) activityContext).setPlayingState(true);

                ((BaseActivity) activityContext).setSongTitle(getString(R.string.unknown_song));
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setUserAgent(getUserAgent());
                // Lets the HTTP source follow redirects that switch between http and https, which
                // a stream URL may do.
                dataSourceFactory.setAllowCrossProtocolRedirects(true);
                dataSourceFactory.setTransferListener(null);

                // Wraps the HTTP factory so that http(s) URIs go through it while other URI
                // schemes are handled by DefaultDataSource.
                DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(activityContext, dataSourceFactory);
                MediaSource mediaSource;
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(currentItem.getRadioUrl()));

                Log.e("DCM", "======>start stream url stream=" + currentItem.getRadioUrl());

                // A ".m3u8" ending or substring, in any case, selects HLS; any other URL is
                // played as a progressive stream.
                if (!currentItem.getRadioUrl().toLowerCase().endsWith(".m3u8")
                        && !currentItem.getRadioUrl().toLowerCase().contains(".m3u8")) {
                    // Progressive path, for example a URL ending in "stream.mp3":
                    // DefaultExtractorsFactory sniffs the container from the received bytes.
                    mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItem);

                } else {
                    // HLS path, for example "live.M3U8" after lowercasing; with chunkless
                    // preparation off, the player loads media segments during preparation instead
                    // of relying only on playlist data.
                    mediaSource = new HlsMediaSource.Factory(defaultDataSourceFactory).setAllowChunklessPreparation(false).setExtractorFactory(new DefaultHlsExtractorFactory(4, false)).createMediaSource(mediaItem);
                }
                // prepare starts loading, and resumePlayback sets playWhenReady, so audio begins
                // once enough is buffered.
                player.setMediaSource(mediaSource);
                player.prepare();
                resumePlayback();
                // setPlayingState was set true before setup and is cleared just below, so the
                // activity's flag covers only the request, not the time until audio starts.
                updateActivityState(true);

                if (activityContext != null) {
                    ((BaseActivity) activityContext).setPlayingState(false);
                }
            }

        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Reached only for the exceptions caught above; the toast uses the application context
            // so it does not depend on the activity's window.
            Toast.makeText(activityContext.getApplicationContext(), activityContext.getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called from startPlayback and on every STATE_BUFFERING. Cancelling the dialog by back press
     * goes to onLoadingCancelled, which stops the service.
     */
    private void showLoadingDialog() {

        loadingDialog = new ProgressDialog(activityContext);
        loadingDialog.setMessage(activityContext.getString(R.string.mp_loading)+" "+currentItem.getName() +"...");
        loadingDialog.show();
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(dialog -> onLoadingCancelled(dialog));

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Keeps Wi-Fi awake for streaming. A new lock is created and acquired only when the stored
        // one is not held, so a held lock is never replaced without being released.
        if (wifiLock == null || !wifiLock.isHeld()) {
            // WIFI_MODE_FULL_HIGH_PERF keeps the radio at full performance while streaming; the
            // lock is released in onDestroy, on STATE_ENDED, on unknown states and in
            // stopPlayback's first branch.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            wifiLock.acquire();
        }
    }

    /**
     * Builds the two custom views and their button intents, creates the channel, goes foreground
     * with id 119 and fills in the views through updateNotification. Any exception is only
     * printed, which can leave notificationBuilder null; addPlayerListener calls this again in
     * that case.
     */
    private void showNotification(){
        try {
            int flags=0;
            // Newer Android versions reject PendingIntents without a declared mutability, so
            // FLAG_IMMUTABLE is added when VersionHelper reports it is needed; FLAG_UPDATE_CURRENT
            // refreshes extras of an existing match.
            if(VersionHelper.needsImmutableFlag()){
                flags=PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
            }else{
                flags=PendingIntent.FLAG_UPDATE_CURRENT;
            }
            Intent activityIntent = new Intent(this,BaseActivity.class);
            PendingIntent pendingActivity=PendingIntent.getActivity(this,0,activityIntent,flags);
            notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
            notificationSmallView = new RemoteViews(getPackageName(), R.layout.layout_noti_small);

            Intent intent = new Intent(this, PlayService.NotificationRadioReceiver.class);
            intent.setAction("PlayingPause");
            // The three broadcasts share request code 12345 and the receiver class, and
            // PendingIntent matching compares actions, so Stop gets its own PendingIntent while
            // both "PlayingPause" ones resolve to the same one; the intent is captured when each
            // is created, so changing its action afterwards is harmless.
            pendingPlayPause = PendingIntent.getBroadcast(this, 12345, intent, flags);
            intent.setAction("PlayingPause");
            pendingPause = PendingIntent.getBroadcast(this, 12345, intent, flags);
            intent.setAction("Stop");
            pendingStop = PendingIntent.getBroadcast(this, 12345, intent, flags);


            //big notification
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_play, pendingPlayPause);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_close, pendingStop);
            // Starts with the pause icon because the service is showing this while about to play;
            // updateNotification replaces it with the platform icons.
            notificationView.setImageViewResource(R.id.imageView_noti_play, R.mipmap.ic_noti_pause);

            //small notification
            notificationSmallView.setOnClickPendingIntent(R.id.pause, pendingPlayPause);
            notificationSmallView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStop);
            notificationSmallView.setImageViewResource(R.id.pause, R.mipmap.ic_noti_pause);

            // Channels exist only from Android O on; IMPORTANCE_LOW keeps it silent, and creating
            // an existing channel again does not duplicate it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // "&amp;" in the name is turned into "&" for the title; setContent gives the collapsed
            // layout and setCustomBigContentView the expanded one.
            notificationBuilder = new NotificationCompat.Builder(this,channelId)
                    .setContentTitle(currentItem.getName().replace("&amp;", "&"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(notificationSmallView)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCustomBigContentView(notificationView)
                    .setContentIntent(pendingActivity);

            Notification notification = notificationBuilder.build();

            // startForeground comes before updateNotification, so the service is in the foreground
            // even if the update throws; both use id 119, so later notify calls replace this
            // notification.
            startForeground(119, notification);
            updateNotification(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The button shows the action a tap performs: playing true puts the pause icon on it, false
     * puts the play icon.
     */
    private void updateNotification(Boolean playing){
        // The label comes from Constant.playList at Constant.playPosition, while the artwork
        // comes from currentItem. Both must be set before this runs, or it throws.
        CategoryItem playingItem=(CategoryItem) Constant.playList.get(Constant.playPosition);

        //big notification
        notificationView.setTextViewText(R.id.textView_noti_name, playingItem.getName());
        //small notification
        notificationSmallView.setTextViewText(R.id.status_bar_track_name,playingItem.getName());

        if(playing){
            notificationView.setImageViewResource(R.id.imageView_noti_play,android.R.drawable.ic_media_pause);
            notificationSmallView.setImageViewResource(R.id.pause,android.R.drawable.ic_media_pause);
        }
        else{
            notificationView.setImageViewResource(R.id.imageView_noti_play,android.R.drawable.ic_media_play);
            notificationSmallView.setImageViewResource(R.id.pause,android.R.drawable.ic_media_play);
        }

        // The bitmap is set into the views in onBitmapLoaded; it is in the notification posted
        // below only when Picasso delivers it before notify, as from its memory cache, otherwise
        // it shows on the next notify. A failed load leaves the previous image.
        Picasso.get().load(currentItem.getImage_url()).into(artworkTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                notificationView.setImageViewBitmap(R.id.imageView_noti,bitmap);
                notificationSmallView.setImageViewBitmap(R.id.status_bar_album_art,bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        // Builds again from the same builder, whose RemoteViews now hold the updated text and
        // icons.
        notificationManager.notify(119, notificationBuilder.build());
    }


    /**
     * Returns the static item, so it is the same for every PlayService object.
     */
    public CategoryItem getCurrentItem() {
        return currentItem;
    }

    /**
     * A started-only service: returning null means clients cannot bind and must drive it with
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: showNotification needs the manager, currentItem and Constant.playList already
     * set; the player has to exist before addPlayerListener; instance and EventBus registration
     * come last so that handlers see a ready player.
     */
    @Override
    public void onCreate() {
        //For Incoming Phone call support
        registerReceiver(phoneStateReceiver,new IntentFilter("android.intent.action.PHONE_STATE"));
        //for notification registration
        showNotification();

        this.appName = this.getResources().getString(R.string.app_name);
        this.liveBroadcastLabel = this.getResources().getString(R.string.live_broadcast);
        this.mediaSession = new MediaSessionCompat(this, this.getClass().getSimpleName());
        this.mediaController = this.mediaSession.getController().getTransportControls();

        this.mediaSession.setActive(true);

        //Add metadata
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The metadata is fixed at creation: the app name as album and the live-broadcast label as
        // title, not the station name.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, this.appName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.liveBroadcastLabel)
                .build();
        this.mediaSession.setMetadata(metadata);

        //Session callback
        this.mediaSession.setCallback(this.mediaSessionCallback);

        //Audio manager
        this.audioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);

        //Construction of default Trackselector.
        AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
        // The adaptive factory lets the selector switch between HLS variants by measured
        // bandwidth; a progressive stream has only one track.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext(), adaptiveTrackSelection);
        //Construction of the player.
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this.getApplicationContext());
        playerBuilder.setTrackSelector(trackSelector);
        this.player = playerBuilder.build();

        // set up listerner to handle playbackstates etc
        this.addPlayerListener();
        // Published so that instances without their own player, such as one from getInstance, act
        // on this one.
        Constant.exoPlayer =player;
        // The notification's buttons act on instance, so it is this running service.
        instance = this;

        // Both serviceUpdate subscribers run on the main thread, where the dialog and notification
        // views are changed.
        EventBus.getDefault().register(this);
    }

    /**
     * Releases what onCreate and playback acquired; Constant.exoPlayer is cleared so no caller
     * picks up a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(phoneStateReceiver);
        this.mediaSession.release();
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        this.player.release();
        this.player.removeListener(this);
        // The released player is not left for the next service or the activity to use.
        Constant.exoPlayer = null;


    }

    /**
     * Stops the whole service when Constant.stopOnCall is set and a call is ringing or answered;
     * the idle state is ignored, so playback does not come back after the call.
     */
    BroadcastReceiver phoneStateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE); // call state: idle, off hook or ringing
            if(Constant.stopOnCall && (extraState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)||extraState.equals(TelephonyManager.EXTRA_STATE_RINGING))){
                stopService(new Intent(context, PlayService.class));
            }
        }
    };

    /**
     * A null intent or action makes the switch throw inside the try, where it is only printed;
     * unknown actions do nothing. START_NOT_STICKY means the system does not recreate the service
     * after killing its process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            switch (intent.getAction()) {
                case "net.normerio.radio.deutschland.action.PLAY":
                    startPlayback();
                    break;
                case "net.normerio.radio.deutschland.action.STOP":
                    stopPlayback();
                    break;
                case "net.normerio.radio.deutschland.action.ACTION_TOGGLE_PLAYBACK":
                    // isPlaying is false while buffering even with playWhenReady true, so a toggle
                    // during buffering takes the else branch and requests play again rather than
                    // pausing.
                    if (this.player.isPlaying()) {
                        this.player.setPlayWhenReady(false);
                        updateActivityState(false);
                        updateNotification(false);
                    } else {
                        this.player.setPlayWhenReady(true);
                        updateActivityState(true);
                        updateNotification(true);
                    }
                    break;
                // After starting the new item's stream, the notification is refreshed so it shows
                // the new name and artwork.
                case "net.normerio.radio.deutschland.action.NEW":
                    this.startPlayback();
                    updateNotification(true);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return Service.START_NOT_STICKY;
    }

    // methods for playback
    public void togglePlayback() {
        if(this.player == null) {
            this.player = Constant.exoPlayer;
        }

        this.player.setPlayWhenReady(!this.player.getPlayWhenReady());
    }

    public void play() {
        if(this.player == null) {
            this.player = Constant.exoPlayer;
        }

        this.player.setPlayWhenReady(true);
    }

    public void pause() {
        if(this.player == null) {
            this.player = Constant.exoPlayer;
        }

        this.player.setPlayWhenReady(false);
    }

    /**
     * Skips exactly one event after a notification Stop, then clears the flag so later events
     * update the notification again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serviceUpdate(PlaybackStateEvent event) {
        if(!skipNextUpdate){
            updateNotification(event.isPlaying());
        }
        else {
            skipNextUpdate = false;
        }

    }

    /**
     * Builds the notification first if it is missing, then attaches the listener that maps player
     * states to dialog, Wi-Fi lock and Constant.playbackStatus updates.
     */
    public void addPlayerListener() {
        if(notificationBuilder == null) {
            //for notification registeration
            showNotification();
        }
        this.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // STATE_IDLE dismisses the dialog but keeps the Wi-Fi lock; only STATE_ENDED and
                // unknown states release it.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Constant.playbackStatus = "PlaybackStatus_IDLE";
                        if((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        // Both branches show a new dialog; the first one dismisses the visible
                        // dialog first, so repeated buffering does not stack dialogs.
                        if((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            showLoadingDialog();
                        }else{
                            showLoadingDialog();
                        }
                        Constant.playbackStatus = "PlaybackStatus_LOADING";
                        break;
                    case Player.STATE_READY:
                        if((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case Player.STATE_ENDED:
                        if((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (wifiLock != null && wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                        Constant.playbackStatus = "PlaybackStatus_STOPPED";
                        break;
                    default:
                        if((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (wifiLock != null && wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                        Constant.playbackStatus = "PlaybackStatus_IDLE";
                        break;
                }
            }

            // Constant.playbackError is set to true here and is not reset anywhere in this
            // service.
            @Override
            public void onPlayerError(PlaybackException error) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Constant.playbackError = true;
                Toast.makeText(activityContext, PlayService.this.getString(R.string.error_loading_radio), Toast.LENGTH_SHORT).show();
            }

            // Reflects the requested state, not audible output: a buffering stream with
            // playWhenReady true is recorded as PLAYING until STATE_BUFFERING overwrites it with
            // LOADING.
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Constant.playbackStatus = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";
            }
        });
    }

    /**
     * Only sets playWhenReady; the caller must have set and prepared a media source, as
     * startPlayback does.
     */
    public void resumePlayback() {
        try {
            if (this.player != null) {
                this.player.setPlayWhenReady(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * While the loading dialog shows and play was requested, the service shuts down; otherwise it
     * only pauses and drops the notifications. If the dialog shows but playWhenReady is false,
     * nothing happens.
     */
    public void stopPlayback() {
        try {
            if((loadingDialog != null) && loadingDialog.isShowing()) {
                // While the loading dialog is up and playback was requested, the player is stopped
                // and released. A released ExoPlayer cannot be prepared again, so the service stops
                // itself and later playback starts a new one with a new player.
                if ((this.player != null) && (this.player.getPlayWhenReady())) {
                    this.player.stop();
                    this.player.release();
                    if(wifiLock != null)
                        wifiLock.release();

                    stopForeground(true);
                    stopSelf();
                }

            } else {
                // Uses the shared player when this object was made by getInstance and never
                // created by Android.
                if(this.player == null) {
                    this.player = Constant.exoPlayer;
                }

                if (this.player != null) {
                    this.player.setPlayWhenReady(false);
                    // cancelAll removes every notification this app posted, and
                    // stopForeground(true) removes the foreground one; the player stays prepared
                    // and the service keeps running.
                    if(notificationManager != null)
                        notificationManager.cancelAll();
                    stopForeground(true);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Actions come from NotificationRadioReceiver; the notification built in showNotification
     * sends only "PlayingPause" and "Stop", while "Playing" and "Pause" are also accepted.
     * Exceptions from any branch are only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serviceUpdate(NotificationActionEvent event) {
        String action = event.getIntent().getAction();
        if (action != null) {
            try {
                switch (action) {
                    case "Playing":
                        // instance equals this once onCreate has run, so these calls act on this
                        // service's player.
                        instance.play();
                        break;
                    case "Stop":
                        instance.stopPlayback();
                        // Set after stopPlayback so the PlaybackStateEvent that follows the stop
                        // does not re-post the notification.
                        skipNextUpdate = true;
                        updateActivityState(false);
                        break;
                    case "Pause":
                        instance.pause();
                        break;
                    case "PlayingPause":
                        instance.togglePlayback();
                        // Reads the state after toggling: if playWhenReady was true it is now
                        // false, so the play icon is shown and the activity is told playback
                        // stopped.
                        updateNotification(player.getPlayWhenReady());
                        updateActivityState(player.getPlayWhenReady());
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
