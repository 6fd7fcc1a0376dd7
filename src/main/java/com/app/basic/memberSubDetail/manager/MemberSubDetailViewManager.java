/*
 * Drives the detail page's views. bindView wires a header, an intro panel and a six-column focus
 * grid whose slot 0 is the header. setData fills them from a MemberSubDetailInfo and then gives
 * default focus to the first course card. Header and card events are either handled here (charge,
 * open a program) or passed through listener to the page manager (change-course dialog, reload).
 * The focused card's program index and scroll offset are saved with the parcelled data, so
 * onRevertBundle can rebuild the list and refocus the same card without a request.
 */
package com.app.basic.memberSubDetail.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.memberSubDetail.MemberSubDetailConstants;
import com.app.basic.memberSubDetail.adapter.MemberSubDetailAdapter;
import com.app.basic.memberSubDetail.bean.MemberSubDetailInfo;
import com.app.basic.memberSubDetail.bean.MemberSubDetailProgramInfo;
import com.app.basic.memberSubDetail.view.MemberSubDetailHeaderView;
import com.app.basic.memberSubDetail.view.MemberSubDetailIntroView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusGridLayoutManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.baseView.item.ItemListener;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.bilog.BiLogHelper;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.NetFocusImageView;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员课程详情页对应的视图管理类。
 * 
 */
public class MemberSubDetailViewManager extends BasePage {

	/** 会员课信息bean。 */
	private MemberSubDetailInfo detailInfo;
	
	/** 页面的视图布局对象。 */
	private View loadingView;
	/**
	 * Intro panel opened by the header's intro click; it also gets first chance at key events in
	 * dispatchKeyEvent.
	 */
	private MemberSubDetailIntroView detailController;
	private NetFocusImageView backgroundView;
	private FocusRecyclerView recyclerView;
	private FocusManagerLayout focusLayout;
	private MemberSubDetailHeaderView headerView;
	
	private final String TAG = "MemberSubDetailViewManager";

	/*
	 * 保存状态的常量。
	 */
	private final String KEY_DATA = "memory_member_sub_detail_data";
	/**
	 * Key for the absolute vertical distance of the focused card from the list top, reused as the
	 * scroll offset on restore.
	 */
	private final String KEY_OFFSET = "memory_member_sub_detail_offset";
	/**
	 * Key for focusIndex, which holds a program index, not an adapter position.
	 */
	private final String KEY_FOCUS_INDEX = "memory_member_sub_detail_focus_index";
	
	/** 列表的列数。 */
	private final int	SPAN_COUNT	= 6;
	
	/** 列表的适配器。 */
	private MemberSubDetailAdapter adapter;
	/** 当前的聚焦的Index。 */
	private int focusIndex;
	
	/*
	 * 视图层的回调接口。 
	 */
	private MemberSubDetailHeaderView.OnHeaderClickListener headerClickListener = new MemberSubDetailHeaderView.OnHeaderClickListener() {
		
		@Override
		public void onIntroClick() {
			detailController.show();
		}
		
		@Override
		public void onChargeClick(String markCode) {
			// The charge click is logged through uploadClickBi with the header's mark code, then a
			// charge is started for this course's product code with entrance "button".
			uploadClickBi(String.valueOf(58), markCode);
			MemberTypes.ChargeParams chargeParams = new MemberTypes.ChargeParams();
			chargeParams.memberCode = detailInfo.productCode;
			chargeParams.entrance = "button";
			MemberManager.getInstance().charge(chargeParams);
		}
		
		@Override
		public void onCourseClick(String courseSid) {
			// 上传BI信息
			uploadClickBi("", courseSid);
			// Switching course is offered only when the member holds rights to this course's
			// product code; otherwise a toast reports the check failure.
			if(MemberManager.getInstance().hasRight(detailInfo.productCode)) {
				listener.handleViewManager(getViewManagerId(), MemberSubDetailConstants.ACTION_SHOW_CHANGE_DIALOG, null);
			} else {
				DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
			}
		}
		
		@Override
		public void onDefaultFocus(View view) {
			// A null view means use the default: adapter layout position 1, the first course card
			// after the header, if it is laid out. If no holder is found, null is still passed to
			// setFocusedView.
			if(null == view) {
				FocusRecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(1);
				if(null != holder && holder.itemView instanceof FocusLongVideoView) {
					view = ((FocusLongVideoView) holder.itemView).focusLayout;
				}
			}
			
			Logger.getInstance().info(TAG, "onRequestFocusedView : " + view);
			focusLayout.setFocusedView(view, 0);
		}
	};
	
	/** 列表项的点击与焦点监听。 */
	private ItemListener<MemberSubDetailProgramInfo> itemListener = new ItemListener<MemberSubDetailProgramInfo>() {

		@Override
		public void onItemClickWithFlag(View view, int position, boolean param, MemberSubDetailProgramInfo item) {
			// Only focus gains update focusIndex. position is the program index the adapter bound,
			// so losing focus keeps the last focused card.
			if(param) {
				focusIndex = position;
			}
		}
		
		@Override
		public void onItemClick(View view, int position, MemberSubDetailProgramInfo item) {
			// Opening a program routes with the item's own link type, link value and content type,
			// plus the course's product code and sid from detailInfo.
			BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
			builder.setLinkType(item.linkType);
			builder.setLinkValue(item.linkValue);
			builder.setProductCode(detailInfo.productCode);
			builder.setContentType(item.contentType);
			builder.setCourseSid(detailInfo.courseSid);
			AppRouterUtil.routerTo(DeviceInfo.getAppContext(), builder.build());
		}
	};
	
	
	/** 当前页面的BI值。 */
	private final String BI_PAGE_NAME = "member_code_detail";

	/*
	 * (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#bindView(android.view.View)
	 */
	@Override
	public void bindView(View contentView) {
		super.bindView(contentView);

		focusLayout = (FocusManagerLayout) contentView.findViewById(R.id.member_sub_detail_managerlayout_view);
		// Automatic first-focus search is off; focus is placed explicitly by onDefaultFocus or the
		// restore path once data is bound.
		focusLayout.setFindFirstFocusEnable(false);
		backgroundView = (NetFocusImageView) contentView.findViewById(R.id.member_sub_detail_background_view);
		backgroundView.displayImageWithStyle("", R.drawable.learn_task_bg, R.drawable.learn_task_bg, R.drawable.learn_task_bg);
		loadingView = contentView.findViewById(R.id.member_sub_detail_loading_view);
		
		detailController = new MemberSubDetailIntroView();
		detailController.bindView(contentView);
		
		// 构造列表对应的头部
		headerView = new MemberSubDetailHeaderView(contentView.getContext());
		headerView.setOnHeaderClickListener(headerClickListener);
		
		recyclerView = (FocusRecyclerView) contentView.findViewById(R.id.member_sub_detail_recycler_view);
		recyclerView.setClipChildren(false);
		FocusGridLayoutManager layoutManager = new FocusGridLayoutManager(contentView.getContext(), SPAN_COUNT);
		layoutManager.setSpanSizeLookup(new FocusGridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int count = 1;
				// Position 0 is the header and spans all six columns; every other position is one
				// course column.
				if (position == 0) {
					count = 6;
				} else {
					count = 1;
				}
				
				return count;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setFocusable(false);
		// All four preload and preview distances use the same 320px value scaled to the screen.
		int param320px = ScaleUtil.scale(320);
		recyclerView.setPreloadTopSpace(param320px);
		recyclerView.setPreloadBottomSpace(param320px);
		recyclerView.setPreviewTopLength(param320px);
		recyclerView.setPreviewBottomLength(param320px);
		recyclerView.setScrollFocusEnabled(true);
		recyclerView.addItemDecoration(new ItemSpaceDecoration());
		
		// The adapter is created here but attached to recyclerView only in setData, so the list
		// stays empty until data arrives.
		adapter = new MemberSubDetailAdapter();
		adapter.setHeaderView(headerView);
		adapter.setItemListener(itemListener);
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#setData(java.lang.Object)
	 */
	@Override
	public <T> void setData(T data) {
		// The loading view is hidden on every call, even when data is not a MemberSubDetailInfo
		// and nothing else changes.
		loadingView.setVisibility(View.GONE);
		
		if(data instanceof MemberSubDetailInfo) {
			detailInfo = (MemberSubDetailInfo) data;
			// 上传BI信息
			uploadViewBi();
			
			headerView.setData(detailInfo);
			detailController.setData(detailInfo);
			
			// setPrograms notifies the adapter, and setAdapter runs again on each setData,
			// including the restore path.
			adapter.setPrograms(detailInfo.programs);
			recyclerView.setAdapter(adapter);
			// Posted so the list has laid out and the first card's holder exists; a focus that is
			// already set is kept.
			recyclerView.post(new Runnable() {
				
				@Override
				public void run() {
					if(null == focusLayout.getFocusedView()) {
						headerClickListener.onDefaultFocus(null);
					}
				}
			});
		}
	}
	
	/**
	 * 获取当前的{@link MemberSubDetailInfo}。
	 * 
	 * @return {@link MemberSubDetailInfo}信息。
	 * @see com.app.basic.memberSubDetail.bean.MemberSubDetailInfo
	 */
	public MemberSubDetailInfo getDetailInfo() {
		return detailInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#handleMessage(int, java.lang.Object)
	 */
	@Override
	public <T> void handleMessage(int action, T data) {
		super.handleMessage(action, data);
		Logger.getInstance().info(TAG, "handleMessage : " + action + " - " + data);
		
		// Only ACTION_COURSE_CHANGED with an EventResult is handled. Status 200 shows the success
		// toast, statuses 4501 and 4502 share the rights check-error toast, and any other status
		// shows the failure toast.
		if(MemberSubDetailConstants.ACTION_COURSE_CHANGED == action && null != data && data instanceof EventResult) {
			EventResult result = (EventResult) data;
			if (HttpURLConnection.HTTP_OK == result.status) {
				DefaultValues.showToast(R.string.member_subject_detail_changed_course_sucess_toast);
			} else if(4501 == result.status || 4502 == result.status) {
				DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
			} else {
				DefaultValues.showToast(R.string.member_subject_detail_changed_course_failed_toast);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The intro panel gets each key first; only keys it does not consume reach the base page.
		if (detailController.handleKeyEvent(event)) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#onSaveBundle(java.lang.Object)
	 */
	@Override
	public <T> void onSaveBundle(T saveInstanceState) {
		super.onSaveBundle(saveInstanceState);

		if (saveInstanceState instanceof Bundle) {
			Bundle bundle = (Bundle) saveInstanceState;
			
			// detailInfo is parcelled whole so a restore can rebuild without a request; a null
			// value here makes the restore ask for a reload.
			bundle.putParcelable(KEY_DATA, detailInfo);
			
			// Walks up from the focused view to its card. offsetRectIntoDescendantCoords on an
			// empty rect leaves top as minus the card's offset from the list top: a card 420px
			// down gives -420, saved as 420. With no focused card, 0 is saved.
			View itemView = DefaultValues.findAncestorByClass(focusLayout.getFocusedView(), FocusLongVideoView.class);
			Rect outRect = new Rect();
			if (null != itemView) {
				recyclerView.offsetRectIntoDescendantCoords(itemView, outRect);
			}
			bundle.putInt(KEY_OFFSET, Math.abs(outRect.top));
			bundle.putInt(KEY_FOCUS_INDEX, focusIndex);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#onRevertBundle(java.lang.Object)
	 */
	@Override
	public <T> void onRevertBundle(T saveInstanceState) {
		super.onRevertBundle(saveInstanceState);
		
		if (saveInstanceState instanceof Bundle) {
			Bundle bundle = (Bundle) saveInstanceState;
			
			detailInfo = (MemberSubDetailInfo) bundle.getParcelable(KEY_DATA);
			if(null == detailInfo) {
				// With no parcelled data, the page manager is asked through ACTION_RELOAD_VIEWS to
				// run initViews and fetch again.
				listener.handleViewManager(getViewManagerId(), MemberSubDetailConstants.ACTION_RELOAD_VIEWS, null);
			} else {
				setData(detailInfo);
				
				int offset = bundle.getInt(KEY_OFFSET);
				// 列表第0项是头部，课程的位置需要加1
				final int focusPosition = bundle.getInt(KEY_FOCUS_INDEX) + 1;
				
				Logger.getInstance().debug(TAG, "offset : " + offset + ", focus index : " + focusPosition);
				// Scrolls so the saved card sits offset pixels from the top, the same distance
				// onSaveBundle measured; for example, a saved index of 7 scrolls to adapter
				// position 8.
				recyclerView.scrollToPositionWithOffset(focusPosition, offset);
				// Posted so the holder exists after the scroll's layout pass; if the card is not
				// laid out, focus stays where setData put it.
				recyclerView.post(new Runnable() {
					
					@Override
					public void run() {
						FocusRecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(focusPosition);
						if(null != holder && holder.itemView instanceof FocusLongVideoView) {
							focusLayout.setFocusedView(((FocusLongVideoView) holder.itemView).focusLayout, 0);
						}
					}
				});
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePage#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the header listening for rights changes; the page manager's onStop calls this.
		headerView.unregisterRightsListener();
	}
	
	/**
	 * 上传展示页面的{@link #BI_PAGE_NAME}对应的BI。
	 */
	public void uploadViewBi() {
		// The page field is BiLogHelper's current page name, and member_code and course_sid are
		// added only once detailInfo is set.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", BiLogHelper.getInstance().getCurrentPageName());
		params.put("event", "view");
		if(null != detailInfo) {
			params.put("member_code", detailInfo.productCode);
			params.put("course_sid", detailInfo.courseSid);
		}
		BiLogHelper.getInstance().logEvent(BI_PAGE_NAME, false, params);
	}
	
	/**
	 * 上传课程点击的BI。
	 * 
	 * @param linkType 跳转的类型。
	 * @param linkValue 跳转的路径。
	 */
	private void uploadClickBi(String linkType, String linkValue) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", BiLogHelper.getInstance().getCurrentPageName());
		params.put("event", "click");
		if(null != detailInfo) {
			params.put("member_code", detailInfo.productCode);
			params.put("course_sid", detailInfo.courseSid);
		}
		// link_type and link_value are logged as given, so a course click logs an empty link type
		// and the course sid.
		params.put("link_type", linkType);
		params.put("link_value", linkValue);
		BiLogHelper.getInstance().logEvent(BI_PAGE_NAME, false, params);
	}
	
	/**
	 * Insets course cells in the grid and leaves the full-width header untouched. Each cell's left
	 * and right insets add up to the same itemWidth, so all six columns keep equal width while the
	 * outer columns get cardWidth on their outer side.
	 */
	private class ItemSpaceDecoration extends FocusRecyclerView.ItemDecoration {
	
		/** 列表两侧的边距。 */
		private final int	cardWidth = ScaleUtil.scale(132);
		
		/** 列之间的间隔。 */
		private final int gapSpace = ScaleUtil.scale(36);
		
		@Override
		public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent,
				FocusRecyclerView.State state) {
			FocusRecyclerView.LayoutParams params = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
	        int pos = params.getViewLayoutPosition();
	        // Position 0 is the header and gets no inset; every card gets a scaled 32px bottom
	        // gap.
	        if(pos != 0) {
		        outRect.bottom = ScaleUtil.scale(32);
		        // Worked at scale 1: itemWidth = (36*5 + 132*2)/6 = 74. Column 0 gets left 132 and
		        // right -58. Column 1 gets left 132 + (int)(1*(74-264)/5) = 94 and right -20.
		        // Column 5 gets left -58 and right 132.
		        float itemWidth = (gapSpace * 5 + cardWidth * 2) / 6.0f;
		        int leftMargin = (int) ((pos - 1) % SPAN_COUNT * (itemWidth - cardWidth * 2) / 5.0f) + cardWidth;
		        outRect.left = leftMargin;
		        outRect.right = (int) (itemWidth - leftMargin);
	        }
		}
	}
}
