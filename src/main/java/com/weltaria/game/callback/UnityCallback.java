/*
 * Unity side of GameCallback, turning native events into messages for the engine's C# code. Most
 * handlers put their arguments into a HashMap. sendCallback turns that map into JSON with Gson,
 * and sendUnityMessage passes the function name and the JSON text to the main activity's
 * unityCallback. The order-list handlers serialize their list straight to a JSON array and call
 * sendUnityMessage themselves. Several handlers only log, many overrides are empty, and the query
 * methods return fixed values. One shared instance is created lazily by obtainInstance.
 */
package com.weltaria.game.callback;

import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityCallback extends GameCallback {

    /**
     * Lazily created single instance handed out by obtainInstance.
     */
    private static UnityCallback instance = null;
    /**
     * Monitor that serializes creation of instance.
     */
    private static Object lock = new Object();


    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an object.
     */
    public static GameCallback obtainInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UnityCallback();
                }
            }
        }

        return instance;
    }


    /**
     * Shared by onVideoSucceeded (result 0) and onVideoFailed (result 1). Example:
     * onVideoFailed(3) sends "afterVideo" with JSON holding videoFlag 3 and result 1.
     */
    public void onVideoResult(int videoFlag, int result) {
        log("视频播放回调, videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("videoFlag", videoFlag);
        resultMap.put("result", result);
        sendCallback("afterVideo", resultMap);
    }


    @Override
    public void onShareApp(int platType) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("platType", platType);
        sendCallback("afterShareApp", resultMap);
    }


    @Override
    public void onRateApp() {
        log("好评回调了");
        // A null map makes sendCallback pass an empty string as the parameters.
        sendCallback("afterRateApp", null);
    }


    @Override
    public void onVideoSucceeded(int videoFlag) {
        onVideoResult(videoFlag, 0);
    }


    @Override
    public void onVideoFailed(int videoFlag) {
        onVideoResult(videoFlag, 1);
    }


    @Override
    public void onVideoButtonStatus(int status) {
        log("设置激励视频按钮状态, status:" + status);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("status", status);
        sendCallback("setVideoButtonStatus", resultMap);
    }


    @Override
    public void onPayFinished(String flag, String product,String sku, String orderId, long timeStamp, String unit) {
        // Only logs the timestamp; nothing is forwarded to Unity for a finished payment.
        log("Pay finishDate:" + timeStamp);
    }


    @Override
    public void onSubscriptionResult(String productID, int status, String expiresDate) {
        log("getSubscriptionResultCallBack, pProductID:" + productID + ",iStatue:" + status + ",expiresDate:" + expiresDate);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        // The map keys become the JSON field names Unity receives, so renaming a key, even a
        // misspelled one such as "iStatue", changes the message format.
        resultMap.put("pProductID", productID);
        resultMap.put("iStatue", status);
        resultMap.put("expiresDate", expiresDate);
        sendCallback("getSubscriptionResultCallBack", resultMap);
    }


    @Override
    public void onNewOrderStarted(String orderId) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("orderId", orderId);
        sendCallback("startNewOrderCallback", resultMap);
    }


    @Override
    public void onLogin(int code, String userInfo) {
        log("游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", code);
        resultMap.put("userInfo", userInfo);
        sendCallback("loginCallback", resultMap);
    }


    @Override
    public void onImagePicked(String path) {
        log("图片相册和拍照获取成功的回调, path:" + path);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("path", path);
        sendCallback("imagePickCallback", resultMap);
    }


    @Override
    public void onCameraAlbumPermission(boolean permission) {
        log("图片相册和拍照获取成功的回调, permission:" + permission);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        // Gson writes the boolean as a JSON true or false.
        resultMap.put("permission", permission);
        sendCallback("cameraAlbumPermissionCallback", resultMap);
    }


    @Override
    public void onPhotoCameraResult(int type, int result) {
        log("图片相册和拍照获取成功的回调, type:" + type + "result:" + result);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("type", type);
        resultMap.put("result", result);
        sendCallback("showPhotoCameraAuthorizationCallback", resultMap);
    }


    @Override
    public void onQrCodeCreated(String path) {
        log("获取二维码的回调, path:" + path);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("path", path);
        sendCallback("createQRcodeCallback", resultMap);
    }


    @Override
    public void onGameServiceUserInfo(int code, String info) {
        // Only logs; no message reaches Unity for this event, nor for onLocation or onGdprInApp.
        log("gameServiceGetUserInfoCallback, 暂无需求，暂不实现");
    }


    @Override
    public void onLocation(int code, String provider, String alerts, String lat, String lon, double latitude, double longitude) {
        log("locationCallback, 暂无需求，暂不实现");
    }


    @Override
    public void onNeedCertification(int status) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        // The status is sent under "result", the same key the two certification callbacks below
        // use.
        resultMap.put("result", status);
        sendCallback("needCertificationCallback", resultMap);
    }


    @Override
    public void onCertification(int result) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("result", result);
        sendCallback("certificationCallback", resultMap);
    }


    @Override
    public void onCertificationChecked(int code) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("result", code);
        sendCallback("checkCertificationedCallback", resultMap);
    }


    @Override
    public void onGameOverBigAds(int result) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("result", result);
        sendCallback("requestGameOverBigAdsCallback", resultMap);
    }


    @Override
    public void onFixOrdersFetched(List<Map<String, String>> fixPurchaseList) {
        // The list goes out as a JSON array rather than a map. Example: one map with sku "a"
        // becomes [{"sku":"a"}].
        String jsonArray = new Gson().toJson(fixPurchaseList);
        sendUnityMessage("getFixOrdersByPlatCallback", jsonArray);
    }


    @Override
    public void onFailedOrdersFetched(List<Map<String, String>> failedPurchaseList) {
        String jsonArray = new Gson().toJson(failedPurchaseList);
        sendUnityMessage("getFailedOrdersByPlatCallback", jsonArray);
    }


    @Override
    public void onAppServerLogin(int code, String userInfo) {
        log("登录成功回调, code:" + code);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", code);
        resultMap.put("userInfo", userInfo);
        sendCallback("loginAppServerCallback", resultMap);
    }


    @Override
    public void onUploadUserData(int code, String key) {
        // The same log text is used by onGetUserData, so the log alone does not show which
        // callback fired.
        log("启动小游戏回调, code:" + code);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", code);
        resultMap.put("key", key);
        sendCallback("loginUploadUserDataCallback", resultMap);
    }


    @Override
    public void onGetUserData(int resultCode, String key, String extraInfo) {
        log("启动小游戏回调, code:" + resultCode);
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", resultCode);
        resultMap.put("key", key);
        // extraInfo is sent under the key "info".
        resultMap.put("info", extraInfo);
        sendCallback("loginGetUserDataCallback", resultMap);
    }


    @Override
    public void onPlatSucceeded(String orderId) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("orderId", orderId);
        sendCallback("platSucceedCallback", resultMap);
    }


    @Override
    public void onPayFailed(String orderId, String msg) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("orderId", orderId);
        resultMap.put("msg", msg);
        sendCallback("payFailedCallback", resultMap);
    }


    @Override
    public void onRestoreStatic(List<Map<String, String>> staticPurchaseList) {
        // Serialized as an array, the same way as the fix and failed order lists.
        String jsonArray = new Gson().toJson(staticPurchaseList);
        sendUnityMessage("startRestoreStaticCallback", jsonArray);
    }


    @Override
    public void onScreenSizeChanged(int width, int height) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("width", width);
        resultMap.put("height", height);
        sendCallback("notifyScreenSizeChanged", resultMap);
    }


    @Override
    public void onGdprInApp(int code, int code2, String status) {
        log("showGDPRInAppCallback, 暂无需求，暂不实现");
    }


    @Override
    public int queryStatus(int code) {
        // Returns 0 for any code; queryCode, queryFlag and queryResult also return 0, and
        // queryString returns "".
        return 0;
    }


    @Override
    public String queryString(String path, String subpath, short mode) {
        return "";
    }


    /**
     * The empty overrides from here on drop their events; Unity receives no message for them.
     */
    @Override
    public void onIntIntStringEvent(int eventId, int code, String info) {

    }


    @Override
    public void onStringIntEvent(String key, int value) {

    }


    @Override
    public void onPurchaseRecorded(String sku, String price, String type, long ts) {

    }


    @Override
    public int queryCode() {
        return 0;
    }


    @Override
    public void onStringEvent(String orderStr) {

    }


    @Override
    public void onCloseEvent() {

    }


    @Override
    public void onIntEvent(int eventId) {

    }


    @Override
    public void onIntStringStatus(int eventId, String info) {

    }


    @Override
    public void onStringStatus(String json) {

    }


    @Override
    public void onIntStringCheck(int eventId, String info) {

    }


    @Override
    public void onIntStringAction(int code, String orderStr) {

    }


    @Override
    public void onKeyValue(int code, String key) {

    }


    @Override
    public boolean isAvailable() {
        // Always reports the callback as available.
        return true;
    }


    @Override
    public int queryFlag() {
        return 0;
    }


    @Override
    public void onIntStringReport(int code, String info) {

    }


    @Override
    public int queryResult(int code, String key) {
        return 0;
    }


    @Override
    public void onAdEvent(int eventId, int code, String info) {
    }


    @Override
    public void onFlagEvent() {

    }


    @Override
    public void onIntStringEvent(int eventId, String msg) {

    }


    @Override
    public void onIntStringResult(int code, String info) {

    }


    @Override
    public void onIntStringNotice(int code, String info) {

    }


    /**
     * Unity回调
     */
    public void sendCallback(String funcName, HashMap<String, Object> resultMap) {
        // Stays empty when no map is given, as with onRateApp.
        String jsonMap = "";
        if (resultMap != null) {
            // Example: a map holding code 0 and userInfo "u" becomes a JSON object with those two
            // fields.
            jsonMap = new Gson().toJson(resultMap);
        }
        sendUnityMessage(funcName, jsonMap);
    }


    /**
     * 主动调用C#
     */
    public void sendUnityMessage(String funName, String params) {
        // Requires the current app's main activity to be a MainGameAct; any other type makes this
        // cast throw ClassCastException.
        MainGameAct mainGameAct = (MainGameAct) UserApp.curApp().getMainAct();
        mainGameAct.unityCallback(funName, params);
    }
}
