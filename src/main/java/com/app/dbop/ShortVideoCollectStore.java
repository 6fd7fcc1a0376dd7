/*
 * Keeps short-video collection records in the SQLite table "shortVideoCollect", one
 * JSON-serialized HistoryRecord per row, under a text key of the form sid-userId-type. Calls
 * arrive through the four ResolverFilter methods, which choose a path from the runtime type of the
 * value and from the ResultHolder flags. Reads and deletes by sid or by type match the key with
 * LIKE patterns built from the current user id that DeviceInfo returns. Inserting a new key holds
 * each user-and-type group at 200 rows by first dropping one existing row of that group.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.app.kids.program.RecordDb;
import com.app.provider.InfoTypeProvider;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;
import com.lib.util.classToJson.JsonAnnotationParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短节目收藏表
 */

public class ShortVideoCollectStore implements ResolverFilter {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private String logTag = "ShortVideoCollectOperation";
	
	/**
	 * Takes either one HistoryRecord or an ArrayList whose elements are cast to HistoryRecord; any
	 * other value returns false, and a thrown exception is logged and also gives false.
	 */
	@Override
	public boolean insert(SQLiteOpenHelper helper, String type, Object value) {
		boolean ret = false;
		try {
			if (value instanceof RecordDb.HistoryRecord) {
				ret = addOneShortVideo(helper, (RecordDb.HistoryRecord) value);
			} else if (value instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<RecordDb.HistoryRecord> dataList = (ArrayList<RecordDb.HistoryRecord>) value;
				ret = addShortVideoList(helper, dataList);
			}
		} catch (Exception e) {
			Logger.getInstance().log(logTag, "onAddItem->Exception: " + e);
		}
		return ret;
	}
	
	/**
	 * Acts only on a ProgramRecord, and returns false when queryItem finds no stored row for its
	 * sid. Non-empty category, director and description overwrite updateEpisode, browseEpisode and
	 * updateTime before the record is rewritten.
	 */
	@Override
	public boolean update(SQLiteOpenHelper helper, String type, Object value) {
		boolean ret = false;
		if (value instanceof RecordDb.ProgramRecord) {
			RecordDb.ProgramRecord ob = (RecordDb.ProgramRecord) value;
			// Updating is done as read, delete, then reinsert through insert, so the key is
			// rebuilt from the record's sid, userId and type.
			RecordDb.HistoryRecord history = (RecordDb.HistoryRecord) queryItem(helper, ob.sid);
			if (history != null) {
				// The delete matches the exact key of this record, so rows of the same sid under
				// other types stay.
				helper.getWritableDatabase().delete("shortVideoCollect", "key = ?",
						new String[] { String.format("%s-%s-%s", history.sid, history.userId, history.type) });
				if (!TextUtils.isEmpty(ob.category))
					history.updateEpisode = ob.category;
				
				if (!TextUtils.isEmpty(ob.director))
					history.browseEpisode = ob.director;

				if(ob.description!=null && ob.description.length()>0) history.updateTime = ob.description;
				
				ret = insert(helper, type, history);
			}
		}
		
		return ret;
	}
	
	/**
	 * ResultHolder.cancelled chooses between deleting a whole type (data is a type string) and
	 * deleting by sid (data is a sid); anything that is not a ResultHolder returns false.
	 */
	@Override
	public boolean delete(SQLiteOpenHelper helper, String type, Object value) {
		boolean ret = false;
		if (value != null && value instanceof ResultHolder) {
			ResultHolder holder = (ResultHolder) value;
			if (holder.cancelled) ret = deleteByTypeChecked(helper, holder.data);
			else                  ret = deleteItem(helper, holder.data);			
		}
		return ret;
	}
	
	/**
	 * A ResultHolder with success set returns a List for a type, and one without it returns a
	 * single record or null. Any other value, null included, returns a Boolean saying whether some
	 * key contains the device MAC.
	 */
	@Override
	public Object query(SQLiteOpenHelper helper, String type, Object value) {
		Object ret = null;
		if (value instanceof ResultHolder) {
			ResultHolder holder = (ResultHolder) value;
			if (holder.success) ret = queryAllByTypeChecked(helper, holder.data);
			else                ret = queryItem(helper, holder.data);
		} else {
			ret = hasMacData(helper);
		}
		return ret;
	}
	
	/**
	 * The pattern is a prefix match: sid "123" and uid "u1" give "123-u1%", which removes
	 * "123-u1-hot", "123-u1-interest" and every other type of that sid for this user. Returns true
	 * once the delete runs, even when no row matched.
	 */
	private boolean deleteItem(SQLiteOpenHelper helper, Object value) {
		boolean ret = true;
		if (value instanceof String) {
			String uid = DeviceInfo.getUserId();
			String str = String.format("%s-%s%%", value, uid);
			try {
				String where = String.format("%s like ?", "key");
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete("shortVideoCollect", where, new String[] { str });
				return ret;
			} catch (Exception e) {
				Logger.getInstance().log(logTag, "onDeleteItem->parse error: " + e);
			}
		}
		return false;
	}
	
	/**
	 * A null, non-String or empty type returns false without opening the database.
	 */
	private boolean deleteByTypeChecked(SQLiteOpenHelper helper, Object value) {
		boolean ret = false;
		if (value != null && value instanceof String) {
			String type = (String) value;
			if (!TextUtils.isEmpty(type)) {
				ret = deleteByType(helper, type);
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same "sid-uid%" prefix as deleteItem, so if the sid is stored under several types
	 * only the first row the cursor returns is parsed. Returns null on no match, on a non-String
	 * value or on a logged error.
	 */
	private Object queryItem(SQLiteOpenHelper helper, Object value) {
		RecordDb.HistoryRecord ret = null;
		if (value instanceof String) {
			String uid = DeviceInfo.getUserId();
			
			String str = String.format("%s-%s%%", value, uid);
			Cursor cursor = null;
			try {
				String where = String.format("%s like ?", "key");
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.query("shortVideoCollect", null, where, new String[] { str }, null, null, null);
				if (cursor.moveToFirst()) {
					String data = cursor.getString(cursor.getColumnIndex("shortVideoCollectData"));
					JsonAnnotationParser jsonparser = new JsonAnnotationParser(
							new InfoTypeProvider() {});
				
					ret = jsonparser.fromJsonObject(new JSONObject(data),
							RecordDb.HistoryRecord.class);
				}
			} catch (Exception e) {
				Logger.getInstance().log(logTag, "onQueryItem->Exception: " + e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * A non-String value gives null instead of an empty list, while an empty string is passed on
	 * as a type.
	 */
	private Object queryAllByTypeChecked(SQLiteOpenHelper helper, Object value) {
		Object ret = null;
		if (value != null && value instanceof String) {
			String type = (String) value;
			ret = queryAllByType(helper, type);
		}
		return ret;
	}
		
	/**
	 * "%mac%" matches keys that contain the MAC anywhere, not only in the userId part.
	 */
	private boolean hasMacData(SQLiteOpenHelper helper) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			String mac = DeviceInfo.getMacAddress();
			String str = String.format("%%%s%%", mac);
			String where = String.format("%s like ?", "key");
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query("shortVideoCollect", null, where, new String[] { str }, null, null, null);
			if (cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
			Logger.getInstance().log(logTag, "getQueryMacData->error: " + e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return ret;
	}
	
	/**
	 * Suffix match on "%uid-type": uid "u1" and type "interest" give "%u1-interest" plus
	 * "%u1-hot". Returns true unless the delete throws, whatever the number of rows removed.
	 */
	private boolean deleteByType(SQLiteOpenHelper helper, String type) {
		boolean ret = true;
		String uid = DeviceInfo.getUserId();
		// "interest" also removes rows stored under the "hot" type for this user. For other types
		// hotPattern is empty, and like '' matches no key, so only typePattern applies.
		String typePattern = String.format("%%%s-%s", uid, type);
		String hotPattern = "";
		if("interest".equalsIgnoreCase(type)){
			hotPattern = String.format("%%%s-%s", uid, "hot");
		}
		try {
			String where = String.format("%s like ? or %s like ?", "key","key");
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("shortVideoCollect", where, new String[] { typePattern,hotPattern });
		} catch (Exception e) {
			ret = false;
			Logger.getInstance().log(logTag, "deletByType->error: " + e);
		}
		return ret;
	}
	
	/**
	 * Builds the same suffix patterns as deleteByType, but the second LIKE is added to the query
	 * only when the hot pattern exists. Rows parsed before an exception are still returned, and no
	 * match gives an empty list.
	 */
	private Object queryAllByType(SQLiteOpenHelper helper, String type) {
		String uid = DeviceInfo.getUserId();
		List<RecordDb.HistoryRecord> ret = new ArrayList<RecordDb.HistoryRecord>();
		Cursor cursor = null;
		try {
			String typePattern = String.format("%%%s-%s", uid, type);
			String hotPattern = "";
			if("interest".equalsIgnoreCase(type)){
				hotPattern = String.format("%%%s-%s", uid, "hot");
			}
			
			String where = "";
			SQLiteDatabase db = helper.getReadableDatabase();
			if(!TextUtils.isEmpty(hotPattern)){
				where = String.format("%s like ? or %s like ?", "key","key");
				cursor = db.query("shortVideoCollect", null, where, new String[] { typePattern,hotPattern },
								null, null, null);
			}else{
				where = String.format("%s like ?", "key");
				cursor = db.query("shortVideoCollect", null, where, new String[] { typePattern }, null, null, null);	
			}
			
			if (cursor.moveToFirst()) {
				// 获取年月日时分秒
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.getDefault());
				// The current time is formatted and then parsed back with sdf, so both dates
				// compared below carry the same layout at one-second precision.
				Date currentDate = sdf.parse(formatCurrentTime());
				Date updateDate  = null;
				
				for (int i = 0; i < cursor.getCount(); i++) {
							
					RecordDb.HistoryRecord historyRecord = null;
					String data = cursor.getString(cursor.getColumnIndex("shortVideoCollectData"));
					JsonAnnotationParser jsonparser = new JsonAnnotationParser(new InfoTypeProvider() {});
					historyRecord = jsonparser.fromJsonObject(new JSONObject(data),RecordDb.HistoryRecord.class);
					
					historyRecord.offLineFlag = false;
					historyRecord.playOver = false;
					String updateEpisode = historyRecord.browseEpisode;		
					// Only an empty, non-null tagIconCode on an HD record (isHD == 1) is replaced
					// with "LG".
					if(historyRecord.tagIconCode != null && historyRecord.tagIconCode.length() == 0 && historyRecord.isHD == 1){
						historyRecord.tagIconCode = "LG";
					}
					historyRecord.offLineFlag = false;
					
					// updateFlag is cleared when every episode is out (episodeCount equals
					// updateEpisode) or the last browsed episode is the latest one. Otherwise it
					// is set only when updateTime lies 0 to 30 whole days in the past.
					if(historyRecord.episodeCount !=null && historyRecord.episodeCount.equals(historyRecord.updateEpisode)){
						historyRecord.updateFlag = false;
					}else if(updateEpisode !=null && updateEpisode.equals(historyRecord.updateEpisode)){
						historyRecord.updateFlag = false;
					}else{
						if(historyRecord.updateTime!=null&&historyRecord.updateTime.length()>0&&currentDate!=null){
							updateDate = null;
							try {
								updateDate = sdf.parse(historyRecord.updateTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// If this row's time fails to parse, updateDate is null and the flag
							// is left as stored.
							if (updateDate != null) {
								// Integer division truncates toward zero: 30 days and 23 hours
								// gives 30, so the flag is set. A time 5 hours in the future gives
								// 0 and also sets it, while 45 days leaves the stored value.
								long days = (currentDate.getTime() - updateDate.getTime())/(1000*60*60*24);
								if(days>=0&&days<=30) historyRecord.updateFlag = true;
							}
						}
					}
					// Inserting at index 0 reverses cursor order, so the last row read ends up
					// first in the list.
					ret.add(0,historyRecord);
					// Moving at the end of the body, with the loop bounded by getCount, visits
					// each row once after moveToFirst.
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.getInstance().log(logTag, "queryAllByType->Exception: " + e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return ret;
	}
	// 格式化日期字符串
	private String formatCurrentTime() {
		// Current local time as text in the same yyyy-MM-dd layout that sdf in queryAllByType
		// parses.
		CharSequence s = DateFormat.format("yyyy-MM-dd kk:mm:ss",System.currentTimeMillis());
		return s.toString();
	}
	
	/**
	 * A missing userId is filled with the current user id and written back into the record before
	 * serializing, so the stored JSON and the key agree. If serializing fails, jsonStr stays empty
	 * and the method returns false.
	 */
	private boolean addOneShortVideo(SQLiteOpenHelper helper, RecordDb.HistoryRecord recordDb){
		
		boolean ret = false;
		
		String uid = recordDb.userId;
		if(TextUtils.isEmpty(uid)){
			uid = DeviceInfo.getUserId();
			recordDb.userId = uid;
		}
		
		String jsonStr = "";
        try {
        	jsonStr = new JsonAnnotationParser(new InfoTypeProvider() {}).toJsonString(recordDb);
			Logger.getInstance().log(logTag, "AddItem data = " + jsonStr);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        if(TextUtils.isEmpty(jsonStr)){
        	return ret;
        }else{
        	SQLiteDatabase db = helper.getReadableDatabase();
			if(db == null){
				return ret;
			}
			// This layout is what the "sid-uid%" prefix and "%uid-type" suffix patterns elsewhere
			// rely on.
			String key = String.format("%s-%s-%s", recordDb.sid, uid,recordDb.type);
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("shortVideoCollectData", jsonStr);
			
			Cursor cursor = null;
			try {
				cursor = db.query("shortVideoCollect", null, "key = ?", new String[] { key },null, null, null);
				
				
				// An existing key is replaced by delete and insert, and the cap is not checked
				// because the row count does not change.
				if (cursor.moveToFirst()) {
					db.delete("shortVideoCollect", "key = ?", new String[] { key });
					db.insert("shortVideoCollect", null, values);
					ret = true;
				} else {
					cursor.close();
					// Counts this user's rows of this type. At 200 or more, the first row the
					// cursor returns is deleted before the insert, so a group holding 200 stays at
					// 200.
					String str = String.format("%%%s-%s", uid, recordDb.type);
					String where = String.format("%s like ?", "key");
					cursor = db.query("shortVideoCollect", null, where,new String[] { str }, null, null, null);
					if (cursor.getCount() >= 200) {
						if (cursor.moveToFirst()) {
							key = cursor.getString(cursor.getColumnIndex("key"));
							db.delete("shortVideoCollect", "key = ?",new String[] { key });
						}
					}
					db.insert("shortVideoCollect", null, values);
					ret = true;
				}
			} catch (Exception e) {
				ret = false;
				Logger.getInstance().log(logTag, "addOneShortVideo->Exception: " + e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
        }
		
        return ret;
	}
	
	/**
	 * Returns true for an empty list, and false if any record fails or if the list is null, which
	 * is caught as an exception. The per-record calls take their database from the same helper.
	 */
	private boolean addShortVideoList(SQLiteOpenHelper helper, ArrayList<RecordDb.HistoryRecord> dataList) {
		boolean bRet = true;
		try {
			// 事务开始
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for(int i=0,len=dataList.size();i<len;i++){
					RecordDb.HistoryRecord historyRecord = dataList.get(i);
					if (!addOneShortVideo(helper,historyRecord)) {
						bRet = false;
					}
				}
				// Marked successful even when some records failed, so the records that did insert
				// are committed.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			bRet = false;
			Logger.getInstance().log(logTag, "addShortVideoList::Exception = " + e);
		}
		return bRet;
	}
}
