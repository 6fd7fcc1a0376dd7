/*
 * A single row of poster items in a FocusListView, set up like the horizontal row but with
 * text-margin spacing and a non-focusable list. Besides routing clicks through SubjectHelper, it
 * registers the shared RankInfoManager selection listener and hands its items to that manager, so
 * selecting an item fills the shared info text. Its setListFocusedIndex only selects, and focus is
 * moved by the caller afterwards.
 */
package com.app.sub.rank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.ListContainerView;
import com.app.sub.content.LayoutDimens;
import com.app.sub.content.SubjectHelper;
import com.app.sub.rank.adapter.MultilineAdapter;
import com.app.sub.rank.manager.RankInfoManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants.Group;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.plugin.res.ResManager;

/**
 *
 * 多行内容垂直滚动view
 */
public class MultilineVerticalView extends FocusRelativeLayout implements ListContainerView {
	private FocusTextView titleView;
	private MultilineAdapter adapter;
	private int itemCount = 0;
	private Context context;
	private FocusListView listView;
	private ProgramInfo subjectData; // 保存专题数据
	private Group rankGroup; // 保存行对象数据
	/**
	 * Receives the group's style type from the content view through the index argument.
	 */
	private int groupIndex;

	public MultilineVerticalView(Context context) {
		super(context);
		initView(context);
	}

	public MultilineVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MultilineVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// 水平布局
	private void setupListView() {
		this.setFocusable(false);
		// Neither the row nor the list is focusable; focus is meant to land on the item views.
		listView.setFocusable(false);

		listView.setClipChildren(false);

		listView.setItemsCanFocus(true);
		listView.setIgnoreEdge(true);
		listView.setDisableParentFocusSearch(true);
		listView.setOrientation(0);
		listView.setOverScrollMode(1); 
		listView.setScrollMode(1);
		
		listView.setDividerWidth(LayoutDimens.TEXT_MARGIN);
		listView.setOffsetPreViewLength(true, LayoutDimens.POSTER_HEIGHT);
		listView.setIgnoreEdgeRightLength(LayoutDimens.TITLE_HEIGHT);
		listView.setIgnoreEdgeLeftLength(LayoutDimens.POSTER_HEIGHT);

		listView.setOnScrollListener(new FocusScrollListener(true, true, null));
		listView.setOnItemClickListener(itemClickListener);

		//添加焦点监听
		listView.setOnItemSelectedListener(RankInfoManager.getInstance().getItemSelectedListener());
	}

	// 设置数据
	public void setVerticalPosterListData(ProgramInfo programInfo, Group group, int index, MultilineAdapter.ItemFocusListener callback){
		// An empty group leaves the adapter unset and does not replace the manager's items.
		if (null != group && null != group.items && group.items.size() > 0) {
			this.groupIndex = index;
			this.subjectData = programInfo; // 设置专题数据
			this.rankGroup = group; // 设置分组数据
			itemCount = rankGroup.items.size();
			adapter = new MultilineAdapter(rankGroup.items, index, callback);
			listView.setAdapter(adapter);

			// 记录设置的数据
			RankInfoManager.getInstance().setItems(this.rankGroup.items);

		}
	}

	public void setTitle(boolean show, String title) {
		if (show) {
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title.trim());
			}

			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.INVISIBLE);
		}
	}

	private void initView(Context context) {
		this.context = context;
		ResManager.getInstance().inflate(R.layout.subject_multiline_vertical_view, this, true);
		listView = (FocusListView) findViewById(R.id.subject_multiline_vertical_scroll_view);
		titleView = (FocusTextView) findViewById(R.id.subject_multiline_vertical_title);
		titleView.setMaxWidth(ScaleUtil.scale(1750));
		setupListView();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Object object = adapter.getItem(position);
			if (null !=object) {
				RouterInfo subjectItem = (RouterInfo) object;
			}

			// 依据专题数据、分组条目、点击条目与位置索引跳转
            SubjectHelper.routeToSubjectItem(context, subjectData, rankGroup.items, (RouterInfo) adapter.getItem(position), position, groupIndex);
		}

	};


	@Override
	public int getListFocusIndex() {
		return listView.getSelectedItemPosition();
	}

	@Override
	public FocusListView getListView() {
		return listView;
	}

	@Override
	public View getListSelectedView() {
		return listView.getSelectedView();
	}

	@Override
	public void setListFocusedIndex(int position, int itemOffset) {
		// This only selects; unlike the horizontal row, focus is not moved here, and the manager's
		// posted focus step does it.
		listView.setSelectionFromLeft(position, itemOffset);
	}
}
