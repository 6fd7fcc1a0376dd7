/*
 * Fragment that shows an EpisodeNormalView, wires a PosterActionListener built from this fragment
 * into it, and passes keys, data, focus and position calls through. Data given before onCreateView
 * is held in pendingData and pendingIndex and applied once the view exists.
 */
package com.quadarix.baseView.detailsPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadarix.b.DetailData;

public class EpisodeNormalDetailFragment extends Fragment {

	/**
	 * 分集页
	 */
	private EpisodeNormalView detailView;
	
	PosterPageListener listener;

	private void bindListener(){
		detailView.setListener(new PosterActionListener(this));
	}
	
	public EpisodeNormalDetailFragment(){
		
	}
	
	/**
	 * Like setFocusEnabled and setCurrentPosition, this needs onCreateView to have run; only
	 * dispatchKey checks for a missing view.
	 */
	public void setCurrentIndex(int index){
		detailView.setCurrentIndex(index);
	}
	
	public void dispatchKey(KeyEvent event) {
		if (detailView != null){
			detailView.setDispatchKeyEvent(event);
		}
	}

	private DetailData pendingData;
	private Integer pendingIndex;
	
	public void setData(DetailData data,Integer lastVisitChase){
		if (detailView==null){
			pendingData = data;
			pendingIndex = lastVisitChase;
		}else{
			detailView.setData(data,lastVisitChase);
		}
	}
	
	public void setListener(PosterPageListener listener){
		this.listener = listener;
	}

	public void setFocusEnabled(boolean enable){
		detailView.setFocusManage(enable);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		detailView = new EpisodeNormalView(getActivity());
		bindListener();
		// A null data set before the view existed is not replayed.
		if(pendingData!=null){
			setData(pendingData,pendingIndex);
			pendingData=null;
			pendingIndex=null;
		}
		return detailView;
	}

	public void setCurrentPosition(int position) {
		detailView.setCurrentPosition(position);
	}
}
