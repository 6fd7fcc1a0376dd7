/*
 * Fetches the recommendation list for the current playing sid through a synchronous message
 * dispatch and passes it to a single listener. The request is skipped when the sid has not changed
 * since the last fetch.
 */
package com.hm.playsdk.viewModule.exit.shortexit;

import android.text.TextUtils;

import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;

import java.util.List;

public class RecommendLoader {
	private RecommendListener listener;
	private List<IPlayInfo> cacheData;

	private String lastSid = "";

	public void refresh() {
		String sid = PlayInfoCenter.getRequester().getSid();
		// A null or empty previous sid always refetches; for example, two calls while the sid
		// stays "x" dispatch only once.
		if(TextUtils.isEmpty(lastSid) || !lastSid.equals(sid)) {
			lastSid = sid;

			//获取推荐数据
			Object obj = WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID, "getRecommendData", sid));
			if(listener != null) {
				cacheData = (List<IPlayInfo>) obj;
				listener.onRecommendLoaded(cacheData);
			}
		}
	}
	


	public void setListener(RecommendListener listener) {
		this.listener = listener;
	}



	public interface RecommendListener {
		void onRecommendLoaded(List<IPlayInfo> list);
	}
	
}
