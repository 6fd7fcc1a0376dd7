/*
 * Parses a related-programs response into a list of BasePlayInfo items, one per data.items
 * element. Each item is stamped with the shared alg, biz and recommandType of the response and
 * with its index. The mapping is the same as in ChannelRecommendParser. parseItems reports its own
 * failures as code -1 with the exception text, and handResponse repeats that conversion for
 * anything thrown outside it.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveProgramRelevanceParser extends AbstractPlayRequestParser{
	@Override
	public EventResult<?> handResponse(JSONObject jsonObject) {
		EventResult<?> eventResult = new EventResult<List<IPlayInfo>>();
		try {
			eventResult = parseItems(jsonObject);
		} catch (Exception e) {
			Logger.getInstance().log("play--", "LiveProgramRelevanceParser parse relevance info error!");
			eventResult = new EventResult<List<IPlayInfo>>();
			eventResult.code = -1;
			eventResult.message = "JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}

	private EventResult<List<IPlayInfo>> parseItems(JSONObject jsonObject) {
		EventResult<List<IPlayInfo>> eventResult = new EventResult<List<IPlayInfo>>();

		try {
			List<IPlayInfo> programInfos = new ArrayList<IPlayInfo>();
			// data is looked up again for each read; when it is absent, the first lookup throws
			// and the result is code -1.
			String alg = jsonObject.optJSONObject("data").optString("alg");
			String biz = jsonObject.optJSONObject("data").optString("biz");
			String recommendType = "";
			if (jsonObject.optJSONObject("data").has("recommandType")){
				recommendType = jsonObject.optJSONObject("data").optString("recommandType");
			}

			JSONArray element = jsonObject.optJSONObject("data").optJSONArray("items");

			// A missing items array throws on the null reference; an empty one returns code 200
			// with an empty list.
			for (int i = 0; i < element.length(); i++) {
				JSONObject elment = element.optJSONObject(i);

				BasePlayInfo programInfo = new BasePlayInfo();
				programInfo.setTitle(elment.optString("item_title"));
				programInfo.setSid(elment.optString("item_sid"));
				programInfo.setContentType(elment.optString("item_contentType"));
				programInfo.setImgUrl(elment.optString("item_icon1"));
				// optInt yields 0 for a missing or non-numeric item_videoType.
				programInfo.setLinkType(elment.optInt("item_videoType"));
				programInfo.setTagIconCode(elment.optString("item_subscriptCode"));
				programInfo.setMarkCode(elment.optString("item_markCode"));
				programInfo.setProductCode(elment.optString("item_productCode"));
				programInfo.setProductName(elment.optString("item_productName"));
				programInfo.score = elment.optString("item_score");
				programInfo.setAlgorithmType(alg);
				programInfo.setModuleCode(biz);
				programInfo.setRecommendType(recommendType);
				// Index i is the position in items, so entries are numbered from 0 in response
				// order.
				programInfo.setPlayIndex(i);
				programInfos.add(programInfo);
			}

			eventResult.code = 200;
			eventResult.data = programInfos;
		} catch (Exception e) {
			eventResult.code = -1;
			eventResult.message = "JSON Paraser error " + e.getMessage();
			Logger.getInstance().log("play--", "LiveProgramRelevanceParser parse list error! msg:"
					+ e.getMessage());
		}
		return eventResult;
	}


}
