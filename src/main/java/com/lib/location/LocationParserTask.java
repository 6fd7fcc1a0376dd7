/*
 * Parses a location service JSON response into AppConstants.LocationInfo records and saves them to
 * memory and persistent storage. setMode must be called before the task runs, and the default is
 * 0. Mode 0 reads a single "data" object. Mode 1 reads a "dataRaw"/"dataParams" pair. Both modes
 * persist a hyphen-joined area string under lastAreaInfoKey, and both return false on a negative
 * status or any exception.
 */
package com.lib.location;

import android.text.TextUtils;

import com.dradavex.define.NetMonitorConfig;
import com.lib.app.model.AppConstants;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

import org.json.JSONObject;

public class LocationParserTask extends BaseTask {

    static final String TAG = "LocationParserTask";
    /**
     * 0 selects parseLocationInfo and 1 selects parseLocationInfoParams; any other value makes
     * doTask return false without reading the response.
     */
    private int mode;

    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public boolean doTask() {
        boolean ret = false;
        // For a mode outside 0 and 1, no case matches and ret stays false.
        switch (mode){
            case 0:
                ret = parseLocationInfo();
                break;
            case 1:
                ret = parseLocationInfoParams();
                break;
        }
        return ret;
    }

    private boolean parseLocationInfoParams(){
        try{
            // requestParams comes from BaseTask. A null or non-JSON response throws here; the
            // catch below turns that into false.
            JSONObject data = new JSONObject(requestParams.getResponse());
            JSONObject dataRaw = data.optJSONObject("dataRaw");
            JSONObject dataParams = data.optJSONObject("dataParams");
            int status = data.optInt("status");
            // optInt gives 0 when "status" is absent, so a missing status passes and only a
            // negative value stops parsing.
            if(status<0){
                Logger.getInstance().debug(TAG, "parseLocationInfoParams, status is less than 0");
                return false;
            }

            AppConstants.LocationInfo rawInfo = new AppConstants.LocationInfo();
            AppConstants.LocationInfo keepAliveInfo = new AppConstants.LocationInfo();
            // Each block runs only when its object is present. An absent object leaves the memory
            // entry from an earlier response unchanged, and absent fields inside an object become
            // "" through optString.
            if(dataRaw!=null) {
                rawInfo.weatherCode = dataRaw.optString("weatherCode");
                rawInfo.areaCode = dataRaw.optString("areaCode");
                rawInfo.ispCode = dataRaw.optString("ispCode");
                rawInfo.province = dataRaw.optString("province");
                rawInfo.provinceCode = dataRaw.optString("provinceCode");
                rawInfo.city = dataRaw.optString("city");
                rawInfo.cityCode = dataRaw.optString("cityCode");
                rawInfo.town = dataRaw.optString("town");
                rawInfo.townCode = dataRaw.optString("townCode");
                String ip = dataRaw.optString("sourceIP");
                // Surrounding whitespace is removed from a non-empty address; an empty one is
                // stored as "".
                if(!TextUtils.isEmpty(ip))
                    ip = ip.trim();
                rawInfo.sourceIp = ip;
                StorageUtil.putMemory(LocationRequest.LocationKeys.rawInfoKey, rawInfo);
            }

            if(dataParams!=null) {
                keepAliveInfo.weatherCode = dataParams.optString("weatherCode");
                keepAliveInfo.areaCode = dataParams.optString("areaCode");
                keepAliveInfo.ispCode = dataParams.optString("ispCode");
                keepAliveInfo.province = dataParams.optString("province");
                keepAliveInfo.provinceCode = dataParams.optString("provinceCode");
                keepAliveInfo.city = dataParams.optString("city");
                keepAliveInfo.cityCode = dataParams.optString("cityCode");
                keepAliveInfo.town = dataParams.optString("town");
                keepAliveInfo.townCode = dataParams.optString("townCode");
                String ip = dataParams.optString("sourceIP");
                if(!TextUtils.isEmpty(ip))
                    ip = ip.trim();
                keepAliveInfo.sourceIp = ip;
                StorageUtil.putMemory(LocationRequest.LocationKeys.keepAliveInfoKey, keepAliveInfo);
                // The persisted string joins six parts with "-". For example, 广东, 28, 广州, 2801 and
                // two empty town fields give "广东-28-广州-2801--".
                StorageUtil.putPersistent(LocationRequest.LastLocationKeys.lastAreaInfoKey, keepAliveInfo.province + "-" + keepAliveInfo.provinceCode + "-" + keepAliveInfo.city + "-" + keepAliveInfo.cityCode + "-" + keepAliveInfo.town + "-" + keepAliveInfo.townCode);
            }
            // This runs after both blocks, even when neither object was present in the response.
            NetMonitorConfig.setProvinceCode(DeviceInfo.getCityCode(false));
            NetMonitorConfig.setCityCode(DeviceInfo.getDistrictCode(false));
        }catch (Exception e){
            e.printStackTrace();
            Logger.getInstance().info(TAG, "parseLocationInfoParams, excetipn: " + e.toString());
            return false;
        }
        return true;
    }

    private boolean parseLocationInfo(){
        boolean ret = false;
        try{
            Logger.getInstance().debug(TAG,"parseLocationInfo");
            JSONObject jsonObject = new JSONObject(requestParams.getResponse());
            // If "data" is absent, data is null and the first optString call below throws; the
            // catch then returns false.
            JSONObject data = jsonObject.optJSONObject("data");

            int status = jsonObject.optInt("status");
            if(status<0){
                Logger.getInstance().debug(TAG, "parseLocationInfo, status is less than 0");
                return ret;
            }

            AppConstants.LocationInfo locationInfo = new AppConstants.LocationInfo();
            // Only a stored Boolean true enables the full save; a missing entry or any other type
            // counts as false.
            Object saved = StorageUtil.getMemory("canSaveLocationInfo");
            boolean canSaveLocationInfo = false;
            if(saved instanceof Boolean)
                canSaveLocationInfo = (Boolean) saved;

            String weatherCode = data.optString("weatherCode");
            String areaCode = data.optString("areaCode");
            String ispCode = data.optString("ispCode");
            String province = data.optString("province");
            String provinceCode = data.optString("provinceCode");
            String city = data.optString("city");
            String cityCode = data.optString("cityCode");
            String town = data.optString("town");
            String townCode = data.optString("townCode");
            String ip = data.optString("sourceIP");
            if(!TextUtils.isEmpty(ip))
                ip = ip.trim();

            // When saving is allowed, the whole record replaces rawInfoKey. Otherwise only the
            // city code goes under tempCityCodeKey and rawInfoKey is left as it was.
            if(canSaveLocationInfo){
                locationInfo.weatherCode = weatherCode;
                locationInfo.areaCode = areaCode;
                locationInfo.ispCode = ispCode;
                locationInfo.province = province;
                locationInfo.provinceCode = provinceCode;
                locationInfo.city = city;
                locationInfo.cityCode = cityCode;
                locationInfo.town = town;
                locationInfo.townCode = townCode;
                locationInfo.sourceIp = ip;
                StorageUtil.putMemory(LocationRequest.LocationKeys.rawInfoKey, locationInfo);
            }else{
                StorageUtil.putMemory(LocationRequest.LocationKeys.tempCityCodeKey, cityCode);
            }
            // The area string is persisted in both branches, in the same format as in
            // parseLocationInfoParams.
            StorageUtil.putPersistent(LocationRequest.LastLocationKeys.lastAreaInfoKey, province + "-" + provinceCode + "-" + city + "-" + cityCode + "-" + town + "-" + townCode);
        }catch (Exception e){
            Logger.getInstance().info(TAG,"parseLocationInfo, exception: " + e.toString());
            return ret;
        }
        return true;
    }
}
