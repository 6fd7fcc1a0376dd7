/*
 * Parses the HTTP JSON reply of pending messages into MessageInfo records, queues each one for
 * storage, and shows notifications for the batch. doTask reads the response body from
 * mHttpTaskResult and fills mJsonResult with a result code and, on success, the full message list.
 * Messages of types 5, 1, 6, 8 and 7 are held back in per-type groups and shown after the loop.
 * Every other type gets its own notification as soon as it is parsed.
 */
package com.quadarix.android.message;

import com.app.task.DbTask;
import com.app.task.DbTaskLauncher;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.app.model.AppConstants;
import com.lib.app.model.AppConstants.MessageInfo;
import com.lib.baseView.notification.NotificationStyles.NotificationItem;
import com.lib.io.Md5Utils;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.DateUtil;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser extends JsonTask {

	private static final String TAG = "MessageParser";
	/**
	 * Queued asynchronously; there is no completion callback.
	 */
	private void saveRecord(MessageInfo msgInfo){
		DbTask task = new DbTask("moretv_kids_db", "messageRecord", msgInfo, DbTask.DbOperation.DB_ADD);
		DbTaskLauncher.run(task);
	}
	@Override
	public boolean doTask() {
		ArrayList<AppConstants.MessageInfo> messageInfos;
		// Created before the try block so that the catch branch can still set a code on it.
		mJsonResult = new EventResult<ArrayList<AppConstants.MessageInfo>>();
		try {
			Logger.getLogger().info(TAG, "jsonData: " + mHttpTaskResult.getContent());
			JSONObject jsonObjectAll = new JSONObject(mHttpTaskResult.getContent());
            ArrayList<MessageInfo> groupReserveUnslot = new ArrayList<MessageInfo>();
            ArrayList<MessageInfo> groupEpisodeUpdateUnslot = new ArrayList<MessageInfo>();
			ArrayList<MessageInfo> groupVarietyUpdateUnslot = new ArrayList<MessageInfo>();
			ArrayList<MessageInfo> groupStarUpdateUnslot = new ArrayList<MessageInfo>();
			ArrayList<MessageInfo> groupSubscribeUnslot = new ArrayList<MessageInfo>();

			// A status other than 0 means a server error; the status is returned as the result
			// code.
			if (jsonObjectAll.optInt("status") != 0) {
				// For example, a status of 500 becomes code 500. This is the only path that
				// returns false, and it leaves the list unset.
				mJsonResult.code = jsonObjectAll.optInt("status");
				return false;
			}

			messageInfos = new ArrayList<MessageInfo>();
			ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();

			JSONArray jsonArray = jsonObjectAll.optJSONArray("data");
            // One clock reading serves the whole batch, so the spacing between messages is exact.
            long calendarTime = Logger.getTimeProvider().currentTime();
            Logger.getLogger().info(TAG, "message size = " + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				MessageInfo msgInfo = new MessageInfo();
				msgInfo.msgType = jsonObject.optInt("type");
				msgInfo.sid = jsonObject.optString("sid");
				msgInfo.title = jsonObject.optString("title");
				msgInfo.content = jsonObject.optString("content");
				// With 3 messages, i = 0, 1 and 2 get now minus 9, 6 and 3 seconds. The array
				// order therefore becomes time order, and the last message is dated 3 s before
				// now.
				msgInfo.extra = "";
                // 按顺序倒推每条消息的时间，相邻消息间隔3秒
                msgInfo.createTime = DateUtil.format(calendarTime - (jsonArray.length() - i) * 3000, "yyyy-MM-dd HH:mm:ss");
				// The unique key is the MD5 of the sid for types 1, 5 and 6 and of the content for
				// types 3, 4, 7 and 8. Other types leave it unset. Type 5 also queues an update
				// that marks the matching collect record finished and deleted.
				switch (msgInfo.msgType) {
				case 1:
				case 5:
				case 6:
					msgInfo.uniqueKey = Md5Utils.md5(msgInfo.sid);
					if(msgInfo.msgType==5){
						ProgramRecord updateProgramRecord = new ProgramRecord();
		                updateProgramRecord.sid = msgInfo.sid;
		                updateProgramRecord.finished = true;
		                updateProgramRecord.deleted = true;
		                DbTaskLauncher.run(null, new DbTask("moretv_kids_db", "collectRecord", updateProgramRecord, DbTask.DbOperation.DB_UPDATE));
					}
					break;
				case 3:
					// Falls into case 4, which computes the same key again.
					msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);
				case 4:
					msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);
					break;
				case 7:
					msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);
					break;
				case 8:
					msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);
					break;
				default:
					break;
				}
				// Each message is saved and listed whatever its type, so the returned list holds
				// every entry even when its notification is folded into a summary.
				saveRecord(msgInfo);
				messageInfos.add(msgInfo);

				Logger.getLogger().debug(TAG, "content:" + msgInfo.title);

				//按类型收集通知消息
				switch (msgInfo.msgType) {
					case 5:
						groupReserveUnslot.add(msgInfo);
						break;
                    case 1:
                    	groupEpisodeUpdateUnslot.add(msgInfo);
                        break;
                    case 6:
                    	groupVarietyUpdateUnslot.add(msgInfo);
                        break;
                    case 8:
                    	groupStarUpdateUnslot.add(msgInfo);
                    	break;
                    case 7:
                    	groupSubscribeUnslot.add(msgInfo);
						break;
                    default:
                    	// Types 3, 4 and any unlisted type are shown one by one with their own
                    	// content.
                    	notificationItems.add(new NotificationItem(msgInfo.msgType, msgInfo.content));
				}
			}

            //预约小于三部的情况
			if (groupReserveUnslot.size() > 0 && groupReserveUnslot.size() < 3) {
				for(int i = 0; i < groupReserveUnslot.size(); i++) {
					MessageInfo info = groupReserveUnslot.get(i);
					notificationItems.add(new NotificationItem(5, info.content));
				}
			} else if (groupReserveUnslot.size() >= 3) {
				String format = "您预约的%s等%d部正片上线了";
				String reservedTitle = String.format(format, groupReserveUnslot.get(0).title, groupReserveUnslot.size());
				notificationItems.add(new NotificationItem(5, reservedTitle));
			}
			
			//剧集小于三部
			if (groupEpisodeUpdateUnslot.size() > 0 && groupEpisodeUpdateUnslot.size() < 3) {
				for (int i = 0; i < groupEpisodeUpdateUnslot.size(); i++) {
					MessageInfo info = groupEpisodeUpdateUnslot.get(i);
					notificationItems.add(new NotificationItem(1, info.content));
				}
			} else if (groupEpisodeUpdateUnslot.size() >= 3) {
				String format = "您关注的%s等%d部剧集已更新";
				String episode = String.format(format, groupEpisodeUpdateUnslot.get(0).title, groupEpisodeUpdateUnslot.size());
				notificationItems.add(new NotificationItem(1, episode));
			}
			
			//综艺小于三部
			if (groupVarietyUpdateUnslot.size() > 0 && groupVarietyUpdateUnslot.size() < 3) {
				for (int i = 0; i < groupVarietyUpdateUnslot.size(); i++) {
					MessageInfo info = groupVarietyUpdateUnslot.get(i);
					notificationItems.add(new NotificationItem(6, info.content));
				}
			} else if (groupVarietyUpdateUnslot.size() >= 3) {
				String format = "您关注的%s等%d部综艺已更新";
				String episode = String.format(format, groupVarietyUpdateUnslot.get(0).title, groupVarietyUpdateUnslot.size());
				notificationItems.add(new NotificationItem(6, episode));
			}
			
			//明星小于三部
			if (groupStarUpdateUnslot.size() > 0 && groupStarUpdateUnslot.size() < 3) {
				for (int i = 0; i < groupStarUpdateUnslot.size(); i++) {
					MessageInfo info = groupStarUpdateUnslot.get(i);
					notificationItems.add(new NotificationItem(8, info.content));
				}
			} else if (groupStarUpdateUnslot.size() >= 3) {
				// Unlike the reservation, episode and variety summaries, the star summary names
				// only the first title and gives no count.
				String format = "您收藏：%s等明星有新作品了";
				String episode = String.format(format, groupStarUpdateUnslot.get(0).title);
				notificationItems.add(new NotificationItem(8, episode));
			}
			
			//标签小于三部
			if (groupSubscribeUnslot.size() > 0 && groupSubscribeUnslot.size() < 3) {
				for (int i = 0; i < groupSubscribeUnslot.size(); i++) {
					MessageInfo info = groupSubscribeUnslot.get(i);
					notificationItems.add(new NotificationItem(7, info.content));
				}
			} else if (groupSubscribeUnslot.size() >= 3) {
				String format = "您订阅的：%s等标签有更新了";
				String episode = String.format(format, groupSubscribeUnslot.get(0).title);
				// Summarized tag updates are shown with type 8 rather than 7.
				notificationItems.add(new NotificationItem(8, episode));
			}

			// Every notification from this batch goes out in one call, and only when at least one
			// exists.
			if (!notificationItems.isEmpty()) {
				DeviceInfo.getNotificationService().showList(notificationItems);
			}

			// A code of 200 together with the list marks a successful parse.
			mJsonResult.code = 200;
			((EventResult<ArrayList<AppConstants.MessageInfo>>) mJsonResult).data = messageInfos;
		} catch (Exception e) {
			// A JSON error or any other exception in the loop lands here. The list is never
			// attached, although records already queued stay queued.
			mJsonResult.code = -1;
			Logger.getLogger().info(TAG, "exception: " + e.toString());
		}
		// Returns true even after an exception; the code of -1 marks that failure.
		return true;
	}

}
