package unnamed;

/**
 * Posted on the EventBus whenever the activity's play state changes; PlayService updates its
 * notification from it.
 */
public class PlaybackStateEvent {

    private final boolean playing;

    public PlaybackStateEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
