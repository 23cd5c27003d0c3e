/*
 * Coordinates offline location through a lazily created singleton that owns an offline directory
 * and a cache, cell, settings and reverse-geocoding store sharing one database. locateWithArgs
 * turns a location, a scan and an earlier result into flag/value argument pairs and runs them as a
 * LocateTask on a single-thread executor, waiting at most two seconds. uploadCellCache gathers
 * pending cell-store rows into an "ofloc" JSON payload and passes it to the cache state's upload.
 * uploadOfflineData picks one typed request (type 0, 1, 2 or 3) from database counts and sends its
 * result through the cloud LocState. Both upload paths stop after two failures and start again
 * after a day or half a day.
 */
package app.offline;

import product.ProductInfo;

import sync.SyncLocks;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import scan.LocUtils;
import scan.LocationInfo;
import scan.ScanInfo;

import com.baidu.location.Jni;

import config.AppConfig;
import config.LocOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import engine.LocEngine;
import engine.LocResult;

/**
 * OfflineLocManager — Central coordinator for offline location.
 * Singleton that owns the offline database stores, runs offline locate
 * requests on a single-thread executor and uploads collected offline data.
 */
public final class OfflineLocManager {

    /**
     * Guards lazy creation of the singleton and the settings reload in getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Written only inside the synchronized block of getInstance; volatile so other threads see the
     * finished object.
     */
    public static volatile OfflineLocManager instance = null;
    /**
     * Must be set before the constructor runs, since the constructor reads its files directory;
     * getInstance fills it on first use when it is still null.
     */
    public static Context appContext = null;
    /**
     * Stays null if creating the directory threw.
     */
    public final File offlineDir;
    /**
     * Created lazily by locateWithArgs; a single thread means locate tasks run one after another.
     */
    public ExecutorService executor = null;

    public final OfflineCache cache;
    public final ConfigStore settings;
    public final ClStore clStore;
    public final RgcStore rgcStore;

    /**
     * Order matters: the cache comes first because the other stores take its db, and settings
     * comes before rgcStore because rgcStore takes settings.rgcConfig.
     */
    public OfflineLocManager() {
        File dir = null;
        try {
            // A failed mkdir is ignored; only an exception leaves dir null.
            dir = new File(appContext.getFilesDir(), "ofld");
            if (!dir.exists()) dir.mkdir();
        } catch (Exception ignored) {}
        offlineDir = dir;
        this.cache = new OfflineCache(this);
        this.clStore = new ClStore(cache.db);
        this.settings = new ConfigStore(this, cache.db);
        this.rgcStore = new RgcStore(this, cache.db, settings.rgcConfig);
    }

    /**
     * Settings are reloaded on every call, not only when the instance is first built.
     */
    public static OfflineLocManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                if (appContext == null) {
                    Context context = com.baidu.location.f_2.b;
                    if (appContext == null) {
                        appContext = context;
                        AppConfig.config.init(appContext);
                    }
                }
                instance = new OfflineLocManager();
            }
            instance.settings.load();
            return instance;
        }
    }

    public static Uri buildContentUri(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("content://").append(name).append("/");
        return Uri.parse(sb.toString());
    }

    /**
     * mixMode 1 adds settings.minAp and appends &mixMode=1 to the URL; any other value sends
     * -minap 0. log 1 adds the -log true pair.
     */
    public final LocResult locateWithArgs(LocationInfo location, ScanInfo scanInfo, LocResult locResult, int mixMode, int log) {
        boolean logEnabled = false;
        int minAp = 0;
        String url = null;
        if (mixMode == 1) {
            minAp = settings.minAp;
            url = AppConfig.config.getUrl() + "&mixMode=1";
        } else {
            url = AppConfig.config.getUrl();
        }
        if (log == 1) logEnabled = true;

        List<String> argsList = new ArrayList<>();
        StringBuffer locData = new StringBuffer();
        if (location != null) locData.append(LocUtils.instance.encodeLocation(location));
        if (scanInfo != null) locData.append(LocUtils.instance.encodeScanInfo(30, false, scanInfo, LocOptions.scanMode));

        // The URL is appended only when there is location or scan data; with neither, no -loc pair
        // is sent.
        if (locData.length() > 0) {
            if (url != null) locData.append(url);
            argsList.add("-loc");
            argsList.add(locData.toString());
        }
        if (locResult != null) {
            // Locale.US keeps a dot as the decimal mark whatever the device locale; %f gives six
            // decimals, so 39.9 becomes 39.900000.
            String comData = String.format(Locale.US, "%f;%f;%d;%s",
                locResult.lat, locResult.lng, locResult.type, locResult.extra);
            argsList.add("-com");
            argsList.add(comData);
        }
        if (logEnabled) { argsList.add("-log"); argsList.add("true"); }
        if (LocOptions.rgcMode.equals("all")) { argsList.add("-rgc"); argsList.add("true"); }
        if (LocOptions.poi) { argsList.add("-poi"); argsList.add("true"); }
        if (LocOptions.des) { argsList.add("-des"); argsList.add("true"); }
        // -minap is always appended, so args holds at least two entries.
        argsList.add("-minap"); argsList.add(Integer.toString(minAp));

        String[] args = new String[argsList.size()];
        argsList.toArray(args);
        LocResult result = null;

        if (args.length > 0) {
            new LocEngine().start();
            new Bundle();
            if (executor == null) executor = Executors.newSingleThreadExecutor();
            // The task runs on the executor's single thread, so calls from several threads queue
            // behind each other.
            FutureTask task = (FutureTask) executor.submit(new LocateTask(this, args, 0));
            try {
                // wait at most two seconds for the offline result
                result = (LocResult) task.get(2000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // On timeout, interruption or a task failure the task is cancelled with
                // interruption and result stays null.
                task.cancel(true);
            }
        }
        // Null when no result arrived within two seconds.
        return result;
    }

    public final void uploadCellCache() {
        CacheState cs = clStore.cacheState;
        // Returns at once while an upload is flagged as running; the flag is set just before
        // upload below.
        if (cs.uploading) return;

        // Collect the pending offline records and remember their ids
        ClStore store = cs.store;
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        String payload = null;
        Cursor cursor = null;
        try {
            cursor = store.db.rawQuery(ClStore.UPLOAD_QUERY, null);
            if (cursor != null && cursor.getCount() > 0) {
                StringBuffer ids = new StringBuffer();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 1 holds the record text and column 0 its id; ids are joined with
                    // commas, such as "3,7,9", and kept in uploadIds.
                    array.put(cursor.getString(1));
                    if (ids.length() != 0) ids.append(",");
                    ids.append(cursor.getLong(0));
                    cursor.moveToNext();
                }
                try {
                    object.put("ofloc", array);
                    payload = object.toString();
                } catch (JSONException ignored) {}
                store.uploadIds = ids.toString();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                try { cursor.close(); } catch (Exception ignored) {}
            }
        }
        // Overwritten on every call; null when the query failed or found no rows.
        cs.payload = payload;

        // One day (86400000 ms) after lastTime the failure count is cleared: with lastTime 1000
        // and a current time of 86401000, failCount returns to 0.
        if (cs.lastTime != -1L && cs.lastTime + 86400000L <= System.currentTimeMillis()) {
            cs.failCount = 0;
            cs.lastTime = -1L;
        }
        // Two failures block cell uploads until that daily reset.
        if (cs.payload == null || cs.failCount >= 2) return;
        cs.uploading = true;
        synchronized (SyncLocks.uploadLock) {}
        cs.upload("https://ofloc.map.baidu.com/offline_loc");
    }

    public final RgcStore getRgcStore() { return rgcStore; }

    public final void uploadOfflineData() {
        String pkgName = appContext.getPackageName();
        String[] authorities = settings.providerAuthorities;
        ProviderInfo providerInfo = null;

        // Tries each configured authority in turn and stops at the first one the package manager
        // resolves.
        for (int ai = 0; ai < authorities.length; ai++) {
            String authority;
            try {
                authority = authorities[ai];
                providerInfo = appContext.getPackageManager().resolveContentProvider(authority, 0);
            } catch (Exception ignored) {
                providerInfo = null;
            }
            if (providerInfo != null) break;
        }
        // another package provides the offline data, leave the upload to it
        if (providerInfo != null && !pkgName.equals(providerInfo.packageName)) return;

        LocState locState = cache.locState;
        // After two failures, uploads wait twelve hours (43200000 ms) from failTime before the
        // counters are cleared.
        if (locState.failCount >= 2) {
            if (locState.failTime + 43200000L < System.currentTimeMillis()) {
                locState.failCount = 0;
                locState.failTime = -1L;
            } else {
                return;
            }
        }
        if (locState.busy) return;

        // Compute loc data
        LocState cloud = locState.cache.locState;
        // Cleared first so that a result left over from an earlier call is never uploaded.
        cloud.result = null;
        OfflineCache dbCache = cloud.cache;

        Cursor clC = null, apC = null;
        boolean dbEmpty = false;
        try {
            // The store counts as empty when both tables have zero rows, or when either query
            // fails or returns no row.
            apC = dbCache.countDb.rawQuery("SELECT COUNT(*) FROM AP;", null);
            clC = dbCache.countDb.rawQuery("SELECT COUNT(*) FROM CL", null);
            if (apC != null && apC.moveToFirst() && clC != null && clC.moveToFirst())
                dbEmpty = apC.getInt(0) == 0 && clC.getInt(0) == 0;
            else dbEmpty = true;
        } catch (Exception e) {
            dbEmpty = true;
        } finally {
            try { if (apC != null) apC.close(); } catch (Exception ignored) {}
            try { if (clC != null) clC.close(); } catch (Exception ignored) {}
        }

        if (dbEmpty) {
            // With an empty store only the type "0" request is built, at most once per day
            // measured from lastIdTime.
            if (cloud.lastIdTime == -1L || cloud.lastIdTime + 86400000L <= System.currentTimeMillis()) {
                JSONObject idReq;
                try {
                    idReq = new JSONObject();
                    idReq.put("type", "0");
                    idReq.put("cuid", AppConfig.config.cuid);
                    idReq.put("ver", "1");
                    idReq.put("prod", ProductInfo.name + ":" + ProductInfo.version);
                } catch (Exception e) { idReq = null; }
                cloud.result = idReq != null ? Jni.i(idReq.toString()) : null;
            }
        } else {
            JSONObject modelJson = null;
            JSONObject outer = null;
            Cursor ecC = null, macC = null;
            try {
                outer = new JSONObject();
                modelJson = new JSONObject();
                // The format yields SELECT * FROM CL WHERE frequency>5 ORDER BY frequency DESC
                // LIMIT 50; so at most 50 of the most frequent cells are taken, from column 1.
                ecC = dbCache.db.rawQuery(
                    String.format("SELECT * FROM %s WHERE frequency>%d ORDER BY frequency DESC LIMIT %d;",
                            "CL", 5, 50), null);
                int ecCount = 0;
                if (ecC != null && ecC.moveToFirst()) {
                    ecCount = ecC.getCount();
                    JSONArray ecArr = new JSONArray();
                    while (!ecC.isAfterLast()) { ecArr.put(ecC.getString(1)); ecC.moveToNext(); }
                    outer.put("cell", ecArr);
                }
                macC = dbCache.db.rawQuery(
                    String.format("SELECT * FROM %s WHERE frequency>%d ORDER BY frequency DESC LIMIT %d;",
                            "AP", 5, 50), null);
                int macCount = 0;
                if (macC != null && macC.moveToFirst()) {
                    macCount = macC.getCount();
                    JSONArray macArr = new JSONArray();
                    while (!macC.isAfterLast()) { macArr.put(macC.getString(1)); macC.moveToNext(); }
                    outer.put("ap", macArr);
                }
                modelJson.put("type", "1");
                modelJson.put("cuid", AppConfig.config.cuid);
                modelJson.put("ver", "1");
                modelJson.put("prod", ProductInfo.name + ":" + ProductInfo.version);
                // The model object is attached only when at least one of the cell or AP arrays was
                // filled.
                if (ecCount != 0 || macCount != 0) modelJson.put("model", outer);
            } catch (Exception ignored) {
            } finally {
                try { if (macC != null) macC.close(); } catch (Exception ignored) {}
                try { if (ecC != null) ecC.close(); } catch (Exception ignored) {}
            }
            String modelResult = null;
            // without a model the request is sent at most once a day
            if (modelJson != null && !modelJson.has("model")) {
                if (cloud.lastModelTime == -1L || cloud.lastModelTime + 86400000L < System.currentTimeMillis()) {
                    modelResult = Jni.i(modelJson.toString());
                    cloud.lastModelTime = System.currentTimeMillis();
                }
            }
            // A request with a model is sent on every call, with no daily limit.
            if (modelJson != null && modelJson.has("model")) modelResult = Jni.i(modelJson.toString());
            cloud.result = modelResult;
        }

        // Compute RGC data
        if (cloud.result == null) {
            if (cloud.lastRgcTime == -1L || cloud.lastRgcTime + 86400000L <= System.currentTimeMillis()) {
                RgcStore rs = cloud.cache.manager.rgcStore;
                // The counts are read once, while both are still -1, and only when settings are
                // enabled and the RGC database is open.
                if (rs.manager.settings.enabled && rs.siteCount == -1 && rs.areaCount == -1
                        && rs.db != null && rs.db.isOpen()) {
                    Cursor sc = null, ac = null;
                    try {
                        sc = rs.db.rawQuery("SELECT COUNT(*) FROM RGCSITE;", null);
                        sc.moveToFirst();
                        rs.siteCount = sc.getInt(0);
                        ac = rs.db.rawQuery("SELECT COUNT(*) FROM RGCAREA;", null);
                        ac.moveToFirst();
                        rs.areaCount = ac.getInt(0);
                    } catch (Exception ignored) {
                    } finally {
                        try { if (sc != null) sc.close(); } catch (Exception ignored) {}
                        try { if (ac != null) ac.close(); } catch (Exception ignored) {}
                    }
                }
                // Both tables empty gives a type "2" request; any other counts, including -1 when
                // reading failed, lead to a type "3" request carrying the body from buildRgcJson.
                if (rs.siteCount == 0 && rs.areaCount == 0) {
                    JSONObject rgcJson = null;
                    try {
                        rgcJson = new JSONObject();
                        rgcJson.put("type", "2");
                        rgcJson.put("ver", "1");
                        rgcJson.put("cuid", AppConfig.config.cuid);
                        rgcJson.put("prod", ProductInfo.name + ":" + ProductInfo.version);
                        // Stamping lastRgcTime here limits RGC requests to one per day.
                        cloud.lastRgcTime = System.currentTimeMillis();
                    } catch (Exception ignored) {}
                    cloud.result = rgcJson != null ? Jni.i(rgcJson.toString()) : null;
                } else {
                    JSONObject rgcData = null;
                    try {
                        JSONObject rgcBody = cloud.cache.manager.rgcStore.buildRgcJson();
                        if (rgcBody != null) {
                            rgcData = new JSONObject();
                            rgcData.put("type", "3");
                            rgcData.put("ver", "1");
                            rgcData.put("cuid", AppConfig.config.cuid);
                            rgcData.put("prod", ProductInfo.name + ":" + ProductInfo.version);
                            rgcData.put("rgc", rgcBody);
                            cloud.lastRgcTime = System.currentTimeMillis();
                        }
                    } catch (Exception ignored) {}
                    // When buildRgcJson returns null, no type "3" request is made and result stays
                    // null.
                    cloud.result = rgcData != null ? Jni.i(rgcData.toString()) : null;
                }
            }
        }

        // Only a request that produced a result is uploaded, through the cloud LocState.
        if (cloud.result != null) {
            synchronized (SyncLocks.uploadLock) {}
            cloud.upload("https://ofloc.map.baidu.com/offline_loc");
        }
    }
}
