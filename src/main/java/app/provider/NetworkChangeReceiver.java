/*
 * Reacts to connectivity broadcasts by detecting a switch of the connected network and then
 * resetting resolver state. onReceive skips the first broadcast, takes the extra info of the
 * connected Wi-Fi network, or else of the mobile one, and compares it with lastNetwork.
 * onNetworkChanged resets the shared ResolverState counters and address caches, starts a new
 * probe, and clears and re-prefetches the resolver's hosts. The static reachability flags are
 * written by ProbeTask on the executor thread.
 */
package app.provider;

import lookup.LookupCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    public static boolean httpsReachable = true;
    public static boolean httpReachable = true;
    public boolean receivedInitial;
    public boolean clearCaches;
    public boolean refreshHosts;
    public String lastNetwork;
    public ExecutorService executor;

    public final void onNetworkChanged(final Context context) {
        final ResolverState resolverState = ResolverState.current();
        resolverState.sequence = 0;
        resolverState.attempts = 0;
        resolverState.ipv4Cache = null;
        resolverState.ipv6Cache = null;
        final DnsResolver resolver = DnsResolver.getInstance(context);
        this.startProbe();
        // Host keys are copied from a snapshot before the caches are evicted, so the list survives
        // the clearing and can be prefetched again when refreshHosts is set.
        final ArrayList list = new ArrayList();
        for (Object key : ((LruCache) resolver.hostCache.payload).snapshot().keySet()) {
            list.add(key);
        }
        if (this.clearCaches) {
            ((LruCache) resolver.hostCache.payload).evictAll();
            ((LruCache) resolver.dnsCache.payload).evictAll();
        }
        if (this.refreshHosts && !list.isEmpty()) {
            resolverState.prefetch(list, new LookupCallback(context));
        }
    }

    public final void startProbe() {
        this.executor.submit(new ProbeTask(0));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!this.receivedInitial) {
            // the first broadcast arrives on registration
            this.receivedInitial = true;
            return;
        }
        String activeNetworkName = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager a change is assumed, and the early return leaves
            // lastNetwork unchanged.
            if (connectivityManager == null) {
                onNetworkChanged(context);
                return;
            }
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // A null extra info throws NullPointerException here, which the catch treats as a
                // network change.
                activeNetworkName = wifiNetworkInfo.getExtraInfo().toString();
            } else if (mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                activeNetworkName = mobileNetworkInfo.getExtraInfo().toString();
            }

            if (!this.lastNetwork.equals(activeNetworkName) && activeNetworkName != "") {
                onNetworkChanged(context);
            }
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            try {
                onNetworkChanged(context);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        // Recorded even when no reset ran, so the next broadcast compares against the current
        // network.
        this.lastNetwork = activeNetworkName;
    }
}
