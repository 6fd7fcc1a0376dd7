/*
 * Fragment that builds a HideHistoryListener view, gives it a VarietyActionListener made from this
 * fragment, adapts it with ScreenAdapter and forwards keys and data to it. Data set before
 * onCreateView is buffered and replayed there.
 */
package com.quadarix.baseView.detailsPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadarix.b.DetailData;
import com.quadarix.helper.ScreenAdapter;

public class VarietyNormalDetailFragment extends Fragment {

	/**
	 * 综艺详情页
	 */
	private HideHistoryListener detailView;

	VarietyPageListener listener;

	private void bindListener(){
		detailView.setListener(new VarietyActionListener(this));
	}
	
	public VarietyNormalDetailFragment(){
		
	}
	
	/**
	 * Needs onCreateView to have run, since detailView is used without a null check.
	 */
	public void dispatchKey(KeyEvent event) {
		detailView.setDispatchKeyEvent(event);
	}

	private DetailData pendingData;
	/**
	 * Boxed from the int passed to setData and unboxed again on replay, which only happens when
	 * pendingData is non-null.
	 */
	private Integer pendingIndex;
	
	public void setData(DetailData data, int lastVisitChase){
		if (detailView==null){
			pendingData = data;
			pendingIndex = lastVisitChase;
		}else{	
			detailView.setData(data,lastVisitChase);
		}
	}
	
	public void setListener(VarietyPageListener listener){
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		detailView = new HideHistoryListener(getActivity());
		bindListener();
		// Adapts the view before any pending data is applied.
		ScreenAdapter.get(getActivity()).adapt(detailView, true);
		if(pendingData!=null){
			setData(pendingData,pendingIndex);
			pendingData= null;
			pendingIndex = null;
		}
		return detailView;
	}
}
