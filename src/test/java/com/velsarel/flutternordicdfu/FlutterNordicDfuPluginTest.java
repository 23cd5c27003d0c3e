/*
 * Robolectric tests of the startDfu round trip. Each launches MainActivity, sends startDfu through
 * DfuRun, runs the started update service and checks the error code in the answer. One also checks
 * that the service's notification opens DfuActivity, and another that DfuActivity as task root
 * hands over to MainActivity.
 */
package com.velsarel.flutternordicdfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.selvano.MainActivity;
import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class FlutterNordicDfuPluginTest {
    /**
     * A valid MAC format, as BluetoothAdapter.getRemoteDevice requires.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the answer list after the update has run, so callers see its final contents.
     */
    private List<Object> startDfu(String filePath) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("address", ADDRESS);
        arguments.put("filePath", filePath);
        List<Object> answer = DfuRun.call(activity, "startDfu", arguments);
        // The plugin answers only from its progress listener, never within onMethodCall.
        assertTrue("answered before the update ends", answer.isEmpty());
        DfuRun.runStartedService();
        return answer;
    }

    @Test
    public void startDfu_onDeviceWithoutDfuService_answersLibraryErrorAndNotificationOpensDfuActivity() throws Exception {
        File zip = folder.newFile("firmware.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A minimal package whose manifest names app.bin and app.dat, so the library can open
            // it and go on to connect.
            String[][] entries = {
                    {"manifest.json", "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}"},
                    {"app.bin", "firmware"},
                    {"app.dat", "init"}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        DfuRun.playDeviceWithoutDfuService(ADDRESS);

        List<Object> answer = startDfu(zip.getAbsolutePath());

        // The device offers only a random service, so the library reports ERROR_SERVICE_NOT_FOUND,
        // which the plugin passes on as the decimal code.
        assertEquals(Arrays.asList("error", String.valueOf(DfuBaseService.ERROR_SERVICE_NOT_FOUND)), answer.subList(0, 2));
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(DfuBaseService.NOTIFICATION_ID);
        // The notification's pending intent must target DfuActivity and carry the device address.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DfuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ADDRESS, opened.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void startDfu_withMissingFirmware_answersFileError() {
        // No zip exists and no device is played: the update stops at the file with
        // ERROR_FILE_NOT_FOUND.
        List<Object> answer = startDfu(new File(folder.getRoot(), "missing.zip").getAbsolutePath());

        assertEquals(Arrays.asList("error", String.valueOf(DfuBaseService.ERROR_FILE_NOT_FOUND)), answer.subList(0, 2));
    }

    @Test
    public void dfuActivity_asTaskRoot_startsMainActivityAndFinishes() {
        // Built alone, the activity is its task's root, so it starts the launch activity, which is
        // MainActivity here.
        DfuActivity activity = Robolectric.buildActivity(DfuActivity.class).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
