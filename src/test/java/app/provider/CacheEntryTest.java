/*
 * Checks CacheEntry expiry against its timestamp and ttl, both in seconds as the test derives
 * them.
 */
package app.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheEntryTest {
    @Test
    public void isExpired_onlyOnceTtlHasPassedSinceTimestamp() {
        long now = System.currentTimeMillis() / 1000;
        CacheEntry entry = new CacheEntry();
        entry.ttl = 60;

        // 61 s ago exceeds the 60 s ttl; 30 s ago does not.
        entry.timestamp = now - 61;
        assertTrue(entry.isExpired());

        entry.timestamp = now - 30;
        assertFalse(entry.isExpired());
    }
}
