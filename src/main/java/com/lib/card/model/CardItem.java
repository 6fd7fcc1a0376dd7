/*
 * Holds one card's display and routing fields, filled from JSON or copied from another card. parse
 * reads either a single object or the first entry of a "contents" array; with more than one entry
 * it also builds sub-cards, otherwise it may read player-window fields or posterImg child images.
 * It then clears status badges through resetStatus when the card has sub-cards, a player style,
 * child images or a gif. Next, clearMedia drops media lists unless the player is high config, and
 * applyStyleOverride rewrites styleType from linkType. copyFrom raises the modified flag, and
 * clone deep-copies nested lists and objects.
 */
package com.lib.card.model;

import android.text.TextUtils;

import com.lib.router.BasicRouterInfo;
import com.lib.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardItem extends BasicRouterInfo implements Serializable, Cloneable {
	public static final String CODE_0 = "0";
	public static final String CODE_1 = "1";
	public static final String CODE_2 = "2";
	/** 是否有更新 */
	public boolean hasNewVersion;
	/** 未读消息数 */
	public int unreadCount;
	public int viewDuration;
	/** 标签 */
	public String tag;
	public String tagIconCode;
	public String markCode;
	public String markUrl;
	public String score;
	public String subContentType;
	public String recommandInfo;
	public String restUri;
	public String programInfo;
	public int sign;
	public int isCoverTag;
	public String prefectureCode;
	/** 是否关闭弹幕 */
	public int isCloseBarrage;
	/** 数据类型 */
	public int dataType;
	public int titleType;
	public int updateInfoType;// 1 显示更新信息
	public int rightTagType;
	/** 点击跳转地址 */
	public String clickUrl;
	/** gif图动图 */
	public String gifUrl;
	public String styleType;
	/** 视窗打开的contentType */
	public String windowContentType = "";
	/**
	 * These window fields and clickBehavior are read in parse only for the three player-list style
	 * types; other cards keep these defaults.
	 */
	public String windowParentSid = "";
	public String windowLinkValue = "";
	public int extraInt;
	/**
	 * Raised by copyFrom here and in AccountInfo and ProgramInfo; lowered by resetModified,
	 * setModified(false) or copyFrom(src, false).
	 */
	public boolean modified;
	public boolean extraState;
	/** 卡片的编号 */
	public String code;
	public int channelId;
	public int extraFlag;
	public int windowLinkType;
	public String displayText;
	public int subType;
	/** item点击行为 */
	public int clickBehavior;
	public String recommendId;
	public String subTitle;
	/** Drawable ids of the focused icon (sortOrder) and the normal icon (extraFlag) of a status bar button. */
	public int sortOrder;
	public String linkStyle;
	/** Set when the card's "contents" array is empty; routing such a card shows a toast. */
	public boolean contentEmpty;
	
	/**
	 * True only after the CardItem(boolean) constructor; copyFrom, and parse once past the
	 * empty-contents check, set it back to false.
	 */
	public boolean singleItem;
	
	public Object payload;
	
	public AccountInfo account;
	public ProgramInfo program;
	public ArrayList<CardItem> subCards;
	public ArrayList<CardChild> childItems;
	/** Marks the sub-card chosen to play in a player list. */
	public boolean visible;
	/**子卡片的序号，从1开始*/
	public int index;
	/**
	 * Set by the four-argument constructor and handed to each sub-card; CardViewItem's constructor
	 * overwrites it with its own groupIndex plus one.
	 */
	public int groupIndex;
	/**
	 * When 1, 6 or 3, markCode is neither parsed nor copied, though resetStatus can still null it.
	 */
	public int layoutMode;


	public CardItem() {
	}

	public CardItem(boolean isSingleItem) {
		singleItem = isSingleItem;
	}

	public CardItem(String json, boolean isSingleItem) throws JSONException {
		parse(json, isSingleItem);
	}

	public CardItem(String json, boolean isSingleItem, int groupIndex, int layoutMode) throws JSONException {
		// Both are assigned before parse because parse reads layoutMode to gate markCode and
		// parseSubCards hands groupIndex to each sub-card.
		this.groupIndex = groupIndex;
		this.layoutMode = layoutMode;
		parse(json, isSingleItem);
	}

	public CardItem copyFrom(CardItem src, boolean modified) {
		// copyFrom(src) always sets modified to true, so this later assignment is what makes the
		// caller's value stick.
		copyFrom(src);
		this.modified = modified;
		return this;
	}

	public CardItem copyFrom(CardItem src) {
		modified = true;
		this.markUrl = src.markUrl;
		// For layoutMode 1, 6 or 3 the card keeps its own markCode, the same gate used in parse
		// and parseCard.
		if(1 != this.layoutMode && 6 != this.layoutMode && 3 != this.layoutMode){
			this.markCode = src.markCode;
		}
		this.tagIconCode = src.tagIconCode;
		this.imgUrl = src.imgUrl;
		this.sid = src.sid;
		this.linkType = src.linkType;
		this.linkValue = src.linkValue;
		this.title = src.title;
		this.subTitle = src.subTitle;
		this.contentEmpty = src.contentEmpty;
		this.score = src.score;
		this.contentType = src.contentType;
		this.programInfo = src.programInfo;
		this.subType = src.subType;
		this.videoType = src.videoType;
		this.subContentType = src.subContentType;
		this.restUri = src.restUri;
		this.recommandInfo = src.recommandInfo;
		this.packageName = src.packageName;
		this.liveType = src.liveType;
		this.liveType2 = src.liveType2;
		this.sign = src.sign;
		this.isCoverTag = src.isCoverTag;
		this.prefectureCode = src.prefectureCode;
		this.isCloseBarrage = src.isCloseBarrage;
		this.dataType = src.dataType;
		this.clickUrl = src.clickUrl;
		this.gifUrl = src.gifUrl;
		this.selectSid = src.selectSid;
		this.parentSid = src.parentSid;
		// childItems, subCards, program and account are assigned by reference, so both cards share
		// the same lists and objects until one side reassigns the field.
		this.childItems = src.childItems;
		this.subCards = src.subCards;
		this.program = src.program;
		this.account = src.account;
		this.hasNewVersion = src.hasNewVersion;
		this.unreadCount = src.unreadCount;
		this.dataSource = src.dataSource;
		this.eid = src.eid;
		this.biz = src.biz;
		this.alg = src.alg;
		// styleType, tag, recommendId, titleType and the window fields are not copied;
		// applyStyleOverride below can still replace styleType from the copied linkType and
		// linkValue.
		this.singleItem = false;
		this.payload = src.payload;
		// clearMedia nulls only this card's references to the shared lists and leaves src
		// untouched.
		clearMedia(null);
		applyStyleOverride(this);
		return this;
	}

	public void parse(String json, boolean isSingleItem) throws JSONException {
		JSONArray positionList = null;
		JSONObject object = null;
		if (!isSingleItem) {
			// getJSONArray throws JSONException when "contents" is missing or not an array, and
			// the exception reaches the caller.
			positionList = new JSONObject(json).getJSONArray("contents");
			if (positionList.length() == 0) {
				// An empty "contents" array leaves every other field at its default, skips the media
				// and style steps and marks the card empty for the router.
				contentEmpty = true;
				return;
			}
			// Only the first entry fills this card's own fields.
			object = positionList.getJSONObject(0);
		} else {
			object = new JSONObject(json);
		}

		markUrl = object.optString("markUrl");
		if(1 != this.layoutMode && 6 != this.layoutMode && 3 != this.layoutMode){
			this.markCode = object.optString("markCode");
		}
		tagIconCode = object.optString("tagIconCode");
		imgUrl = object.optString("imgUrl");
		sid = object.optString("sid");
		styleType = object.optString("styleType");
		linkType = object.optInt("linkType");
		linkValue = object.optString("linkValue");
		title = object.optString("title");
		subTitle = object.optString("subTitle");
		score = object.optString("score");
		contentType = object.optString("contentType");
		programInfo = object.optString("programInfo");
		subType = object.optInt("subType");
		recommendType = object.optInt("recommendType");
		recommendId = object.optString("recommendId");
		dataSource = object.optInt("dataSource");
		videoType = object.optInt("videoType");
		subContentType = object.optString("subContentType");
		restUri = object.optString("restUri");
		recommandInfo = object.optString("recommandInfo");
		packageName = object.optString("packageName");
		tag = object.optString("tag");
		liveType = object.optString("liveType");
		liveType2 = object.optString("liveType2");
		sign = object.optInt("sign");
		isCoverTag = object.optInt("isCoverTag");
		prefectureCode = object.optString("prefectureCode");
		isCloseBarrage = object.optInt("isCloseBarrage");
		dataType = TableDataHelper.getInstance().getDataType(object.optString("dataType"));
		titleType = object.optInt("titleType");
		updateInfoType = object.optInt("updateInfoType");
		rightTagType = object.optInt("rightTagType");
		clickUrl = object.optString("clickUrl");
		if (!isSingleItem) {
			// Single-item parsing never reads gifUrl, so it keeps its previous value, null for a
			// new card.
			gifUrl = object.optString("gifUrl");
		}
		selectSid = object.optString("selectSid");
		parentSid = object.optString("parentSid");
		singleItem = false;

		if (!isSingleItem) {
			if (positionList != null && positionList.length() > 1) {
				// Example: contents with 3 entries fills this card from entry 0, then
				// parseSubCards builds 3 sub-cards from entries 0, 1 and 2 with index 1, 2 and 3;
				// the block below then nulls gifUrl and childItems and calls resetStatus.
				parseSubCards(positionList);
			} else if ("smallVideoNoList".equals(styleType) || "smallVideoList".equals(styleType) || "playerListLayout".equals(styleType)) {
				windowLinkType = object.optInt("windowLinkType");
				windowLinkValue = object.optString("windowLinkValue");
				windowContentType = object.optString("windowContentType");
				windowParentSid = object.optString("windowParentSid", "");
				clickBehavior = object.optInt("clickBehavier");
			} else {
				if (positionList == null || (positionList != null && positionList.length() <= 1)) {
					// A missing or empty posterImg leaves childItems as it was.
					parseChildItems(object.optJSONArray("posterImg"));
				}
			}
		}
		// resetStatus runs for sub-cards, the three player styles, non-empty child images or a
		// non-empty gif; child images take precedence, so gifUrl is nulled when both exist.
		if (positionList != null && positionList.length() > 1) {
			gifUrl = null;
			childItems = null;
			resetStatus();
		} else if ("smallVideoNoList".equals(styleType) || "smallVideoList".equals(styleType) || "playerListLayout".equals(styleType)) {
			gifUrl = null;
			childItems = null;
			resetStatus();
		} else {
			if (childItems != null && childItems.size() > 0) {
				gifUrl = null;
				resetStatus();
			} else if (!TextUtils.isEmpty(gifUrl)) {
				resetStatus();
			}
		}
		// When isPlayerHighConfig is false this nulls gifUrl, childItems and subCards, so what was
		// built above survives only on high-config players; resetStatus has already run either
		// way.
		clearMedia(null);
		applyStyleOverride(this);
	}

	private void clearMedia(CardItem subCard) {
		// With a high-config player nothing is cleared; otherwise the given sub-card, or this card
		// when subCard is null, loses its gif url, child images and sub-cards.
		if (com.lib.share.AppShareManager.getInstance().isPlayerHighConfig()) {
			return;
		}

		if (subCard != null) {
			subCard.gifUrl = null;
			subCard.childItems = null;
			subCard.subCards = null;
		} else {
			gifUrl = null;
			childItems = null;
			subCards = null;
		}
	}

	private void resetStatus() {
		// With titleType 0, CardViewItem.hasValidContent fails outside its rowType 4 branch;
		// nulling markCode and zeroing updateInfoType make hasMarkCode and hasUpdateInfo false;
		// score becomes the string "0".
		titleType = 0;
		updateInfoType = 0;
		rightTagType = 0;
		score = "0";
		markCode = null;
	}

	private void parseSubCards(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 1) {
			subCards = new ArrayList<>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						CardItem subCard = parseCard(object.toString());
						if (subCard != null) {
							// index follows the JSON position, not the list position: if parseCard
							// returns null for entry 1, the list holds cards with index 1 and 3.
							subCard.index = i + 1;//第几个显示（从1开始）
							subCard.groupIndex = this.groupIndex;
							subCards.add(subCard);
						}
					}
				}
			} catch (Exception e) {
				// A non-object entry stops the loop, but the sub-cards added so far stay in the
				// list.
				e.printStackTrace();
			}
		}
	}

	private CardItem parseCard(String json) {
		CardItem info = null;
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				info = new CardItem();

				info.markUrl = object.optString("markUrl");
				// The gate reads this parent's layoutMode, since the new sub-card still has
				// layoutMode 0.
				if(1 != this.layoutMode && 6 != this.layoutMode && 3 != this.layoutMode){
					info.markCode = object.optString("markCode");
				}
				info.tagIconCode = object.optString("tagIconCode");
				info.imgUrl = object.optString("imgUrl");
				info.sid = object.optString("sid");
				info.styleType = object.optString("styleType");
				info.linkType = object.optInt("linkType");
				info.linkValue = object.optString("linkValue");
				info.title = object.optString("title");
				info.subTitle = object.optString("subTitle");
				info.score = object.optString("score");
				info.contentType = object.optString("contentType");
				info.programInfo = object.optString("programInfo");
				info.subType = object.optInt("subType");
				info.recommendType = object.optInt("recommendType");
				info.recommendId = object.optString("recommendId");
				info.dataSource = object.optInt("dataSource");
				info.videoType = object.optInt("videoType");
				info.subContentType = object.optString("subContentType");
				info.restUri = object.optString("restUri");
				info.recommandInfo = object.optString("recommandInfo");
				info.packageName = object.optString("packageName");
				info.tag = object.optString("tag");
				info.liveType = object.optString("liveType");
				info.liveType2 = object.optString("liveType2");
				info.sign = object.optInt("sign");
				info.isCoverTag = object.optInt("isCoverTag");
				info.prefectureCode = object.optString("prefectureCode");
				info.isCloseBarrage = object.optInt("isCloseBarrage");
				info.dataType = TableDataHelper.getInstance().getDataType(object.optString("dataType"));
				info.titleType = object.optInt("titleType");
				info.clickUrl = object.optString("clickUrl");
				// Unlike parse, sub-cards always read gifUrl, do not read updateInfoType,
				// rightTagType, the window fields or posterImg, and never pass through
				// resetStatus.
				info.gifUrl = object.optString("gifUrl");
				info.selectSid = object.optString("selectSid");
				info.parentSid = object.optString("parentSid");
				info.singleItem = false;
				clearMedia(info);
				applyStyleOverride(info);
			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}

	//动态图片
	private void parseChildItems(JSONArray jsonArray) {
		// A null or empty array returns before the list is created, so childItems keeps its
		// earlier value.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		childItems = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object != null) {
					CardChild cardChild = new CardChild();
					cardChild.childrenViewUrl = object.optString("childrenViewUrl");
					cardChild.index = object.optInt("index");
					cardChild.animationPosition = object.optInt("animationPosition");
					childItems.add(cardChild);
				}
			}
		} catch (Exception e) {
			// A non-object entry stops the loop, and children added before it stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Inner class, so each instance belongs to an enclosing CardItem; parse never creates one.
	 */
	public class AccountInfo implements Cloneable {
		public int status;
		public String accountAvatar = "";
		public String accountName = "";
		public com.lib.card.account.model.BabyInfo babyInfo;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public void copyFrom(AccountInfo src) {
			// modified is the enclosing CardItem's flag, since this class has none; babyInfo is
			// not copied.
			modified = true;
			this.accountAvatar = src.accountAvatar;
			this.status = src.status;
			this.accountName = src.accountName;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof AccountInfo)) {
				return false;
			}
			// Equality compares toString text, which covers avatar, status, name and the baby id
			// and nickname, an absent babyInfo counting as two empty strings.
			return toString().equals(o.toString());
		}

		@Override
		public String toString() {
			return String.format("accountAvatar=%s&status=%s&accountName=%s&curBabyId=%s&curBabyNickname=%s", accountAvatar, status, accountName,
					babyInfo != null ? babyInfo.babyId : "", babyInfo != null ? babyInfo.nickname : "");
		}
	}

	public class ProgramInfo implements Cloneable {
		public int hdFlag;
		public int duration;
		public int viewDuration;
		public String episodeCount = "";
		public String viewEpisode = "";
		public String updateEpisode = "";
		public String linkData = "";
		public String sid = "";
		public String secondaryId = "";
		public String imageUrl = "";
		public String coverUrl = "";
		public String director = "";
		public String title = "";
		public String type = "";
		public String subType = "";
		public long addDateTime;
		public long databaseUpdateTime = 0;
		public long programUpdateTime;
		public boolean offLineFlag;
		public boolean playOver;
		public String tagCode = "";
		public String updateTime = "";
		public boolean updateFlag;
		public boolean isAppointment;
		public String browseEpisode = "";
		public boolean hasNewEpisode;//有新的剧集

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof ProgramInfo)) {
				return false;
			}
			// toString leaves out secondaryId, imageUrl, coverUrl and director, so programs that
			// differ only in those fields are equal.
			return toString().equals(o.toString());
		}

		public void copyFrom(ProgramInfo src) {
			// Raises the enclosing card's modified flag before copying the fields.
			modified = true;
			this.hdFlag = src.hdFlag;
			this.duration = src.duration;
			this.viewDuration = src.viewDuration;
			this.episodeCount = src.episodeCount;
			this.viewEpisode = src.viewEpisode;
			this.updateEpisode = src.updateEpisode;
			this.linkData = src.linkData;
			this.sid = src.sid;
			this.secondaryId = src.secondaryId;
			this.imageUrl = src.imageUrl;
			this.coverUrl = src.coverUrl;
			this.director = src.director;
			this.title = src.title;
			this.type = src.type;
			this.subType = src.subType;
			this.addDateTime = src.addDateTime;
			this.databaseUpdateTime = src.databaseUpdateTime;
			this.programUpdateTime = src.programUpdateTime;
			this.offLineFlag = src.offLineFlag;
			this.playOver = src.playOver;
			this.tagCode = src.tagCode;
			this.updateTime = src.updateTime;
			this.updateFlag = src.updateFlag;
			this.isAppointment = src.isAppointment;
			this.browseEpisode = src.browseEpisode;
			this.hasNewEpisode = src.hasNewEpisode;
		}

		@Override
		public String toString() {
			return String
					.format("isHD=%s&duration=%s&viewDuration=%s&episodeCount=%s&viewEpisode=%s&updateEpisode=%s&linkData=%s&sid=%s&title=%s&type=%s&subType=%s&addDateTime=%s&databaseUpdateTime=%s&programUpdateTime=%s&offLineFlag=%s&playOver=%s&tagCode=%s&updateTime=%s&updateFlag=%s&isAppointment=%s&browseEpisode=%s&hasNewEpisode=%s",
							hdFlag, duration, viewDuration, episodeCount, viewEpisode, updateEpisode, linkData, sid, title, type, subType, addDateTime,
							databaseUpdateTime, programUpdateTime, offLineFlag, playOver, tagCode, updateTime, updateFlag, isAppointment, browseEpisode,
							hasNewEpisode);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly; the nested lists then get new lists of cloned
		// entries, with sub-cards cloned recursively through this method, and program and account
		// get their own clones. Lists that CollectionUtils.isEmpty reports as empty keep the
		// original reference.
		CardItem newItem = (CardItem) super.clone();

		if (!CollectionUtils.isEmpty(this.childItems)) {
			newItem.childItems = new ArrayList();
			for (int i = 0; i < this.childItems.size(); i++) {
				CardChild cardChild = (CardChild) this.childItems.get(i).clone();
				newItem.childItems.add(cardChild);
			}
		}

		if (!CollectionUtils.isEmpty(this.subCards)) {
			newItem.subCards = new ArrayList();
			for (int i = 0; i < this.subCards.size(); i++) {
				CardItem newSubInfo = (CardItem) this.subCards.get(i).clone();
				newItem.subCards.add(newSubInfo);
			}
		}
		if (this.program != null) {
			newItem.program = ((ProgramInfo) this.program.clone());
		}
		if (this.account != null) {
			newItem.account = ((AccountInfo) this.account.clone());
		}
		return newItem;
	}

	private void applyStyleOverride(CardItem info) {
		// linkType 85 forces "accountMessagelayout"; linkType 78 with an empty or "default"
		// linkValue forces "settinglayout"; CardViewItem's red-point checks look for these names.
		// A null info or any other card keeps its styleType.
		if ((info != null) && (info.linkType == 85)) {
			info.styleType = "accountMessagelayout";
		} else if ((info != null) && (info.linkType == 78)
				&& (TextUtils.isEmpty(info.linkValue) || "default".equals(info.linkValue))) {
			info.styleType = "settinglayout";
		}
	}

	@Override
	public String toString() {
		// Only imgUrl and title appear, joined in query-string form.
		return String.format("imgUrl=%s&title=%s", new Object[] { this.imgUrl, this.title });
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void resetModified() {
		this.modified = false;
	}

}
