/*
 * Bridges a Flutter method call to a Nordic DFU update. startDfu registers a progress listener for
 * the device address, then starts the library's update service. The listener answers the pending
 * call once the update completes, aborts or fails. Both steps use the application context saved at
 * attach time, so onAttachedToEngine must run before any call.
 */
package com.velsarel.flutternordicdfu;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FlutterNordicDfuPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Must equal the channel string the caller sends on; DfuRun uses the same literal.
     */
    private static final String CHANNEL = "com.velsarel.flutternordicdfu";

    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        new MethodChannel(binding.getBinaryMessenger(), CHANNEL).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any other method name is answered notImplemented at once.
        if (!"startDfu".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // A missing key gives null; only name is optional here, and without it no device name is
        // set.
        String address = call.argument("address");
        String name = call.argument("name");
        String filePath = call.argument("filePath");

        // Answers the call once the update ends, then stops listening.
        DfuServiceListenerHelper.registerProgressListener(context, new DfuProgressListenerAdapter() {
            @Override
            public void onDfuCompleted(String deviceAddress) {
                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                result.success(deviceAddress);
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                result.error("DFU_ABORTED", "DFU aborted by user", deviceAddress);
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                DfuServiceListenerHelper.unregisterProgressListener(context, this);
                result.error(String.valueOf(error), message, deviceAddress);
            }
        }, address);

        // The listener is registered before the start so no end event of this update can be
        // missed. The call's result is left pending here and is answered only by the listener.
        DfuServiceInitiator starter = new DfuServiceInitiator(address).setZip(filePath);
        if (name != null) {
            starter.setDeviceName(name);
        }
        DfuServiceInitiator.createDfuNotificationChannel(context);
        starter.start(context, DfuService.class);
    }
}
