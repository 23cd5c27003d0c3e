/*
 * Groups several unrelated behaviours in one class. Each constructor sets a kind code in type and
 * a kind-specific object in payload. Each method casts payload to the class it needs, so using a
 * method on the wrong kind throws ClassCastException. The String constructor gives an expiring
 * LruCache of CacheEntry objects used by getIfFresh and put, the filter-array constructor backs
 * matchesDevice, the KeyEventState constructor backs onKeyEventHandled, and the Context
 * constructor supplies abort's sender. enabled is reused per kind as an eviction switch, a
 * called-once guard, an all-filters-empty flag or the isTextRtl fallback.
 */
package app.provider;

import dfu.DfuBroadcaster;
import bidi.BidiHolder;
import views.ViewParams;
import scanfilter.BluetoothFilter;
import scanfilter.ScanRecordParser;
import scanning.ScanResult;
import keyevents.KeyEventState;
import broadcast.BroadcastSender;
import tasks.Abortable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.LruCache;
import android.view.KeyEvent;

import no.nordicsemi.android.dfu.DfuBaseService;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DnsCache implements Abortable {

    public Object payload;
    public boolean enabled = false;
    /**
     * Kind code set by each constructor; only toString reads it, to single out the filter kind
     * (3).
     */
    public int type = 0;

    /**
     * Setting enabled before broadcasting means only the first call sends the abort action.
     * payload must be the sender stored by the Context constructor.
     */
    @Override
    public void abort() {
        if (!enabled) {
            enabled = true;
            Intent intent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
            intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", DfuBaseService.ACTION_ABORT);
            ((BroadcastSender) payload).sendBroadcast(intent);
        }
    }

    /**
     * Returns null unless enabled. Uses the UTF-8 bytes of payload[0] as the AES key and of
     * payload[1] as the IV, encrypts the text's default-charset bytes and Base64-encodes them with
     * DEFAULT flags, which wraps lines. Any failure, such as a key that is not 16, 24 or 32 bytes
     * long, is printed and yields null.
     */
    public synchronized String encrypt(String str) {
        if (enabled) {
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(((String[]) payload)[1].getBytes("UTF-8"));
                SecretKeySpec keySpec = new SecretKeySpec(((String[]) payload)[0].getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                return Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.DEFAULT);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reverses encrypt with the same key and IV from payload: it Base64-decodes the input,
     * decrypts it and reads the result as UTF-8. Returns null unless enabled, or when any step
     * throws, for example on malformed Base64.
     */
    public synchronized String decrypt(String str) {
        if (enabled) {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(((String[]) payload)[0].getBytes("UTF-8"), "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(((String[]) payload)[1].getBytes("UTF-8"));
                Cipher cipher = Cipher.getInstance("");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), "UTF-8");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * For example, [EMPTY, EMPTY] leaves enabled true, while [EMPTY, f] clears it and stops the
     * scan at f. A null element throws NullPointerException from the equals call.
     */
    public DnsCache(BluetoothFilter[] filters) {
        type = 3;
        this.payload = filters;
        // enabled when there are no filters or only empty ones
        boolean allEmpty = true;
        if (filters != null) {
            for (BluetoothFilter filter : filters) {
                if (!filter.equals(BluetoothFilter.EMPTY)) {
                    allEmpty = false;
                    break;
                }
            }
        }
        this.enabled = allEmpty;
    }

    public DnsCache() {
        type = 4;
    }

    /**
     * Accepts any scan result when there are no filters. Otherwise it returns true at the first
     * filter whose set criteria all hold, and false if none does; enabled is not consulted. Each
     * failed check uses continue to move on to the next filter.
     */
    public boolean matchesDevice(ScanResult scanResult) {
        BluetoothFilter[] filters = (BluetoothFilter[]) this.payload;
        if (filters == null || filters.length == 0) {
            return true;
        }
        BluetoothDevice device = scanResult.device;
        ScanRecordParser record = scanResult.record;
        for (BluetoothFilter filter : filters) {
            // A null address or name means any; the name may match the device's own name or the
            // one advertised in the scan record.
            if ((filter.deviceAddress == null || filter.deviceAddress.equals(device.getAddress())) &&
                (filter.deviceName == null || filter.deviceName.equals(device.getName()) ||
                 (record != null && filter.deviceName.equals(record.getDeviceName())))) {
                ParcelUuid parcelUuid = filter.serviceUuid;
                byte[] serviceData = filter.serviceData;
                // Without a scan record, a filter that asks for a service UUID, manufacturer data
                // or service data cannot match.
                if (record == null) {
                    if (parcelUuid != null || filter.manufacturerData != null || serviceData != null) {
                        continue;
                    }
                } else {
                    if (parcelUuid != null) {
                        // Passes if any advertised UUID matches the filter UUID under the optional
                        // mask, and an absent UUID list fails the filter. Solicitation UUIDs below
                        // use the same test with their own mask.
                        List<ParcelUuid> serviceUuids = record.getServiceUuids();
                        if (serviceUuids == null) {
                            continue;
                        }
                        boolean matches = false;
                        for (ParcelUuid uuid : serviceUuids) {
                            UUID mask = null;
                            if (filter.serviceUuidMask != null) {
                                mask = filter.serviceUuidMask.getUuid();
                            }
                            if (BluetoothFilter.matchesUuid(parcelUuid.getUuid(), mask, uuid.getUuid())) {
                                matches = true;
                                break;
                            }
                        }
                        if (!matches) continue;
                    }
                    ParcelUuid parcelUuid2 = filter.serviceSolicitationUuid;
                    if (parcelUuid2 != null) {
                        List<ParcelUuid> solicitationUuids = record.getServiceSolicitationUuids();
                        if (solicitationUuids == null) {
                            continue;
                        }
                        boolean matches = false;
                        for (ParcelUuid uuid : solicitationUuids) {
                            UUID mask = null;
                            if (filter.serviceSolicitationUuidMask != null) {
                                mask = filter.serviceSolicitationUuidMask.getUuid();
                            }
                            if (BluetoothFilter.matchesUuid(parcelUuid2.getUuid(), mask, uuid.getUuid())) {
                                matches = true;
                                break;
                            }
                        }
                        if (!matches) continue;
                    }
                    ParcelUuid parcelUuid3 = filter.serviceDataUuid;
                    if (parcelUuid3 != null && !BluetoothFilter.matchesData(serviceData, filter.serviceDataMask, record.getServiceData(parcelUuid3))) {
                        continue;
                    }
                    // A negative manufacturerId turns the manufacturer-data check off.
                    if (filter.manufacturerId >= 0 && !BluetoothFilter.matchesData(filter.manufacturerData, filter.manufacturerDataMask, record.getManufacturerData(filter.manufacturerId))) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (type != 3) {
            return super.toString();
        }
        return "emulatedFilters=" + Arrays.toString((BluetoothFilter[]) payload);
    }

    public DnsCache(BottomSheetBehavior bottomSheetBehavior, boolean z) {
        type = 5;
        this.payload = bottomSheetBehavior;
        this.enabled = z;
    }

    public DnsCache(boolean z, DfuBroadcaster broadcaster) {
        type = 1;
        this.enabled = z;
        this.payload = broadcaster;
    }

    public DnsCache(BidiHolder bidiHolder, boolean z) {
        type = 2;
        this.payload = bidiHolder;
        this.enabled = z;
    }

    /**
     * Throws IllegalArgumentException for null text, a negative count or a count beyond the
     * length; with a null payload the answer is enabled. Otherwise the first count characters are
     * scanned and the first strong one decides: left-to-right, LRE or LRO give false, while
     * right-to-left, Arabic letter, RLE or RLO give true. Weak and neutral characters are skipped,
     * and enabled is returned if none decides. Example: "12 ab" with count 5 passes '1', '2' and '
     * ' undecided, then 'a' makes the method return false.
     */
    public boolean isTextRtl(CharSequence charSequence, int count) {
        if (charSequence == null || count < 0 || charSequence.length() - count < 0) {
            throw new IllegalArgumentException();
        } else if (payload == null) {
            return isEnabled();
        } else {
            // 0 = right-to-left, 1 = left-to-right, 2 = not yet known
            int result = 2;
            int index = 0;
            while (true) {
                if (index >= count || result != 2) {
                    switch (result) {
                        case 0:
                            return true;
                        case 1:
                            return false;
                        default:
                            return isEnabled();
                    }
                } else {
                    byte directionality = Character.getDirectionality(charSequence.charAt(index));
                    if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                        result = 1;
                    } else if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        result = 0;
                    } else {
                        switch (directionality) {
                            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                                result = 1;
                                break;
                            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                                result = 0;
                                break;
                            default:
                                result = 2;
                                break;
                        }
                    }
                    index++;
                }
            }
        }
    }

    public DnsCache(Context context) {
        type = 7;
        this.payload = BroadcastSender.getInstance(context);
    }

    public DnsCache(KeyEventState keyState) {
        type = 6;
        this.payload = keyState;
        this.enabled = false;
    }

    /**
     * Allowed once per instance; a second call throws. Each call lowers the shared pending counter
     * and ORs in its flag, and the last call re-dispatches the event to the target only if no
     * callback reported it handled. With pending 2, false then false brings pending to 0 and calls
     * handleKeyEvent, while false then true suppresses it.
     */
    public void onKeyEventHandled(boolean handled) {
        if (this.enabled) {
            throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
        }
        this.enabled = true;
        KeyEventState keyState = (KeyEventState) this.payload;
        int remaining = keyState.pending - 1;
        keyState.pending = remaining;
        keyState.handled |= handled;
        if (remaining == 0 && !keyState.handled) {
            ViewParams target = (ViewParams) keyState.target;
            KeyEvent event = (KeyEvent) keyState.event;
            target.handleKeyEvent(event);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * LruCache's default sizeOf counts each entry as one, so maxSize is an entry count: a
     * 268435456-byte heap limit gives 16777216 entries. maxMemory is narrowed to int first, so a
     * limit above Integer.MAX_VALUE wraps. z decides whether getIfFresh evicts expired entries.
     */
    public DnsCache(String name, boolean z) {
        type = 0;
        this.enabled = false;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        this.payload = new LruCache<String, CacheEntry>(maxMemory / 16);
        this.enabled = z;
    }

    /**
     * With enabled set, an expired entry is removed and null is returned. With it clear, expired
     * entries are returned and callers must check isExpired themselves. Expiry is strict:
     * timestamp 1000 with ttl 60 is still fresh at second 1060 and expired at 1061.
     */
    public CacheEntry getIfFresh(String str) {
        LruCache<String, CacheEntry> lruCache = (LruCache<String, CacheEntry>) this.payload;
        CacheEntry entry = lruCache.get(str);
        if (entry != null && entry.isExpired() && this.enabled) {
            lruCache.remove(str);
            return null;
        }
        return entry;
    }

    /**
     * Stores the entry only when at least one address list is non-empty. An entry with both lists
     * null or empty is ignored, which leaves any earlier entry under the same key in place.
     */
    public void put(String str, CacheEntry entry) {
        ArrayList ipv4Addresses = entry.ipv4Addresses;
        ArrayList ipv6Addresses = entry.ipv6Addresses;
        if (ipv4Addresses != null && !ipv4Addresses.isEmpty() || ipv6Addresses != null && !ipv6Addresses.isEmpty()) {
            ((LruCache<String, CacheEntry>) payload).put(str, entry);
            if (ipv4Addresses != null) {
                ipv4Addresses.toString();
            }
            if (ipv6Addresses != null) {
                ipv6Addresses.toString();
            }
        }
    }
}
