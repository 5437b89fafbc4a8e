package net.normerio.radio.deutschland.utils;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.UrlBuilder;

/**
 * Play state shared by the activity, the fragments and PlayService.
 */
public class Constant {

    /** The stations that next, previous, play, share and favourite step through. */
    public static ArrayList<Object> playList = new ArrayList<>();
    public static int playPosition = 0;
    public static boolean isRadio = true;
    public static boolean isPlaying = false;
    public static ExoPlayer exoPlayer;
    public static String songName = "";
    public static boolean isThemeChanged = false;
    public static boolean isAppOpen = false;
    public static boolean isFromPush = false;
    public static String searchQuery = "";
    /** The query (URL-encoded) is appended to this. */
    public static String searchUrl = UrlBuilder.build(AppConstants.serverUrl) + "search?q=";
    public static boolean stopOnCall = true;
    public static String playbackStatus = "PlaybackStatus_IDLE";
    public static boolean playbackError = false;
}
