/*
 * Bridges a Unity game to the YFDataAgent analytics SDK. Unity calls the instance methods with a
 * JSON string, and asynchronous results go back to Unity through callback. sharedInstance must run
 * first: it creates an agent and records it under an instance name in two static collections
 * shared by every bridge object. Every other call goes through safeCheck, which reads "appId" from
 * the JSON and looks it up among those names. If no name is registered, or parsing or the SDK
 * throws, the call logs the error and does nothing, returning null or "" where a value is
 * expected.
 */
package com.zenratra.engin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquExitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingGameEngineApi {

    /**
     * Maps each registered instance name to its agent. The key is the instance name, not the SDK
     * app id, and it defaults to the app id only when no instanceName is given.
     */
    private static final Map<String, YFDataAgent> sInstances = new HashMap<>();
    /**
     * Instance names in the order they were first registered, with no duplicates. Element 0 is the
     * default used whenever a request carries no appId.
     */
    private static final List<String> sInstanceNames = new ArrayList<>();

    /**
     * Builds {"JSON_TAG_CallbackType", "JSON_TAG_Code", "JSON_TAG_Data"} and forwards it to Unity.
     * Any failure while building or sending is swallowed silently, so Unity simply receives
     * nothing.
     */
    public static void callback(String callbackType, int code, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("JSON_TAG_CallbackType", callbackType);
            jsonObject.put("JSON_TAG_Code", code);
            jsonObject.put("JSON_TAG_Data", data);
            unity3dSendMessage(jsonObject.toString());
        }catch (Throwable e){
        }
    }

    public static void unity3dSendMessage(String jsonResult) {
        LogUtils.d("Unity"+"unity3dSendMessage 通知到Unity的信息：" + jsonResult);
        // Unity delivers this to the scene object "YFAnalytics" and its method "OnSdkCallback", so
        // that object must exist on the Unity side for callbacks to arrive.
        UnityPlayer.UnitySendMessage("YFAnalytics","OnSdkCallback", jsonResult);
    }

    // 清空所有超级属性
    public  void clearSuperProperties(String params) {

        try {
            LogUtils.d("Unity"+"clearSuperProperties context: " + params);
            // The lookup only gates the call. The clear itself is static and is not tied to the
            // agent that was found.
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return;
            }
            YFDataAgent.clearSuperProperties();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 设置为debug模式
    public void deBugDevice(String params) {
        LogUtils.d("Unity"+"deBugDevice: " + params);
        // Needs no registered instance and ignores params apart from logging them.
        YFDataAgent.deBugDevice();
    }

    //当用户退出程序时调用
    public void exitAcquApp(String params) {
        LogUtils.d("Unity"+"exitAcquApp context: " );
        try{
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                Log.d("Unity", "exitAcquApp YFDataAgent is null: ");
                return;
            }

            // Returns at once. When the SDK reports the exit, Unity receives EAS_EXIT with code
            // 200 and empty data.
            agent.exitApp(new AcquExitCallBack() {
                @Override
                public void onExit() {
                    Log.d("Unity", "exitAcquApp onExit");
                    callback("EAS_EXIT",200,"");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 执行事件上传！
    public void flush(String params) {
        try{
            LogUtils.d("Unity"+"flush context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return;
            }
            agent.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 获取活跃天数
    public String getActiviteDays(String params) {
        LogUtils.d("Unity"+"getActiviteDays context: " + params);
        try{
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }
            // The SDK value becomes text through String.valueOf. Null means no instance or a
            // failure, not zero days.
            return String.valueOf(agent.getActiviteDays());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the name that would be resolved: the given appId, else the first registered name,
     * else "". It does not check that an agent is registered under that name.
     */
    public String getAppId(String params) {

        LogUtils.d("Unity"+"getAppId context: " + params);
        try{
            JSONObject paramsObj = new JSONObject(params);
            String appId = paramsObj.optString("appId");
            if (TextUtils.isEmpty(appId) && sInstanceNames.size() > 0) {
                appId = sInstanceNames.get(0);
            }
            if (TextUtils.isEmpty(appId)) {
                return "";
            }
            return appId;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    // 获取bid
    public String getBid(String params) {
        LogUtils.d("Unity"+"getBid context: " + params);
        try{
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }
            return agent.getBid();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // 获取当前实例
    public YFDataAgent getCurrentInstance(String appId) {
        // An empty appId falls back to the first registered name. The result is null when the name
        // was never registered, or when nothing is registered at all.
        if (TextUtils.isEmpty(appId) && sInstanceNames.size() > 0) {
            appId = sInstanceNames.get(0);
        }
        return sInstances.get(appId);
    }

    // 获取首次启动时间
    public String getFirstStartTime(String params) {
        try {
            LogUtils.d("Unity"+"getFirstStartTime context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }

            return String.valueOf(agent.getFirstStartTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // 获取地理位置信息
    public String getGeo(String params) {
        try {
            LogUtils.d("Unity"+"getGeo context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }

            return agent.getGeo();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // 获取国家地区
    public void getRegion(String params) {
        LogUtils.d("Unity"+"getRegion context: " );
        try{
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                Log.d("Unity", "getRegion YFDataAgent is null: ");
                return;
            }

            // The result arrives asynchronously as EAS_GETREG. A failure gives code -1 with the
            // SDK message as data, and a success gives code 200 with the region string.
            agent.getRegoin(new RegionCallback() {
                @Override
                public void onRegFailed(String msg) {
                    LogUtils.d(" getRegoin 失败:"+msg);
                    callback("EAS_GETREG",-1,msg);
                }

                @Override
                public void onRegSuccess(String region) {
                    LogUtils.d(" getRegoin 成功:"+region);
                    callback("EAS_GETREG",200,region);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 获取超级属性
    public String getSuperProperties(String params) {
        try {

            LogUtils.d("Unity"+"getSuperProperties context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }

            // Static, like clear, set and unset. The lookup above only requires that some instance
            // exists.
            JSONObject data = YFDataAgent.getSuperProperties();
            return data.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // 获取YFData的id
    public String getYFDataFid(String params) {
        LogUtils.d("Unity"+"getYFDataFid context: " + params);
        try{
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return null;
            }
            return agent.getYFDataFid();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // 用户进行登录
    public void login(String params) {
        try {
            LogUtils.d("Unity"+"login context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return;
            }
            JSONObject paramsObj = new JSONObject(params);
            // Without a "loginId" key nothing happens. The SDK receives the id plus an empty
            // second argument.
            if(paramsObj.has("loginId")){
                String login = paramsObj.optString("loginId");
                agent.login(login,"");
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * params must be a JSON object string. Malformed JSON is logged and yields null, as does an
     * unknown name.
     */
    public YFDataAgent safeCheck(String params){
        LogUtils.d("Unity"+"safeCheck context: " + params);
        YFDataAgent agent = null;
        try{
            JSONObject paramsObj = new JSONObject(params);
            String appId = paramsObj.optString("appId");
            // For example, with "main" registered first, {} and {"appId":""} both resolve to
            // "main", while {"appId":"X"} resolves to X only if X was registered as an instance
            // name.
            if (TextUtils.isEmpty(appId) && sInstanceNames.size() > 0) {
                appId = sInstanceNames.get(0);
            }
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            agent = this.getCurrentInstance(appId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return agent;
    }

    // 设置公共属性
    public void setSuperProperties(String params) {
        LogUtils.d("Unity"+"setSuperProperties context: " + params);
        try {
            YFDataAgent agent = this.safeCheck(params);
            if(agent != null){
                JSONObject paramsObj = new JSONObject(params);
                if(paramsObj.has("properties")){
                    JSONObject data = paramsObj.optJSONObject("properties");
                    // optJSONObject yields null when "properties" is present but is not an object,
                    // and that null is passed to the SDK as is.
                    YFDataAgent.setSuperProperties(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化实例
    public void sharedInstance(Context context, String params) {
        LogUtils.d("Unity"+"sharedInstance context: " + params);
        try{
            // Requires a non-empty "appId"; otherwise nothing is registered.
            JSONObject paramsObj = new JSONObject(params);
            String appId = paramsObj.optString("appId");
            paramsObj.optString("serverUrl");
            if(TextUtils.isEmpty(appId)){
                Log.d("Unity", "sharedInstance appid is null ");
                return;
            }
            String instanceName = "";
            if(paramsObj.has("instanceName")){
                instanceName = paramsObj.optString("instanceName");
            }

            // With {"appId":"A"} the name is "A". With {"appId":"A","instanceName":"main"} later
            // calls must send appId "main" (or no appId if it was registered first) to reach this
            // agent.
            if(TextUtils.isEmpty(instanceName)){
                instanceName = appId;
            }
            // Runs on every registration, not only the first.
            YFDataAgent.init(context,null);
            YFDataAgent agent = YFDataAgent.sharedInstance(context,appId);

            // A repeated name keeps its first agent. Registering again under the same name never
            // replaces it, even with a different appId.
            if (!sInstances.containsKey(instanceName)) {
                sInstances.put(instanceName, agent);
            }
            // Keeps registration order, so the first name ever added stays the default for calls
            // without an appId.
            if (!sInstanceNames.contains(instanceName)) {
                sInstanceNames.add(instanceName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    // 事件上报
    public void track(String params) {
        try {
            LogUtils.d("Unity"+"track context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent==null){
                return;
            }
            JSONObject paramsObj = new JSONObject(params);
            // Requires "eventName". "properties" is optional, and the event is sent with null data
            // when it is missing or not an object.
            if(paramsObj.has("eventName")){
                String eventName = paramsObj.optString("eventName");
                JSONObject data = null;
                if(paramsObj.has("properties")){
                    data = paramsObj.optJSONObject("properties");
                }
                agent.trackEvent(eventName,data);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 移除某个设置了的超级属性
    public void unsetSuperProperty(String params) {
        LogUtils.d("Unity"+"unsetSuperProperty context: " + params);
        try {
            YFDataAgent agent = this.safeCheck(params);
            if(agent != null){
                JSONObject paramsObj = new JSONObject(params);
                if(paramsObj.has("property")){
                    String property = paramsObj.optString("property");
                    // Needs a "property" key. The removal is static and acts the same whichever
                    // registered instance was named.
                    YFDataAgent.unsetSuperProperty(property);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 增加用户属性(curValue + addValue)
    public void userAdd(String params) {
        try {
            LogUtils.d("Unity"+"userAdd context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent != null){
                JSONObject paramsObj = new JSONObject(params);
                if(paramsObj.has("properties")){
                    JSONObject data = paramsObj.optJSONObject("properties");
                    // If "properties" is present but not a JSON object, data is null. toString
                    // then throws, the exception is caught, and nothing is sent.
                    agent.userAdd(data.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 新增或者更新用户属性
    public void userSet(String params) {
        try {
            LogUtils.d("Unity"+"userSet context: " + params);
            YFDataAgent agent = this.safeCheck(params);

            if(agent != null){
                JSONObject paramsObj = new JSONObject(params);
                if(paramsObj.has("properties")){
                    JSONObject data = paramsObj.optJSONObject("properties");
                    // The same null case as userAdd applies: a non-object "properties" aborts the
                    // call after logging.
                    agent.userSet(data.toString());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 新增一些用户属性，仅在没有的情况下才会设置成功。
    public void userSetOnce(String params) {
        try {
            LogUtils.d("Unity"+"userSetOnce context: " + params);
            YFDataAgent agent = this.safeCheck(params);
            if(agent != null){
                JSONObject paramsObj = new JSONObject(params);
                if(paramsObj.has("properties")){
                    JSONObject data = paramsObj.optJSONObject("properties");
                    // A non-object "properties" makes this throw before reaching the SDK, so the
                    // call is skipped.
                    agent.userSetOnce(data.toString());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
