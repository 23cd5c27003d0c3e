/*
 * Resolves host names for the process through one lazily created instance. resolve returns IP
 * literals directly, then answers from hostCache, which keeps expired entries so stale addresses
 * can still be served. Missing hosts go to the shared ResolverState for background prefetch, and
 * stale ones are queued there for a refresh at most once a minute. Construction registers a
 * NetworkChangeReceiver for connectivity broadcasts, which clears the caches and re-prefetches
 * their hosts on a network change, and starts its first reachability probe.
 */
package app.provider;

import result.DnsResult;
import stats.DnsStats;
import lookup.LookupCallback;
import text.StringAppender;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DnsResolver {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built resolver.
     */
    public static volatile DnsResolver instance;
    public final Context context;
    public final NetworkChangeReceiver receiver;
    public final DnsCache dnsCache;
    public final DnsCache hostCache;
    public final ServiceHolder services;
    public final ResolverState state = ResolverState.current();
    public long lastRefreshTime;
    public int level;
    public int counter;
    public long lastPrefetchTime;

    /**
     * ServiceHolder.instance is created once with type 0 under the class lock. dnsCache evicts
     * expired entries on read and hostCache does not. The receiver's executor must be set before
     * startProbe submits to it. lastRefreshTime starts now, so pending stale hosts are first
     * flushed more than 60 seconds later.
     */
    public DnsResolver(Context context) {
        if (ServiceHolder.instance == null) {
            synchronized (ServiceHolder.class) {
                if (ServiceHolder.instance == null) {
                    ServiceHolder.instance = new ServiceHolder(0);
                }
            }
        }
        this.services = ServiceHolder.instance;
        this.dnsCache = new DnsCache("DNS", true);
        this.hostCache = new DnsCache("", false);
        this.level = 2;
        this.context = context;
        NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        networkReceiver.receivedInitial = false;
        networkReceiver.clearCaches = true;
        networkReceiver.refreshHosts = true;
        networkReceiver.lastNetwork = "";
        networkReceiver.executor = Executors.newFixedThreadPool(1);
        this.receiver = networkReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this.receiver, intentFilter);
        this.receiver.startProbe();
        this.lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored once the instance
     * exists.
     */
    public static DnsResolver getInstance(Context context) {
        if (instance == null) {
            synchronized (DnsResolver.class) {
                if (instance == null) {
                    instance = new DnsResolver(context);
                }
            }
        }
        return instance;
    }

    public final DnsResult resolve(String host) {
        // IPv4 literals bypass the caches and lookups and come back as a one-element list.
        if (HostPatterns.IPV4.matcher(host).matches()) {
            ArrayList ipv4 = new ArrayList();
            ipv4.add(host);
            return new DnsResult(2, 1, ipv4, (ArrayList) null);
        }
        // Square brackets are stripped, so "[::1]" is returned as "::1".
        if (HostPatterns.isIpv6(host)) {
            ArrayList ipv6 = new ArrayList();
            ipv6.add(host.replaceAll("[\\[\\]]", ""));
            return new DnsResult(2, 1, (ArrayList) null, ipv6);
        }
        CacheEntry cached = this.hostCache.getIfFresh(host);
        long now = System.currentTimeMillis();
        ArrayList toPrefetch = new ArrayList();
        int source = 3;
        // Prefetching runs when the state's mode flag is set or when more than one second has
        // passed since lastPrefetchTime.
        if (this.state.mode || now - this.lastPrefetchTime > 1000) {
            // A missing host is prefetched in this batch. An expired one is only added, once, to
            // the shared pending list under its lock, where the minute refresh picks it up.
            if (cached == null) {
                toPrefetch.add(host);
            } else if (cached.isExpired()) {
                // queue the stale host for the next periodic refresh
                ResolverState resolverState = this.state;
                synchronized (resolverState.lock) {
                    if (!resolverState.pending.contains(host)) {
                        resolverState.pending.add(host);
                    }
                }
            }
            // Once more than 60 seconds have passed since the last flush, every pending host joins
            // this batch; pending itself is not cleared here.
            if (now - this.lastRefreshTime > 60000) {
                this.lastRefreshTime = now;
                toPrefetch.addAll(this.state.pending);
            }
            this.state.prefetch(toPrefetch, new LookupCallback(this.context));
        }
        // A hit is returned even when stale, with source 3 when fresh and 4 when expired, and that
        // source is recorded in DnsStats.
        if (cached != null) {
            if (cached.isExpired()) {
                source = 4;
            }
            if (cached.ipv4Addresses != null) {
                cached.ipv4Addresses.toString();
            }
            if (cached.ipv6Addresses != null) {
                cached.ipv6Addresses.toString();
            }
            DnsStats.record(source);
            return new DnsResult(source, 1, cached.ipv4Addresses, cached.ipv6Addresses);
        }
        // A miss returns at once without addresses; the host was added to the prefetch batch above
        // if the prefetch window was open.
        if (cached == null) {
            return new DnsResult(1, 3, (ArrayList) null, (ArrayList) null);
        }
        CacheEntry dnsEntry = this.dnsCache.getIfFresh(host);
        if (dnsEntry != null) {
            if (dnsEntry.ipv4Addresses != null) {
            	dnsEntry.ipv4Addresses.toString();
            }
            if (dnsEntry.ipv6Addresses != null) {
            	dnsEntry.ipv6Addresses.toString();
            }
            return new DnsResult(5, 1, dnsEntry.ipv4Addresses, dnsEntry.ipv6Addresses);
        }
        this.services.getClass();
        HashMap addresses = null;
        try {
            InetAddress[] allByName = InetAddress.getAllByName(host);
            if (allByName != null && allByName.length != 0) {
                ArrayList ipv4List = new ArrayList();
                ArrayList ipv6List = new ArrayList();
                addresses = new HashMap();
                for (int index = 0; index < allByName.length; index++) {
                    InetAddress ip = allByName[index];
                    if (ip instanceof Inet4Address) {
                        String addr = ip.getHostAddress();
                        if (HostPatterns.IPV4.matcher(addr).matches()) {
                            ipv4List.add(addr);
                        }
                    } else if (ip instanceof Inet6Address) {
                        String addr6 = ip.getHostAddress();
                        if (HostPatterns.isIpv6(addr6)) {
                            ipv6List.add(addr6);
                        }
                    }
                }
                addresses.put("ipv4", ipv4List);
                addresses.put("ipv6", ipv6List);
                if (!ipv4List.isEmpty() || !ipv6List.isEmpty()) {
                    ipv4List.toString();
                    ipv6List.toString();
                } else {
                    addresses = null;
                }
            }
        } catch(UnknownHostException e) {
            e.printStackTrace();
            addresses = null;
        }
        ArrayList ipv4 = null;
        ArrayList ipv6 = null;
        if (addresses != null) {
            ipv4 = (ArrayList) addresses.get("ipv4");
            ipv6 = (ArrayList) addresses.get("ipv6");
        }
        DnsResult result = ((ipv4 == null || ipv4.isEmpty()) && (ipv6 == null || ipv6.isEmpty())) ? new DnsResult(1) : new DnsResult(6, 1, ipv4, ipv6);
        if (result.status == 1) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.ttl = 60;
            cacheEntry.timestamp = System.currentTimeMillis() / 1000;
            cacheEntry.ipv4Addresses = (ArrayList) result.ipv4;
            cacheEntry.ipv6Addresses = (ArrayList) result.ipv6;
            this.dnsCache.put(host, cacheEntry);
            if (cacheEntry.ipv4Addresses != null) {
                cacheEntry.ipv4Addresses.toString();
            }
            if (cacheEntry.ipv6Addresses != null) {
                cacheEntry.ipv6Addresses.toString();
            }
            DnsStats.record(result.source);
        }
        return result;
    }

    /**
     * Encrypts with DES in CBC mode with PKCS5 padding under HostPatterns.CIPHER_KEY and stores
     * the Base64 text as the state's cipherSeed. DESKeySpec needs at least 8 key bytes, uses only
     * the first 8 and throws otherwise.
     */
    public final void prepareCipherSeed() {
        ResolverState resolverState = this.state;
        String key = HostPatterns.CIPHER_KEY;
        String seed = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec("".getBytes());
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), ivParameterSpec);
            seed = Base64.encodeToString(cipher.doFinal("".getBytes()), Base64.DEFAULT);
        } catch (Exception e2) {
            // seed stays null and is replaced below
        }
        resolverState.cipherSeed = seed;
        // A failed encryption stores an empty seed and clears the static cipherReady flag, which
        // is shared by every resolver state.
        if (resolverState.cipherSeed == null) {
            resolverState.cipherSeed = "";
            ResolverState.cipherReady = false;
        }
        String mask = "";
        for (int i2 = 0; 14 > i2; i2++) {
            mask = StringAppender.builder(mask).append('*').toString();
        }

        "".substring(17);
    }

}
