/*
 * Fetches remote key/value configuration in the background, stores the returned map as one JSON
 * string in shared preferences, and serves single values from it through a static lookup with an
 * in-memory cache. initWithQueue must run first to supply the context, request queue and cache.
 * startSync, syncWithParams or syncWithMap then hand the request parameters to ConfigSyncTask on a
 * one-thread scheduled executor. Each run sends an encrypted, signed request and blocks for the
 * reply. On success it saves the data, clears the cache and moves the next sync 30 minutes out;
 * failures retry every five seconds, and after ten in a row the task waits the same 30 minutes.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.SettingsStore;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.trace.ConfigSyncRecorder;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.policy.PrivacyPolicy;
import com.weltaria.common.utils.CipherUtil;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.NamedThreadFactory;
import com.weltaria.common.utils.ParamCrypto;
import com.wedobest.common.statistic.StatisticAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OnlineConfigSync {
    public static final String TAG = "DBT-NewOnlineParams";
    public static final int TIMEOUT_MS = 10 * 1000;
    /**
     * Delay before the next sync after a success or after a run of MAX_RETRY_COUNT failures: 30 *
     * 60 * 1000 = 1,800,000 ms.
     */
    public static final long SYNC_INTERVAL_MS = 30 * 60 * 1000;
    public static final int MAX_RETRY_COUNT = 10;
    /**
     * Gap between the end of one attempt and the start of the next, used as the fixed delay of
     * every executor this class schedules.
     */
    public static final long RETRY_DELAY_MS = 5 * 1000;
    public static final String OBTAIN_PATH = "/DbtRemoteConfig/getParameter/obtain";

    private static OnlineConfigSync instance;
    private static final Object LOCK = new Object();

    private RequestQueue requestQueue;
    private ConfigSyncTask syncTask;
    private Context context;
    private Timer timer;
    public static String PREFS_NAME = "onlineSp2";
    public static String PREFS_JSON_KEY = "onlineJson2";
    /**
     * Per-key cache of values already resolved by getParam, including empty strings for keys not
     * found; parseResponse clears it whenever new data is saved, so later lookups go back to
     * preferences.
     */
    private ConcurrentHashMap<String, String> paramCache;

    private static final String LAUNCHER_TASK_NAME = "updateOnlineConfig2";


    private OnlineConfigSync() {
    }

    /**
     * Double-checked lazy creation under LOCK; the instance has no queue, context or cache until
     * initWithQueue runs.
     */
    public static OnlineConfigSync getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OnlineConfigSync();
                }
            }
        }
        return instance;
    }

    public static OnlineConfigSync init(Context ctx) {
        RequestQueue queue = Volley.newRequestQueue(ctx);
        return initWithQueue(ctx, queue);
    }

    /**
     * Each call overwrites the timer, queue and context on the shared instance and replaces the
     * cache with an empty one, so values resolved before the call are read again from preferences.
     */
    public static OnlineConfigSync initWithQueue(Context ctx, RequestQueue queue) {
        instance = getInstance();
        instance.timer = new Timer("onlineSycTimer2");
        instance.requestQueue = queue;
        instance.context = ctx;
        instance.paramCache = new ConcurrentHashMap<>();
        return instance;
    }

    /**
     * Registers the launcher task only when the network is up, then starts the recorder and a sync
     * with empty arguments, which buildParams replaces with the app's own key, channel and version
     * name.
     */
    public OnlineConfigSync startSync() {

        if (NetworkUtil.isNetworkAvailable(context)) {
            UserAppHelper.getInstance().registerLauncherTask(LAUNCHER_TASK_NAME, false);
        }
        ConfigSyncRecorder.start("dbt_online_config");
        return syncWithParams("", "", "");
    }

    /**
     * A failure while gathering the parameters surfaces here as the RuntimeException from
     * buildParams, before anything is scheduled. Every call starts a new executor, so two calls
     * leave two independent sync loops.
     */
    public OnlineConfigSync syncWithParams(String appKey, String chnl, String version) {
        Map<String, String> params = buildParams(context, appKey, chnl, version);
        scheduleSync(context, requestQueue, params, 0, RETRY_DELAY_MS);
        return getInstance();
    }

    /**
     * Sends the caller's map as is, skipping buildParams, and uses the given context and queue
     * rather than the stored ones.
     */
    public OnlineConfigSync syncWithMap(Context context, RequestQueue queue, Map<String, String> params) {
        scheduleSync(context, queue, params, 0, RETRY_DELAY_MS);
        return getInstance();
    }

    /**
     * Lookup order is cache, then the saved JSON in preferences; a parse failure or a missing key
     * yields an empty string. Example: with saved {"a":1,"b":{"c":2}}, getParam("a") returns "1"
     * and getParam("b") returns the text {"c":2}.
     */
    public static String getParam(String key) {
        String val = "";
        try {
            // Guards against lookups made before initWithQueue has created the cache.
            if (getInstance().paramCache == null) {
                getInstance().paramCache = new ConcurrentHashMap<>();
            }

            // A null key makes ConcurrentHashMap throw here; the catch below swallows it and the
            // method returns an empty string without caching.
            if (getInstance().paramCache.containsKey(key)) {
                return getInstance().paramCache.get(key);
            }

            // Reads preferences through the current app from UserAppHelper rather than the stored
            // context.
            String json = getPrefs(UserAppHelper.curApp()).getString(PREFS_JSON_KEY, "");
            if (!TextUtils.isEmpty(json)
                    && !"{}".equals(json)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                // A top-level JSON array fails this cast and falls through to the empty result.
                JsonObject jo = (JsonObject) element;
                JsonElement value = jo.get(key);
                if (value != null && value.isJsonPrimitive()) {
                    val = value.getAsString();
                } else if (value != null) {
                    val = value.toString();
                }
            }
        } catch (Exception ex) {
        }

        // Empty results are cached too, so a key missing from the saved data keeps returning an
        // empty string until the next successful sync clears the cache.
        if (val != null && key != null) {
            getInstance().paramCache.put(key, val);
        }
        return val;
    }

    private void saveToPrefs(Context context, String key, String json) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, json);
        edit.apply();
    }

    /**
     * Fills each empty argument with the app's own value: appKey with the app key from
     * UserAppHelper, chnl with the static channel, version with the version name. _dbt_id is that
     * app key, replaced by the device id for the SDK app type, which also adds proxy=1. _dev_id
     * stays empty until the privacy policy is agreed. Any exception is rethrown as a
     * RuntimeException.
     */
    private Map<String, String> buildParams(Context context, String appKey, String chnl, String version) {
        String umAppKey = "";
        try {
            umAppKey = UserAppHelper.getUmengAppKey();
            String ver = UserAppHelper.getVersionName(context);
            String channel = UserAppHelper.getAppChannelStatic();
            String dbtId = TextUtils.isEmpty(appKey) ? umAppKey : appKey;

            if (TextUtils.isEmpty(appKey)) {
                appKey = umAppKey;
            }
            if (TextUtils.isEmpty(chnl)) {
                chnl = channel;
            }
            if (TextUtils.isEmpty(version)) {
                version = ver;
            }

            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                dbtId = DeviceIdUtil.getDeviceId(UserAppHelper.curApp());
            }
            BaseActivityHelper.getAppDebugStatic();

            Map<String, String> params = new HashMap<>();
            params.put("_dbt_id", dbtId);
            params.put("_dev_id", PrivacyPolicy.isAgreed() ? UserAppHelper.getDeviceId(false) : "");
            params.put("_chnl", chnl);
            params.put("lang", UserAppHelper.getOsLanguage(context));
            params.put("_app_version", version);
            if(AppType.SDK.equals(UserAppHelper.getAppType())){
                params.put("proxy", "1");
            }

            return params;
        } catch (Exception ex) {
            throw new RuntimeException("没有UMENG_APPKEY", ex);
        }
    }


    /**
     * Each call creates its own single-thread executor; scheduleWithFixedDelay waits delay ms,
     * then reruns the task interval ms after each run ends, until that executor is shut down. The
     * task receives the executor so it can stop it later.
     */
    private void scheduleSync(Context context, RequestQueue queue, Map<String, String> params, long delay, long interval) {
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigNewThreadPool"));
        service.scheduleWithFixedDelay(new ConfigSyncTask(service, context, queue, params), delay, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from inside a running task: shutdown stops further periodic runs of the old executor
     * while the current run finishes, and a fresh executor with a new task, whose runCount starts
     * at 0, takes over after delay.
     */
    private void rescheduleSync(ScheduledExecutorService service, Context context, RequestQueue queue,
                                Map<String, String> params, long delay, long interval) {
        shutdownService(service);
        scheduleSync(context, queue, params, delay, interval);
    }

    private void shutdownService(ScheduledExecutorService service) {
        service.shutdown();
    }

    private void stopTimers() {
        if (syncTask != null) {
            syncTask.cancel();
        }

        if (timer != null) {
            timer.purge();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Returns "0000" only when the reply's code is that string and its paramValueMap object was
     * saved; a missing code or map, non-object JSON or any parse error is logged and gives "-1",
     * leaving the saved data and cache untouched.
     */
    private String parseResponse(Context context, String jsonString) {
        String errorCode = "-1";
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(jsonString);
            JsonObject jo = element.getAsJsonObject();
            JsonElement code = jo.get("code");
            if (code.isJsonPrimitive() && "0000".equals(code.getAsJsonPrimitive().getAsString())) {
                JsonObject data = (JsonObject) jo.get("paramValueMap");
                // save to spfs
                saveToPrefs(context, PREFS_JSON_KEY, data.toString());
                //clear param cache
                if (getInstance().paramCache != null) {
                    getInstance().paramCache.clear();
                }
                errorCode = "0000";
            }
        } catch (Exception ex) {
            UserAppHelper.LogD(TAG, "同步程序异常，返回数据解析异常:" + ex);
        }

        return errorCode;
    }

    /**
     * Serializes the parameters to JSON with Gson, encrypts and signs that JSON with ParamCrypto
     * and sends both as query values of a POST to the obtain path. The future is both success and
     * error listener, so get throws ExecutionException on a request error and TimeoutException
     * after TIMEOUT_MS; ConfigSyncTask handles both. The reply is decrypted with CipherUtil before
     * being returned.
     */
    private String requestParams(Context context, RequestQueue queue, Map<String, String> params) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        Gson gson = new Gson();
        String objContent = gson.toJson(params);
        UserAppHelper.LogD(TAG, "请求参数为 == " + objContent);
        String encodedData = ParamCrypto.encrypt(objContent);
        String sign = ParamCrypto.sign(objContent);
        String query = String.format("?ENCODE_DATA=%s&sign=%s", encodedData, sign);

        String requestPath = OBTAIN_PATH + query;
        StringRequest request = new StringRequest(Request.Method.POST, getFullUrl(requestPath), future, future);
        request.setTag("OnlineConfigNewThread");
        queue.add(request);
        // Blocks the executor thread for up to 10,000 ms waiting for the reply.
        String json = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        json = CipherUtil.decrypt(json, "REPLACE_WITH_KEY", "0000000000000000");
        UserAppHelper.LogD(TAG, "json解密成功：" + json);
        return json;
    }

    private Map<String, String> buildSignParams(String json) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ENCODE_DATA", ParamCrypto.encrypt(json));
        try {
            params.put("sign", ParamCrypto.sign(json));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }


    private String baseUrl = "https://remotecfg.service.example:8445";

    /**
     * Falls back to the default address when baseUrl is empty, then appends the path and query.
     */
    private String getFullUrl(String queryPath) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://remotecfg.service.example:8445";
        }
        UserAppHelper.LogD(TAG, "getFullUrl  curBaseUrl:" + baseUrl);
        return baseUrl + queryPath;
    }

    private HashMap<String, String> buildEncodedMap(Context context, String strParam, String paramValue, String paramKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put(paramKey, paramValue);
        params.put("ENCODE_DATA", ParamCrypto.encode(strParam));
        return params;
    }

    /**
     * Runs on the scheduled executor, not on a Timer; runCount counts consecutive failed attempts
     * of this task and is sent with the success report.
     */
    class ConfigSyncTask extends TimerTask {
        private RequestQueue requestQueue;
        private ScheduledExecutorService scheduler;
        private Context context;
        private Map<String, String> params;
        private int runCount;

        public ConfigSyncTask(ScheduledExecutorService scheduler, Context context, RequestQueue queue,
                              Map<String, String> params) {
            this.context = context;
            this.scheduler = scheduler;
            this.requestQueue = queue;
            this.params = params;
        }

        /**
         * Reports a start only on the first attempt of a cycle. On success it resets the count,
         * notifies the launcher task and reschedules SYNC_INTERVAL_MS out; a non-success code or
         * any exception goes through scheduleRetry, and the executor's fixed delay already brings
         * the next attempt five seconds later.
         */
        @Override
        public void run() {
            try {
                if(runCount == 0) {
                    reportStart();
                }
                String data = requestParams(context, requestQueue, params);
                String errorCode = parseResponse(context, data);
                if ("0000".equals(errorCode)) {
                    reportSuccess(runCount);
                    ConfigSyncRecorder.finish("dbt_online_config");
                    UserAppHelper.LogD(TAG, "同步成功,30分钟后再次同步,数据=" + data);
                    runCount = 0;
                    UserAppHelper.getInstance().notifyComplateLauncherTask(LAUNCHER_TASK_NAME, false);
                    rescheduleSync(scheduler, context, requestQueue, params, SYNC_INTERVAL_MS, RETRY_DELAY_MS);
                } else {
                    handleEmptyResponse();
                }
            } catch (InterruptedException e) {
                handleError(e);
            } catch (ExecutionException e) {
                handleError(e);
            } catch (TimeoutException e) {
                handleError(e);
            } catch (Exception e) {
                UserAppHelper.LogD(TAG, "同步程序异常，err:" + e);
                scheduleRetry();
            }
        }

        /**
         * Used for interrupted, failed and timed-out requests; it also restores baseUrl to the
         * default address before counting the retry.
         */
        private void handleError(Exception e) {
            if (e != null) {
                UserAppHelper.LogD(TAG, "同步失败，err:" + e.getMessage());
            }
            baseUrl = "https://remotecfg.service.example:8445";
            scheduleRetry();
        }

        private void handleEmptyResponse() {
            UserAppHelper.LogD(TAG, "json解析数据为空，准备重试");
            scheduleRetry();
        }

        // After MAX_RETRY_COUNT failures, waits SYNC_INTERVAL_MS before trying again
        private void scheduleRetry() {
            // Worked example: attempts 1 to 9 fail and only raise runCount; the tenth failure
            // reaches 10, sends the failure report and restarts with a 30-minute delay. Ten
            // timeouts of 10 s with 5 s gaps take about 145 s before that wait.
            runCount++;
            UserAppHelper.LogD(TAG, "同步失败，重试runCount:" + runCount+"--当前时间:"+System.currentTimeMillis());
            if (runCount >= MAX_RETRY_COUNT) {
                UserAppHelper.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + SYNC_INTERVAL_MS + "毫秒在开始同步");
                reportFailure();
                runCount = 0;
                rescheduleSync(scheduler, context, requestQueue, params, SYNC_INTERVAL_MS, RETRY_DELAY_MS);
            }
        }
    }

    /**
     * Every report method returns without sending anything while this setting is false, its
     * default.
     */
    public boolean isReportEnabled() {
        return SettingsStore.getBoolean("isReportDBTOnlineConfigSyncResult", false);
    }

    private void reportStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "start");
        StatisticAgent.onEvent("DBTOnlineConfig2", map, new int[]{1});
        StatisticAgent.onEvent("DBTOnlineConfigStart2", new int[]{4});
    }

    /**
     * retry is the number of failed attempts before this success, 0 when the first try worked.
     */
    private void reportSuccess(int retry) {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("count", retry);
        StatisticAgent.onEvent("DBTOnlineConfig2", map, new int[]{1});
        StatisticAgent.onEvent("DBTOnlineConfigSuccess2", new int[]{4});
    }

    private void reportFailure() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        StatisticAgent.onEvent("DBTOnlineConfig2", map, new int[]{1});
        StatisticAgent.onEvent("DBTOnlineConfigFailed2", new int[]{4});
    }
}
