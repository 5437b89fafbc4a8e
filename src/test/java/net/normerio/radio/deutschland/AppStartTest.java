/*
 * Launches the app as a user would and checks the home screen: the toolbar shows the app name, the
 * first fragment is FragmentMain, and the list opens with the server's trending stations.
 */
package net.normerio.radio.deutschland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import net.normerio.radio.deutschland.fragments.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensHomeWithTheServersTrendingStations() {
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FragmentMain);
        // Only the start of the list is compared, up to the ad row after the fourth station.
        assertTrue(shownNames().startsWith("Rock Antenne, Bayern Klassik, Hamburg Jazz, Berlin Rock FM, Ad"));
    }
}
