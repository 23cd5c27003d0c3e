/*
 * Drives the plugin with no Dart and no radio. playDeviceWithoutDfuService scripts a device, call
 * routes a method call through the engine's messenger into a list, and runStartedService runs the
 * update the call started. The list is read last, since the DFU answer only arrives while the
 * loopers idle.
 */
package com.velsarel.flutternordicdfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import cn.selvano.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side and the Bluetooth device around the app in Robolectric: for the tests and the start example. */
public final class DfuRun {
    private DfuRun() {}

    /** Sends a method call on the DFU plugin's channel; the answer is ["success", value], ["error", code, message] or ["notImplemented"]. */
    public static List<Object> call(MainActivity activity, String method, Map<String, Object> arguments) {
        // Filled by the reply callbacks; it stays empty while a call is pending, as startDfu
        // leaves it until the update ends.
        List<Object> answer = new ArrayList<>();
        // Must match the plugin's channel name, or the messenger throws for a missing handler.
        activity.getFlutterEngine().getDartExecutor().send("com.velsarel.flutternordicdfu", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.add("success");
                        answer.add(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer.add("error");
                        answer.add(errorCode);
                        answer.add(errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        answer.add("notImplemented");
                    }
                });
        return answer;
    }

    /** A device at the address that connects and offers one service, which is not DFU. */
    static void playDeviceWithoutDfuService(String address) {
        // Enables the shadow adapter and hooks the remote device at that address, so a later GATT
        // connection to it runs the interceptor.
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address))
                .setGattConnectionInterceptor(gatt -> {
                    // A random UUID, so service discovery finds no DFU service and the update ends
                    // with a service-not-found error.
                    shadowOf(gatt).addDiscoverableService(
                            new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                    shadowOf(gatt).notifyConnection(address);
                });
    }

    /** Runs the DFU service that the last call started until it ends, and delivers its broadcasts. */
    static void runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the start intent the plugin issued; each call consumes one.
        Intent intent = shadowOf(app).getNextStartedService();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, intent).create().startCommand(0, 1);
        // The library service runs on IntentService's worker looper, read by field name; idling it
        // runs the whole update on this thread.
        Looper serviceLooper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(serviceLooper).idle();
        // Idling the main looper then delivers the service's progress broadcasts to the plugin's
        // listener, which answers the call.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }
}
