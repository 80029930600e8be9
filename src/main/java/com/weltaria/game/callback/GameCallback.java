/*
 * Defines every notification and query that native code sends to or asks of the game engine, and
 * picks the implementation for the running engine. getInstance reads the app type from UserApp and
 * returns either the Cocos object or the Unity singleton, or null for any other app type. It also
 * records the engine name in the static platformName, which log puts in front of each message.
 * Because platformName is set only inside getInstance, messages logged before the first matching
 * call are prefixed "Undefined".
 */
package com.weltaria.game.callback;

import com.weltaria.common.AppType;
import com.weltaria.common.UserApp;

import java.util.List;
import java.util.Map;

public abstract class GameCallback {
    public abstract void onPhotoCameraResult(int type, int result);
    public abstract void onIntIntStringEvent(int eventId, int code, String info);
    public abstract void onFlagEvent();
    public abstract void onVideoButtonStatus(int flag);
    public abstract void onIntEvent(int eventId);
    public abstract void onIntStringStatus(int eventId, String info);
    public abstract void onStringStatus(String json);
    public abstract void onSubscriptionResult(String productId, int status, String expiration);
    public abstract void onRestoreStatic(List<Map<String, String>> staticPurchaseList);
    public abstract void onNewOrderStarted(String orderId);
    public abstract void onPayFailed(String orderId, String msg);
    public abstract void onIntStringAction(int code, String orderStr);
    public abstract void onGameOverBigAds(int result);
    public abstract void onPayFinished(String flag, String product,String sku, String orderId, long timeStamp, String unit);
    public abstract void onLogin(int code, String info);
    public abstract void onGetUserData(int resultCode, String key, String extraInfo);
    public abstract void onCertification(int resultCode);
    public abstract void onCertificationChecked(int code);
    public abstract void onUploadUserData(int code, String msg);
    public abstract void onStringEvent(String orderStr);
    public abstract void onIntStringCheck(int eventId, String info);
    public abstract void onScreenSizeChanged(int width, int height);
    public abstract void onAdEvent(int eventId, int code, String info);
    public abstract void onStringIntEvent(String key, int value);
    public abstract void onPurchaseRecorded(String sku, String price, String type, long ts);
    public abstract void onIntStringResult(int code, String info);
    public abstract void onFixOrdersFetched(List<Map<String, String>> fixPurchaseList);
    public abstract void onFailedOrdersFetched(List<Map<String, String>> failedPurchaseList);
    public abstract void onIntStringEvent(int eventId, String msg);
    public abstract void onCloseEvent();
    public abstract void onPlatSucceeded(String orderStr);
    public abstract void onKeyValue(int code, String key);
    public abstract void onVideoSucceeded(int videoFlag);
    public abstract void onVideoFailed(int videoFlag);
    public abstract void onImagePicked(String path);
    public abstract void onCameraAlbumPermission(boolean hasPermission);
    public abstract void onNeedCertification(int status);
    public abstract void onAppServerLogin(int code, String info);
    public abstract void onShareApp(int platType);
    public abstract void onRateApp();
    public abstract void onQrCodeCreated(String path);
    /**
     * The query methods below return values to the caller instead of pushing an event, so each
     * implementation must supply a result even when it has nothing to report.
     */
    public abstract boolean isAvailable();
    public abstract int queryFlag();
    public abstract int queryCode();
    public abstract String queryString(String path, String subpath, short mode);
    public abstract int queryStatus(int code);
    public abstract int queryResult(int code, String key);
    public abstract void onIntStringReport(int code, String info);
    public abstract void onIntStringNotice(int code, String info);
    public abstract void onGameServiceUserInfo(int code, String info);
    public abstract void onLocation(int code, String provider, String alerts, String lat, String lon, double latitude, double longitude);
    public abstract void onGdprInApp(int code, int code2, String status);


    /**
     * Tag passed to UserApp.LogD for every message logged through log.
     */
    private static String LOG_TAG = "DBT-GameCallbackHelper";
    /**
     * Static, so it is shared by every subclass; the last getInstance call that matched an app
     * type decides the prefix.
     */
    private static String platformName = "Undefined";

    /**
     * Each call reads the app type again and overwrites platformName. Callers must handle null,
     * which is returned when the type is neither Cocos nor Unity.
     */
    public static GameCallback getInstance() {
        GameCallback result = null;

        // equals is called on the constant, so an app type of null is simply unequal and falls
        // through to the null result.
        if (AppType.COCOS_GAME_APP.equals(UserApp.getAppType())) {
            platformName = "Cocos";
            result = CocosCallback.obtainInstance();

        } else if (AppType.UNITY3D_GAME_APP.equals(UserApp.getAppType())) {
            platformName = "Unity";
            result = UnityCallback.obtainInstance();
        }

        return result;
    }


    /**
     * Example: after getInstance chose Unity, log("x") writes "Unity x" under LOG_TAG.
     */
    protected void log(String message) {
        UserApp.LogD(LOG_TAG, platformName + " " + message);
    }
}
