/*
 * Base page that drives a ChannelLeftView. bindView must run first, because it stores the view and
 * installs the listeners that every other method relies on. setData sets the title and subtitle,
 * builds a header column from the subclass's head item views, hands the header to the view only if
 * it has children, and then sets the adapter. Selection events go to the subclass's
 * onItemSelectedListener, except position 0 when the list has a header row.
 */
package com.lib.baseView.channel;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.lib.baseView.channel.view.ChannelLeftView;
import com.lib.trans.page.bus.BasePage;

import java.util.List;

public abstract class ChannelLeftViewManager extends BasePage {
	protected ChannelLeftView channelView;
	/**
	 * Total height in scaled px of the header items plus the gaps between them. getHeadView sets
	 * it, and it stays 0 until then.
	 */
	protected int headHeight;

	@Override
	public void bindView(View view) {
		super.bindView(view);
		channelView = (ChannelLeftView) view;

		channelView.setOnItemClickListener(itemClickListener);
		channelView.setOnItemSelectedListener(itemSelectedListener);
	}

	public void setTitleSize(int size){
		channelView.setTitleSize(size);
	}

	@Override
	public <T> void setData(T t) {
		// getTitleAndSubTitle is called twice and must return at least two entries, or indexing
		// throws.
		channelView.setTitle(getTitleParts()[0],getTitleParts()[1]);

		ViewGroup headView = getHeadView();
		if(headView!=null){
			// A header built from a null or empty item list has no children and is not attached.
			if(headView.getChildCount()>0) channelView.requestListFocus(headView);
		}
		
		channelView.setAdapter(getAdapter());
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Clicks are received but ignored.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			//listview中的headview是单独处理的
			if (channelView.getListView().getHeaderViewsCount() > 0 && position == 0) {
			} else {
				onItemSelectedListener(parent, view, position, id);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Builds a new layout on every call and overwrites headHeight as a side effect.
	 */
	public ViewGroup getHeadView(){
		FocusLinearLayout layout = new FocusLinearLayout(channelView.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setClipChildren(false);
		layout.setClipToPadding(false);
		layout.setPadding(0, ScaleUtil.scale(10), 0, 0);
		List<? extends View> headViewList = getHeadItemViews();
		if(headViewList != null){
			int itemWidth = ScaleUtil.scale(190);
			headHeight = ScaleUtil.scale(60);
			LinearLayout.LayoutParams params;
			int count = headViewList.size();
			for (int i = 0; i < count; i++) {
				//headView item layout
				params = new LinearLayout.LayoutParams(itemWidth,headHeight);
				params.gravity = Gravity.CENTER;
				layout.addView(headViewList.get(i), params);
				//左右焦点item之间的间距
				if(i < count - 1){
					layout.addView(new View(channelView.getContext()), new LinearLayout.LayoutParams(itemWidth,ScaleUtil.scale(36)));
				}
				//head的底部间距
				if(i == count - 1){
					layout.addView(new View(channelView.getContext()), new LinearLayout.LayoutParams(itemWidth,ScaleUtil.scale(20)));
				}
			}
			// Counts items and gaps only, not the top padding or the bottom spacer. For 3 items,
			// 3*60 + 2*36 = 252 scaled px. An empty list gives 0 + (-1)*36 = -36 scaled.
			headHeight = count * headHeight + ((count - 1)*ScaleUtil.scale(36));
		}
		return layout;
	}

	private String[] getTitleParts(){
		return getTitleAndSubTitle();
	}
	
	public abstract List<? extends View> getHeadItemViews();
	public abstract String[] getTitleAndSubTitle();
	public abstract BaseAdapter getAdapter();
	public abstract void onItemSelectedListener(AdapterView<?> parent, View view, int position, long id);
}
