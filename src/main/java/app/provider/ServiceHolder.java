/*
 * Type-tagged helper implementing several callback interfaces. Each constructor stores a code in
 * type, and get and construct switch on it, with unlisted codes taking the default branch.
 * DnsResolver stores a type 0 instance in the static instance field, and getDefaultInstance lazily
 * creates a type 16 one, so both get a ScanSettings from get and a ConcurrentHashMap from
 * construct. onMethodCall answers every call with success(null), and accept logs the same message
 * for any event.
 */
package app.provider;

import compat.ViewAdapterCompat;

import wrappers.ResponseBodyWrapper;

import files.FileEntry;

import errors.ErrorEvent;
import logging.Logger;
import registry.ScanRegistry;
import scandata.ScanCallbackData;
import scancallbacks.ScanCallbackWrapper;
import scanning.ScanSettings;
import adapters.ByteBufferAdapter;
import bytes.ByteUtils;
import views.ViewParams;
import colors.ColorParams;
import legacy.ViewAdapterLegacy;
import markers.CallbackMarker;
import callbacks.CallbackMarkerB;
import replies.MethodResultImpl;
import strings.StringUtils;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;
import holders.ValueHolder;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceHolder implements CallbackMarker, CallbackMarkerB, MethodCallHandler, ValueHolder {
    public static volatile ServiceHolder instance;
    public static ServiceHolder defaultInstance;

    public final int type;

    public synchronized void reset() {
    }

    public static ServiceHolder getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ServiceHolder(16);
        }
        return defaultInstance;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        ((MethodResultImpl) result).success(null);
    }

    /**
     * True for any name that does not end in ".class".
     */
    public static final boolean isNotClassFile(FileEntry fileEntry) {
        return !StringUtils.endsWith(fileEntry.getName(), ".class", true);
    }

    public ServiceHolder(int i) {
        this.type = i;
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 2:
                ByteBufferAdapter adapter = new ByteBufferAdapter();
                return new ResponseBodyWrapper(adapter);
            case 3:
                // Returns the platform's constant descriptor value itself after
                // ByteUtils.checkValue, not a copy.
                byte[] NOTIFY = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                ByteUtils.checkValue(NOTIFY);
                return NOTIFY;
            case 8:
                // Wraps whatever ScanRegistry.provider currently yields, cast to ScanCallbackData.
                ScanCallbackData callback = (ScanCallbackData) ScanRegistry.provider.get();
                return new ScanCallbackWrapper(callback);
            default:
                // Any other type, such as 0 or 16, builds ScanSettings for the running SDK level.
                return new ScanSettings(Build.VERSION.SDK_INT);
        }
    }

    @Override
    public void accept(Object obj) {
        ErrorEvent errorEvent = (ErrorEvent) obj;
        Logger.log("An exception received, indicating that the adapter has became unusable.");
    }

    public ServiceHolder(View view) {
        this.type = 5;

        // API 30 (R) and above use ViewAdapterCompat and older releases ViewAdapterLegacy, both
        // built with the view and 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new ViewAdapterCompat(view, 5);
        } else {
            new ViewAdapterLegacy(view, 5);
        }
    }

    @Override
    public Object construct() {
        switch (this.type) {
            case 21:
                return new TreeSet<>();
            default:
                return new ConcurrentHashMap<>();
        }
    }

    public ServiceHolder(ViewParams viewParams) {
        this.type = 17;
    }

    public ServiceHolder(ColorParams colorParams, ColorParams colorParams2) {
        this.type = 14;
        // Calling getClass on each argument throws NullPointerException when it is null.
        colorParams.getClass();
        colorParams2.getClass();
        if (!(0.0f <= 0.0f)) {
            throw new IllegalArgumentException();
        }
    }

    public ServiceHolder(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.type = 18;
    }
}
