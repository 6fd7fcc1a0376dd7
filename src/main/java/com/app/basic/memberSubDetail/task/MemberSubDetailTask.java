/*
 * Parses the course detail response into an EventResult stored in mJsonResult. The body's status
 * is read only when the HTTP code is 200, and data is filled only when that status is also 200.
 * Any exception while parsing sets status to -1. doTask returns true in every path, so failures
 * are reported through the result rather than the return value.
 */
package com.app.basic.memberSubDetail.task;

import android.text.TextUtils;

import com.app.basic.R;
import com.app.basic.memberSubDetail.bean.MemberSubDetailInfo;
import com.app.basic.memberSubDetail.bean.MemberSubDetailProgramInfo;
import com.lib.app.model.AppConstants;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class MemberSubDetailTask extends JsonTask {

	/* (non-Javadoc)
	 * @see com.lib.trans.event.http.JsonTask#doTask()
	 */
	@Override
	public boolean doTask() {
		EventResult eventResult = new EventResult();
		try {
			if (HttpURLConnection.HTTP_OK == mHttpTaskResult.getCode()) {
				JSONObject jsonResponse = new JSONObject(mHttpTaskResult.getMessage());
				eventResult.status = jsonResponse.optInt("status");
				if (HttpURLConnection.HTTP_OK == eventResult.status) {
					eventResult.data = parseDetail(jsonResponse.optJSONObject("data"));
				}
			}
		} catch (Exception e) {
			eventResult.status = -1;
		}
		
		mJsonResult = eventResult;
		return true;
	}
	
	private MemberSubDetailInfo parseDetail(JSONObject object) {
		if(null == object)
			return null;
		
		final MemberSubDetailInfo info = new MemberSubDetailInfo();
		info.pageNum = object.optInt("pageNum");
		info.total = object.optInt("total");
		
		JSONObject jsonCourse = object.optJSONObject("course");
		info.courseSid = jsonCourse.optString("courseSid");
		info.name = jsonCourse.optString("name");
		info.productCode = jsonCourse.optString("productCode");
		info.markCode = jsonCourse.optString("markCode");
		info.introduction = jsonCourse.optString("introduction");
		// An empty introduction is replaced with the no-abstract text from resources.
		if(TextUtils.isEmpty(info.introduction)) {
			info.introduction = ResManager.getInstance().getString(R.string.detail_no_abstract);
		}
		
		// Copied into final locals so the mapper can compare each item against the course's
		// product code and mark code.
		final String productCode = info.productCode;
		final String markCode = info.markCode;
		CollectionUtils.Mapper<JSONObject, MemberSubDetailProgramInfo> mapper = new CollectionUtils.Mapper<JSONObject, MemberSubDetailProgramInfo>() {
			
			@Override
			public MemberSubDetailProgramInfo map(JSONObject jsonObj) {
				MemberSubDetailProgramInfo programInfo = new MemberSubDetailProgramInfo();
				programInfo.linkType = jsonObj.optInt("linkType");
				programInfo.linkValue = jsonObj.optString("linkValue");
				programInfo.title = jsonObj.optString("title");
				programInfo.verticalIcon = jsonObj.optString("verticalIcon");
				programInfo.contentType = jsonObj.optString("contentType");
				programInfo.markCode = jsonObj.optString("markCode");
				programInfo.tagIconCode = jsonObj.optString("tagIconCode");
				
				// When an item lists member infos, the entry matching this course's productCode
				// supplies the item's mark code, and with no match the mapper returns null for
				// that item. An item with no member infos but with a mark code of its own gets the
				// course's mark code instead.
				List<AppConstants.MemberInfo> infos = AppConstants.MemberInfo.parseList(jsonObj);
				if(!CollectionUtils.isEmpty(infos)) {
					AppConstants.MemberInfo memberInfo = AppConstants.MemberInfo.findByProductCode(infos, productCode);
					if(null == memberInfo) {
						programInfo = null;
					} else {
						programInfo.markCode = memberInfo.markCode;
					}
				} else if(!TextUtils.isEmpty(programInfo.markCode)) {
					programInfo.markCode = markCode;
				}
				
				return programInfo;
			}
		};
		
		info.programs = CollectionUtils.parseObjects(object.optJSONArray("items"), mapper);
		
		return info;
	}
}
