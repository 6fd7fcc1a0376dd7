/*
 * Holds the parsed result of a recommendation response: a status code, an error message, fields
 * read from the first tab and a list of cover items. The string constructor does the whole parse.
 * It decodes the raw text through HttpUtils and reads "ret". On zero it fills total size, rtype
 * and one CoverItem per entry of that tab's cover_info array. On any other value, or on an
 * exception, it records a code and message instead. Callers treat getCgiCode() == 0 as success,
 * and both classes are Serializable so instances can be stored in a cache and read back.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.ExceptionUtils;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐信息数据结构
 *
 */
public class RecommendInfo implements Serializable
{
    /**
     * Fixes the serialized form's version; changing it or the field layout stops earlier stored
     * instances from deserializing.
     */
    private static final long serialVersionUID = 3969127751983075063L;
    /**
     * 0 means success; -10007 marks empty input, other values come from the server's "ret" or from
     * ExceptionUtils for a thrown exception; it stays 0 after the no-argument constructor.
     */
    private int mCgiCode; 
    private String mErrMsg; 
    private int mTotalSize = 0; 
    private String mRtype = null;
    private String mRequestVid = null;

    public String getRequestVid() {
		return mRequestVid;
	}

	public void setRequestVid(String mRequestVid) {
		this.mRequestVid = mRequestVid;
	}

	/**
	 * Filled in response order through addCoverItem; entries added before a failing item stay, so
	 * the list can be partial while the code is non-zero.
	 */
	private ArrayList<CoverItem> coverItemList = new ArrayList<CoverItem>();

    /**
     * Leaves the code at 0 and the list empty; RecommendProcessT builds failure results this way
     * and then sets the code and message through setters.
     */
    public RecommendInfo()
    {
        
    }
    
    public RecommendInfo(String str)
    {
        // All parsing happens here; parse failures are caught and recorded in mCgiCode and mErrMsg
        // rather than thrown.
        parseJson(str);
    }

    private void parseJson(String str)
    {
        // Null and "" both end here with -10007, before any decoding.
        if (TextUtils.isEmpty(str))
        {
            mCgiCode = -10007;
            mErrMsg = "recommend, parseJson, argument str is empty";
            return;
        }
        try
        {
             // If decoding fails, the code comes from the exception and no JSON parse is
             // attempted.
             str = HttpUtils.decodeResponse(str);
        }
         catch(Exception exception)
        {
        	mCgiCode=ExceptionUtils.getErrorCode(exception);
        	mErrMsg = exception.toString();
            return ;
        }

        JSONObject jsonObj = null;
        try
        {
            // A missing "ret" throws and lands in the catch below, so the code then comes from
            // ExceptionUtils, not from the server.
            jsonObj = new JSONObject(str);
            // 判断 cgi 返回是否正常
            int ret = jsonObj.getInt("ret");
            if (ret == 0)
            {
                mCgiCode = 0;

                // Only the first tablist entry is read; total_size and rtype are optional and fall
                // back to 0 and "" when absent.
                mTotalSize = jsonObj.getJSONArray("tablist").getJSONObject(0).optInt("total_size");
                mRtype = jsonObj.getJSONArray("tablist").getJSONObject(0).optString("rtype");

                // 解析 jsonobject 的 coverinfo 数组
                JSONArray coverInfoArray = jsonObj.getJSONArray("tablist").getJSONObject(0).getJSONArray("cover_info");

                if (coverInfoArray != null)
                {
                    for (int i = 0; i < coverInfoArray.length(); i++)
                    {
                        // 解析 jsonobject
                        CoverItem covItem = new CoverItem();
                        
                        covItem.setId(coverInfoArray.getJSONObject(i).optString("id"));
                        // pic2url, playurl, title and c_target_id use getString, so an entry
                        // missing any of them throws, ends the loop and sets an error code; id,
                        // timelong, vv and alginfo are optional.
                        covItem.setPic2Url(coverInfoArray.getJSONObject(i).getString("pic2url"));
                        covItem.setPlayUrl(coverInfoArray.getJSONObject(i).getString("playurl"));
                        covItem.setTimeLong(coverInfoArray.getJSONObject(i).optLong("timelong"));
                        covItem.setTitle(coverInfoArray.getJSONObject(i).getString("title"));
                        // vid and cid are set only when the key exists; otherwise they stay null.
                        if (coverInfoArray.getJSONObject(i).has("vid")) {
                            covItem.setVid(coverInfoArray.getJSONObject(i).getString("vid"));
						}
                        if (coverInfoArray.getJSONObject(i).has("cid")) {
                            covItem.setCid(coverInfoArray.getJSONObject(i).getString("cid"));
                        }
                        covItem.setVv(coverInfoArray.getJSONObject(i).optLong("vv"));
                        covItem.setAlgInfo(coverInfoArray.getJSONObject(i).optString("alginfo"));
                        covItem.setTargetId(coverInfoArray.getJSONObject(i).getString("c_target_id"));
                        // Only the value 1 turns danmu on; a missing key reads as 0, and a value
                        // such as 2 also gives false.
                        if (coverInfoArray.getJSONObject(i).optInt("c_danmu_status") != 1) {
                            covItem.setDanmuStatus(false);
                        }else {
                            covItem.setDanmuStatus(true);
						}
                        
                        // hasParam becomes true only when c_imgtag.tag_1.param exists and is
                        // non-empty; "param":"" leaves it false.
                        if (coverInfoArray.getJSONObject(i).has("c_imgtag")) {
                            JSONObject imgtag = coverInfoArray.getJSONObject(i).getJSONObject("c_imgtag");
                            if (imgtag.has("tag_1")) {
                                JSONObject tag1 = imgtag.getJSONObject("tag_1");
                                if (tag1.has("param") && (!TextUtils.isEmpty(tag1.getString("param")))) {
                                    covItem.setHasParam(true);
                                }
                            }
                        }

                        addCoverItem(covItem); // 保存数据项
                    }
                }
            }
            else
            {
                // cgi返回的错误
                mCgiCode = ret;
                // "msg" is required here; if it is absent the exception replaces the server's code
                // with one from ExceptionUtils.
                mErrMsg = jsonObj.getString("msg");
            }

        }
        catch (Exception exception)
        {
     
            mCgiCode = ExceptionUtils.getErrorCode(exception);
            mErrMsg = exception.toString();
        }
        
    }

    public int getCgiCode()
    {
        return mCgiCode;
    }

    public void setCgiCode(int cgiCode)
    {
        this.mCgiCode = cgiCode;
    }

    public String getErrMsg()
    {
        return mErrMsg;
    }

    public void setErrMsg(String errMsg)
    {
        this.mErrMsg = errMsg;
    }

    public void setTotalSize(int totalSize) {
        this.mTotalSize = totalSize;
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    public void setRtype(String rtype) {
        this.mRtype = rtype;
    }

    public String getRtype() {
        return mRtype;
    }

    public void addCoverItem(CoverItem covItem)
    {
        coverItemList.add(covItem);
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object and
     * in any cached copy that shares it.
     */
    public ArrayList<CoverItem> getCoverItemsList()
    {
        return coverItemList;
    }


    /**
     * One recommended entry; each field is filled from the matching cover_info key in parseJson,
     * and fields whose keys are absent keep their defaults.
     */
    public static class CoverItem implements Serializable
    {
		private static final long serialVersionUID = 6444997356702399328L;
		private String id;
		private String vid;
        private String cid = null;
        private String pic2Url;
        private String playUrl;
        private long timeLong;
        private String title;
        private long vv;
        private String algInfo;
        private String targetId;
        private boolean danmuStatus;
        
        private boolean extraFlag = false;
        private boolean hasParam = false;

        public void setHasParam(boolean hasParam) {
            this.hasParam = hasParam;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        public void setVid(String vid) {
            this.vid = vid;
        }
        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setPic2Url(String pic2Url) {
            this.pic2Url = pic2Url;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public void setTimeLong(long timeLong) {
            this.timeLong = timeLong;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVv(long vv) {
            this.vv = vv;
        }
        
        public void setAlgInfo(String algInfo) {
            this.algInfo = algInfo;
        }
        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }
        
        public void setDanmuStatus(boolean danmuStatus) {
            this.danmuStatus = danmuStatus;
        }

        public String getId() {
            return id;
        }

        public String getVid() {
            return vid;
        }

        public String getCid() {
            return cid;
        }

        public String getPic2Url() {
            return pic2Url;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public long getTimeLong() {
            return timeLong;
        }

        public String getTitle() {
            return title;
        }

        public long getVv() {
            return vv;
        }

        public String getAlgInfo() {
            return algInfo;
        }

        public String getTargetId() {
            return targetId;
        }

        public boolean getDanmuStatus() {
            return danmuStatus;
        }

        public boolean getHasParam() {
            return hasParam;
        }

        
    }
   
}
