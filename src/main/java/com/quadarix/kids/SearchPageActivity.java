/*
 * Runs a search screen with a key pad, otherSearchingList, a result frame and an empty-result
 * page. The default type from PageManager's current params seeds otherSearchingList and the result
 * frame. focusView records which view takes keys: up, down, OK and back go to it first, while left
 * and right move focus between the key pad and whichever right-hand panel is visible. Search
 * results arrive through handler, whose messages hide the loading bar and render ContentManager's
 * current SearchResult.
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadarix.data.PlayParams;
import com.quadarix.data.SearchResult;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.searchPage.SearchEmptyPage;
import com.quadarix.baseView.searchPage.SearchPageKeyPadView;
import com.quadarix.baseView.searchPage.SearchPageOtherSearchingList;
import com.quadarix.baseView.searchPage.SearchResultFrame;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;

public class SearchPageActivity extends BaseActivity {
	
    SearchPageKeyPadView keyPad;
    SearchResultFrame resultFrame;
    private TextView otherSearchingText;
    private ProgressBar loadingBar;
	private int pageNo = 1;
	private int pageSize = 1;
	String keyWord = "";
	SearchEmptyPage emptyPage;
	View focusView;
	SearchPageOtherSearchingList otherSearchingList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    View rootView = LayoutInflater.from(this).inflate(R.layout.search_page_layout, null);
	    ScreenAdapter.getInstance(getApplicationContext()).adaptView(rootView, true);
	    setContentView(rootView);
	    
	    contentView = rootView.findViewById(R.id.search_page_activity_layout);
		otherSearchingList = (SearchPageOtherSearchingList)findViewById(R.id.search_other_searching_frame);
	   
	    // A missing PlayParams gives an empty default type.
	    PlayParams  pp = PageManager.getInstance().getCurrentParams();
	    String search = pp!=null?pp.type:"";
	    otherSearchingList.search(search);
	    otherSearchingList.setEchoCodeListener(new SearchEchoCodeListener(this));

	    resultFrame = (SearchResultFrame)findViewById(R.id.search_result_frame);
	    resultFrame.setActivityContext(this);
	    resultFrame.setDefaultType(search);
	    otherSearchingText = (TextView)findViewById(R.id.search_page_other_searching);
	    keyPad = (SearchPageKeyPadView)findViewById(R.id.search_page_keyboard_frame);
	    keyPad.setEchoListener(new SearchKeyPadEchoListener(this));
	    emptyPage = (SearchEmptyPage)findViewById(R.id.search_page_empty_id);
	    emptyPage.setActivityContext(this);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.list_loading);
	    
	    // The key pad holds focus when the screen opens.
	    focusView = keyPad;
	}
	
	/**
	 * Any message, whatever its what, hides loading and re-renders the results. The no-argument
	 * constructor binds the handler to the looper of the thread that constructs the activity.
	 */
	public Handler handler = 
		new Handler()
			{
				 @Override
				 public void handleMessage(Message msg)
				 {
					  setLoadingVisible(false);
					  performSearch();
				 }
			};
	
	 /**
	  * Nothing happens while keyWord is empty. An empty result shows emptyPage with the keyword
	  * and hides the other panels. Otherwise resultFrame is shown, and focus moves to it from
	  * otherSearchingList if it was there, because that list is being hidden.
	  */
	 final void performSearch(){
		 if (TextUtils.isEmpty(keyWord))
		 {
		     return;
		 }
		 ContentManager s = ContentManager.getInstance(getApplicationContext());
		 SearchResult searchResult = s.getSearchResult();
		 if(searchResult.empty){
		     Log.e("search","search empty!!!");
		     emptyPage.setVisibility(View.VISIBLE);
		     emptyPage.setKeyWord(keyWord);
		     resultFrame.setVisibility(View.GONE);
		     otherSearchingList.setVisibility(View.GONE);
		 }else{
		     resultFrame.setVisibility(View.VISIBLE);
		     if(focusView==otherSearchingList){
		         resultFrame.setFocus(true);
		         focusView=resultFrame;
		     }
		     otherSearchingList.setVisibility(View.GONE);
		     emptyPage.setVisibility(View.GONE);
		     resultFrame.setSearchData(searchResult,keyWord);
		 }
	 }
	 
	@Override
	public boolean onKeyLeft(KeyEvent event) {
		boolean result = true;
		// focusView gets LEFT first. Only if it does not consume the key does focus return to
		// keyPad from a right-hand panel; an unconsumed LEFT on keyPad returns false.
		if(focusView==null||!focusView.dispatchKeyEvent(event)){

			if(focusView==otherSearchingList||focusView==resultFrame||focusView == emptyPage){
				focusView = keyPad;
				resultFrame.setFocus(false);
				otherSearchingList.setFocus(false);
				this.emptyPage.setFocus(false);
				keyPad.setFocus(true);	

			}else result=false;
			
		}
		return result;
	}

	@Override
	public boolean onKeyRight(KeyEvent event) {
		boolean result = true;
		// From the key pad, RIGHT goes to the first visible panel in this order:
		// otherSearchingList (only if it has items), resultFrame, then emptyPage (only if it has
		// results). If the visible panel is empty, focus stays put and true is still returned.
		if(focusView==null||!focusView.dispatchKeyEvent(event)){
			if(focusView==keyPad){

				if(otherSearchingList.getVisibility()==View.VISIBLE){
					boolean hasItems = otherSearchingList.hasItems();
					if(hasItems){
						focusView = otherSearchingList;
						otherSearchingList.setFocus(true);	
						keyPad.setFocus(false);
					}
				}else if(resultFrame.getVisibility()==View.VISIBLE){
					focusView = resultFrame;
					resultFrame.setFocus(true);
					keyPad.setFocus(false);
				}else if(this.emptyPage.getVisibility() == View.VISIBLE){
					boolean hasResult = this.emptyPage.hasResults();
					if(hasResult){
						focusView = this.emptyPage;
						emptyPage.setFocus(true);
						keyPad.setFocus(false);	
					}
				}else result=false;
			}else result=false;
		}
		return result;
	}

	@Override
	public boolean onKeyUpDirection(KeyEvent event) {
		boolean result = focusView!=null&&focusView.dispatchKeyEvent(event);
		return result;
	}

	@Override
	public boolean onKeyDownDirection(KeyEvent event){
		boolean result = focusView!=null&&focusView.dispatchKeyEvent(event);
		return result;
	}

	@Override
	public boolean onKeyOk(KeyEvent event){
		boolean result = focusView!=null&&focusView.dispatchKeyEvent(event);
		return result;
	}
	
	@Override
	public boolean onKeyBack(KeyEvent event){
		// focusView gets first chance at back, and an unconsumed key on keyPad is offered to it a
		// second time. After that the page is finished, so the method always returns true.
		if(focusView!=null){
			if(focusView.dispatchKeyEvent(event)){
				return true;
			}
		}
		if(focusView == keyPad){
			if(keyPad.dispatchKeyEvent(event)){
				return true;
			}
		}
		PageManager.getInstance().finishPage(this);
		return true;
	}
     
     private void setLoadingVisible(boolean show){
			if(show){
				loadingBar.setVisibility(View.VISIBLE);
			}else{
				loadingBar.setVisibility(View.INVISIBLE);
			}
	 }	 
}
