/*
 * Builds and sends the open-screen ad requests to the "ad" domain. A metadata POST and a list POST
 * have their responses parsed by OpenScreenAdParser and OpenScreenListAdParser, a configuration
 * GET is parsed by AdConfigParser, and two POSTs send a list of ad ids to the count and clickcount
 * paths. Each POST body is a JSON object with the MTV_APP_KJ ad place, user or device fields, and
 * an md5 signature over the ad place, an id and a fixed suffix. Only the metadata request adds the
 * persisted carousel date and round, and OpenScreenAdParser writes these back from each response,
 * so each response sets the values sent with the next request. In the POST methods, an exception
 * while building the body is caught and the request is then not sent.
 */
package com.lib.ad.open.tasks;

import android.text.TextUtils;

import com.app.tools.SystemInfo;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.io.Md5Utils;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.lib.util.StorageUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHttpRequests extends RequestUtils {
    private static final String TAG = "AdHttpRequests";

    /**
     * 请求开机广告元数据
     */
    public static void requestOpenScreenAd(EventParams.Feedback feedback){
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("ad"), "/moretv/kj/metadata", null);
        try {
            JSONObject params = new JSONObject();
            params.put("adPlace", "MTV_APP_KJ");//位
            params.put("user", generateUserInfo(""));
            params.put("device", generateRequestDeviceInfo());//增加轮播信息
            // The signature covers the account id, which is the same value generateUserInfo puts
            // in user.id.
            params.put("md5", Md5Utils.md5("MTV_APP_KJ" + DeviceInfo.getAccountId() + "YOUR_AD_SIGN_SALT"));
            params.put("apiVersion",10);

            Logger.getInstance().info(TAG, "requestOpenScreenAd: " + params.toString());

            postRequest(url, params.toString(), feedback, new OpenScreenAdParser());
        }catch (Exception e){

        }
    }

    /**
     * 拉取开机广告列表
     * @param feedback
     */
    public static void requestOpenScreenAdList(final EventParams.Feedback feedback){
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("ad"), "/moretv/kj/list", null);
        try{
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("adPlace", "MTV_APP_KJ");//位
            jsonParams.put("user", generateUserInfo(""));
            // Unlike the metadata request, this device object carries no carousel fields.
            jsonParams.put("device", generateDeviceInfo());
            jsonParams.put("md5", Md5Utils.md5("MTV_APP_KJ" + DeviceInfo.getAccountId() + "YOUR_AD_SIGN_SALT"));
            jsonParams.put("apiVersion",2);
            Logger.getInstance().info(TAG, "syncOpenScreenAdList: " + jsonParams.toString());
            postRequest(url, jsonParams.toString(), feedback, new OpenScreenListAdParser());
        }catch (Exception e){

        }
    }

    /**
     * 获取广告配置
     */
    public static void requestAdConfig(){
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("ad"), "/moretv/adplace/config",new UrlBuilder().addParam("apiVersion",1));
        // No feedback is passed here; AdConfigParser's only effect is what it saves to the memory
        // store.
        getRequest(url, null, new EventTask[]{new AdConfigParser()});

    }


    /**
     * 上报已经展示的广告ID列表
     * @param adIdList
     */
    public static void uploadExposeCount(List<Integer> adIdList, final EventParams.Feedback feedback){
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("ad"), "/moretv/kj/count", null);
        try{
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("adPlace", "MTV_APP_KJ");//位
            jsonParams.put("userId", DeviceInfo.getDeviceId());
            jsonParams.put("adPutting", generateIdList(adIdList));
            jsonParams.put("mac", DeviceInfo.getWifiMac());
            // The report requests sign with the device id, which matches their userId field,
            // instead of the account id used by the fetch requests.
            jsonParams.put("md5", Md5Utils.md5("MTV_APP_KJ" + DeviceInfo.getDeviceId() + "YOUR_AD_SIGN_SALT"));//userid
            Logger.getInstance().info(TAG, "uploadExposeCount: " + jsonParams.toString());
            postRequest(url, jsonParams.toString(), feedback);
        } catch (Exception e){}
    }

    /**
     * 上报已经点击的广告ID列表
     * @param adIdList
     */
    public static void uploadClickCount(List<Integer> adIdList, final EventParams.Feedback feedback){
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("ad"), "/moretv/kj/clickcount", null);
        try{
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("adPlace", "MTV_APP_KJ");//位
            jsonParams.put("userId", DeviceInfo.getDeviceId());
            jsonParams.put("adPutting", generateIdList(adIdList));
            jsonParams.put("mac", DeviceInfo.getWifiMac());
            jsonParams.put("md5", Md5Utils.md5("MTV_APP_KJ" + DeviceInfo.getDeviceId() + "YOUR_AD_SIGN_SALT"));//userid
            Logger.getInstance().info(TAG, "uploadClickCount: " + jsonParams.toString());
            postRequest(url, jsonParams.toString(), feedback);
        } catch (Exception e){}
    }

    protected static JSONObject generateUserInfo(String accountId) {
        JSONObject json = null;
        try{
            json = new JSONObject();
            json.put("id", DeviceInfo.getAccountId());
            // The argument goes under "type", not "id"; both callers pass an empty string.
            json.put("type", accountId);
        } catch (Exception e){}
        return json;
    }

    // 附加广告轮播数据
    private static JSONObject generateRequestDeviceInfo() {
        JSONObject json = generateDeviceInfo();
        if(json!=null){
            try {
                // Reads by literal keys that equal AdDefine.OPEN_SCREEN_AD_CAROUSEL_DATE and
                // OPEN_SCREEN_AD_CAROUSEL_ROUND. When nothing is stored yet, the date falls back
                // to today's date and the round to 0. A stored round that is not an Integer also
                // becomes 0.
                String roundDate = (String) StorageUtil.getPersistent("carouselDate", (Object) "");//轮播日期
                Object roundValue = StorageUtil.getPersistent("carouselRound", Integer.valueOf(0));//轮次
                int round = roundValue instanceof Integer ? ((Integer) roundValue).intValue() : 0;
                json.put("carouselDate",
                        !TextUtils.isEmpty(roundDate)?roundDate : com.lib.util.DateUtil.getDateToday());
                json.put("carouselRound",round);
            }catch (Exception e){

            }
        }
        return json;
    }

    protected static JSONObject generateDeviceInfo() {
        JSONObject json = null;
        try{
            // json is assigned before any put, so an exception partway through still returns the
            // fields filled so far.
            json = new JSONObject();
            json.put("mac", DeviceInfo.getWifiMac());
            json.put("ip", DeviceInfo.getLongConnectionIp());
            json.put("province", DeviceInfo.getCityCode(true));
            // city and cityCode carry the same district code, while province takes the city code.
            json.put("city", DeviceInfo.getDistrictCode(true));
            json.put("brand", SystemInfo.getBrand());
            json.put("model", SystemInfo.getModel());
            json.put("channel", DeviceInfo.getChannelNo());
            json.put("version", DeviceInfo.getSerialWithVersion(DeviceInfo.getAppContext()));
            json.put("cityCode", DeviceInfo.getDistrictCode(true));
            json.put("height", ScaleUtil.screenHeight);
            json.put("width", ScaleUtil.screenWidth);
            json.put("os", 0);
            json.put("deviceId", DeviceInfo.getDeviceId());
            json.put("desc",AppShareManager.getInstance().getRiskAreaCode());
        } catch (Exception e){}
        return json;
    }

    private static JSONArray generateIdList(List<Integer> adIdList){
        JSONArray json = null;
        try{
            // A null adIdList throws inside the loop and the exception is caught, so the method
            // returns an empty array rather than null.
            json = new JSONArray();
            for (Integer id: adIdList) {
                json.put(id);
            }

        }catch (Exception e){}
        return json;
    }
}
