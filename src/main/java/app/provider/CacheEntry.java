/*
 * Holds a host's IPv4 and IPv6 address lists with a timestamp and TTL, both in seconds, for expiry
 * checks.
 */
package app.provider;

import java.util.ArrayList;

public final class CacheEntry {
    public long timestamp;

    public ArrayList ipv4Addresses;
    public ArrayList ipv6Addresses;
    public long ttl;

    public final boolean isExpired() {
        return this.timestamp + this.ttl < (System.currentTimeMillis() / 1000);
    }
}
