/*
 * Launches MainActivity under Robolectric and checks, through the engine's messenger, that the DFU
 * plugin's channel is live.
 */
package cn.selvano;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.velsarel.flutternordicdfu.DfuRun;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launch_registersDfuPlugin_whichAnswersUnknownMethodAsNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A channel with no handler would throw instead, so this answer proves registration.
        assertEquals(List.of("notImplemented"), DfuRun.call(activity, "getVersion", null));
    }
}
