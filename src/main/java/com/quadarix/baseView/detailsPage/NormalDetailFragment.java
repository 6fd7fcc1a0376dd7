/*
 * Fragment that creates a NormalDetailView and forwards setData to it; data set before
 * onCreateView is kept and applied when the view is built.
 */
package com.quadarix.baseView.detailsPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadarix.b.DetailData;

public class NormalDetailFragment extends Fragment{



	/**
	 * 详情页
	 */
	private NormalDetailView detailView;
	
	
	public  NormalDetailFragment(){
		
	}
	
	private DetailData pendingData;
	
	/**
	 * -1 marks that no index is pending; it is reset to -1 after the replay.
	 */
	private int pendingIndex = -1;
	public void setData(DetailData data,int lastVisitChase){
		if (detailView==null){
			pendingData = data;
			pendingIndex = lastVisitChase;
		}else{
			detailView.setData(data,lastVisitChase);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		detailView = new NormalDetailView(getActivity());
		if(pendingData!=null){
			setData(pendingData,pendingIndex);
			pendingData=null;
			pendingIndex=-1;
		}
		return detailView;
	}
	
}
