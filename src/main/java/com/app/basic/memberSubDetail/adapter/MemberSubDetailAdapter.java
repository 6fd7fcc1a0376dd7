package com.app.basic.memberSubDetail.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.R;
import com.app.basic.memberSubDetail.bean.MemberSubDetailProgramInfo;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.item.ItemListener;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.share.AppShareManager;
import com.lib.util.CollectionUtils;
import com.lib.util.DefaultValues;

import java.util.Collection;
import java.util.List;

/**
 * 会员课详情页的适配器。
 * 
 */
public class MemberSubDetailAdapter extends FocusRecyclerView.Adapter<FocusRecyclerView.ViewHolder> {

	/*
	 * 布局的类型。
	 */
	/** Header布局。 */
	private final int TYPE_HEADER = 1;
	/** 课程布局。 */
	private final int TYPE_ITEM = 2;
	
	/** 列表关联的数据。 */
	private List<MemberSubDetailProgramInfo> programs;
	/** 列表header的View。 */
	private View headerView;
	/** 监听的事件。 */
	private ItemListener<MemberSubDetailProgramInfo> itemListener;
	
	/**
	 * 设置视图的监听事件。
	 * 
	 * @param listener 点击和焦点事件的监听。
	 */
	public void setItemListener(ItemListener<MemberSubDetailProgramInfo> listener) {
		itemListener = listener;
	}
	
	/**
	 * 设置列表的header view，可以为空。
	 * 
	 * @param header 头部的View。
	 */
	public void setHeaderView(View header) {
		this.headerView = header;
	}
	
	/**
	 * 设置列表的关联数据。
	 * 
	 * @param programs 会员课程列表。
	 */
	public void setPrograms(List<MemberSubDetailProgramInfo> programs) {
		this.programs = programs;
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see com.telvino.lib.uisdk.widget.FocusRecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every header holder wraps the same headerView instance. Program cells are built in code,
		// not inflated.
		return TYPE_HEADER == viewType ? new HeaderViewHolder(headerView) : new ProgramViewHolder(new FocusLongVideoView(parent.getContext()));
	}
	
	/* (non-Javadoc)
	 * @see com.telvino.lib.uisdk.widget.FocusRecyclerView.Adapter#onBindViewHolder(com.telvino.lib.uisdk.widget.FocusRecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
		// When a header is set, adapter slot 0 is the header, so the program index is the adapter position minus one.
		if(holder instanceof ProgramViewHolder) {
			((ProgramViewHolder) holder).bind(headerView != null ? position - 1 : position);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.telvino.lib.uisdk.widget.FocusRecyclerView.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Position 0 is a header only when a header view is set. Otherwise it binds as a program
		// cell at index 0.
		return (position == 0 && headerView != null) ? TYPE_HEADER : TYPE_ITEM;
	}
	
	/* (non-Javadoc)
	 * @see com.telvino.lib.uisdk.widget.FocusRecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		// The count reserves slot 0 for the header when one is set, so an empty or null program list
		// then still yields 1.
		return CollectionUtils.size((Collection) programs) + (headerView != null ? 1 : 0);
	}
	
	/**
	 * 根据{@code position}获取当前位置的关联的程序信息。
	 * 
	 * @param position 当前列表的position。
	 * @return 返回当前position对应的会员课程信息，可以为空。
	 * @see com.app.basic.memberSubDetail.bean.MemberSubDetailProgramInfo
	 */
	public MemberSubDetailProgramInfo getProgram(int position) {
		// A position outside the list gives null, so callers must handle a missing program.
		return CollectionUtils.getItem(programs, position);
	}
	
	/**
	 * 课程列表header部分的Holder。
	 * 
	 *
	 */
	private class HeaderViewHolder extends FocusRecyclerView.ViewHolder {
		
		/**
		 * 构建课程列表header部分的Holder。
		 * 
		 * @param itemView header部分的View布局。
		 */
		public HeaderViewHolder(View itemView) {
            super(itemView);
        }
		
	}
	
	/**
	 * 课程列表的程序部分Holder。
	 * 
	 *
	 */
	private class ProgramViewHolder extends FocusRecyclerView.ViewHolder {
		
		/** 当前课程所在列表的位置。 */
		private int position;
		
		/**
		 * 构造一个课程列表的程序部分的Holder。
		 * 
		 * @param itemView {@link View}对象，不能为空。
		 */
		public ProgramViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemListener != null) {
						// Here position is the program index set in bind(), not the adapter
						// position.
						itemListener.onItemClick(v, position, getProgram(position));
					}
				}
			});
			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(itemListener != null) {
						// The focus flag is passed through, so the listener can tell focus gained
						// from focus lost.
						itemListener.onItemClickWithFlag(v, position, hasFocus, getProgram(position));
					}
				}
			});
		}
		
		/**
		 * 绑定关联的会员信息对象和位置的对象。
		 * 
		 * @param pos 当前列表的位置。
		 */
		public void bind(int pos) {
			// The index is stored before the view is filled, so the click and focus listeners
			// report this cell's current program.
			position = pos;
			if(itemView instanceof FocusLongVideoView) {
				FocusLongVideoView videoView = (FocusLongVideoView) itemView;
				MemberSubDetailProgramInfo programInfo = getProgram(pos);
				Drawable defaultDrawable = VodTemplateHelper.createDefaultBackground();
				// The same default background serves as the loading, failure and empty
				// placeholder.
				videoView.poster.displayImageWithPlaceholders(programInfo.verticalIcon, DefaultValues.CORNER_RADIUS, defaultDrawable, defaultDrawable, defaultDrawable);
				videoView.vipImage.displayImage(AppShareManager.getInstance().getConfigValue(programInfo.markCode));
				videoView.cornerImage.displayImage(AppShareManager.getInstance().getConfigValue(programInfo.tagIconCode));
				videoView.titleText.setText(programInfo.title);
				// Key interception is turned on only for the last program, so the grid does not
				// move focus past its final cell.
				videoView.setKeyInterceptEnabled(pos == CollectionUtils.size((Collection) programs) - 1);
				// With 6 columns, indexes 0 to 5 form the first row. Moving up from that row goes
				// to the intro view in the header. Other rows clear the override and use normal
				// focus search.
				if(pos < 6) {
					videoView.focusLayout.setNextFocusUpId(R.id.member_sub_detail_header_intro_view);
				} else {
					videoView.focusLayout.setNextFocusUpId(View.NO_ID);
				}
			}
		}
		
	}

}
