package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * A notification button's broadcast, handed from the receiver to PlayService over the EventBus.
 */
public class NotificationActionEvent {

    private final Context context;
    private final Intent intent;

    public NotificationActionEvent(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
