/*
 * Lists the albums of the actor named by the current PageManager page's title. onCreate inflates
 * and scales the layout, wires the scroll view's page listener, shows the name and starts an
 * asynchronous ContentManager fetch through ActorLoadCallback. Key events other than ACTION_UP go
 * to the scroll view before normal dispatch, and Back also leaves the page. updatePageNum renders
 * an "index/total" label with the index coloured, capping both numbers at "999+".
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadarix.baseView.ActorAlbumScrollView;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;

public class ActorAlbumActivity extends BaseActivity {

	View rootView;
	DataCallback pageListener = new ActorAlbumListener(this);
	ActorAlbumScrollView scrollView;
	private TextView titleView;
	
	private Handler handler = new ActorAlbumHandler(this);
	
	private void updatePageNum(int index,int totalCount){
		String indexStr = String.format("%d", index);
		String countStr = String.format("%d", totalCount);
		
		// Each number is capped on its own: index 1200 with total 5 renders as "999+/5页", with
		// "999+" in the highlight colour.
		if(index > 999){
			indexStr = "999+";
		}
		if(totalCount > 999){
			countStr = "999+";
		}
		String pageStr = String.format("<font color='#dbb634'>%s</font>/%s页", indexStr,countStr);
		
		TextView pageNumView = (TextView)rootView.findViewById(R.id.actor_album_relevance_pageNum);
		pageNumView.setText(Html.fromHtml(pageStr));
	}

	private void loadActorAlbums(final String actorName) {
		ContentManager manager = ContentManager.getInstance(getApplicationContext());
		// The manager is initialised with the application context before the fetch is requested.
		manager.init(getApplicationContext());
		manager.fetchActorAlbums(actorName, new ActorLoadCallback(this, manager, actorName));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// ACTION_UP events skip all handling and return true, so they are consumed without
		// reaching the scroll view or super.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// PageManager is told to leave this page before the default Back handling runs.
				PageManager.getInstance().exitCurrent(this);
				result = super.dispatchKeyEvent(event);
			}else{
				// The scroll view's return value is ignored, so super still dispatches every
				// non-Back key.
				if (scrollView != null) scrollView.dispatchKeyEvent(event);
				result = super.dispatchKeyEvent(event);
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenAdapter adapter = ScreenAdapter.getInstance(getApplicationContext());
		rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_actor_ablum, null);
		adapter.adapt(rootView, true);
	    setContentView(rootView);

		contentView = rootView.findViewById(R.id.actor_album_activity_layout);
		titleView = (TextView)rootView.findViewById(R.id.actor_album_actor_title);
		scrollView = (ActorAlbumScrollView)rootView.findViewById(R.id.actor_album_page_content);
		scrollView.setScrollPageListener(new ActorScrollListener(this));

		String actorName = PageManager.getInstance().getCurrentPage().title;
		titleView.setText(actorName);
		loadActorAlbums(actorName);
		scrollView.setHanlder(handler);
	}
}
