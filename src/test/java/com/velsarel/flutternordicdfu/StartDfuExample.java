/*
 * Manual run of the same path as the plugin tests, taking the address and zip path from system
 * properties and printing rather than asserting.
 */
package com.velsarel.flutternordicdfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.selvano.MainActivity;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The start example, run by name only:
 * mvn -q test -Dtest=StartDfuExample -Daddress=AA:BB:CC:DD:EE:FF -Dfirmware=/absolute/path/firmware.zip
 * Launches the app, sends startDfu as the Dart side, runs the update against a played device that
 * connects but has no DFU service, and prints the answer and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDfuExample {
    @Test
    public void startDfu() {
        // Neither property is checked; a missing one reaches the code as null.
        String address = System.getProperty("address");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DfuRun.playDeviceWithoutDfuService(address);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("address", address);
        arguments.put("filePath", System.getProperty("firmware"));

        // Empty here; it fills in only when runStartedService delivers the end broadcast.
        List<Object> answer = DfuRun.call(activity, "startDfu", arguments);
        DfuRun.runStartedService();

        System.out.println("answer: " + answer);
        // Reads the notification the DFU service posted under the library's notification id.
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(DfuBaseService.NOTIFICATION_ID);
        // With no notification under that id, it prints none and skips the intent lookup.
        if (notification == null) {
            System.out.println("notification: none");
            return;
        }
        // The intent saved in the notification's pending intent, showing which activity a tap
        // opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        System.out.println("notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("notification text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("notification opens: " + opens.getComponent().getClassName()
                + " for " + opens.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }
}
