/*
 * Shows video search results as a full-screen grid of twelve tiles in two rows of six, paged
 * through a server query and driven by remote keys and voice commands. show() turns intent extras
 * into query parameters, then either parses a result string carried in the intent or asks
 * ServerHelper for it; the listener works out the page count and posts setContents, which fills
 * the tiles. setContents also rebuilds the name list that onQuery reports and the name-to-tile map
 * that onExecute uses. init() must run before show(), because show() touches the tile list and the
 * parameter map, and onNewIntent keeps that order. Paging from keys or commands changes mPageIndex
 * and calls refreshView, which reuses the parameters from show().
 */
package com.iflytek.xiri.custom.ondemand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.scene.ISceneListener;
import com.iflytek.xiri.scene.Scene;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.ServerHelper;
import com.iflytek.xiri.utility.ServerHelper.ServerListener;
import com.iflytek.xiri.utility.XiriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends Activity implements ISceneListener {
	private Context mContext = VideoSearchActivity.this;
	ViewFlipper ondemand_RelativeLayout;
	/**
	 * The twelve tiles in screen order, top row first; index i is the tile for the i-th result on
	 * the page.
	 */
	Vector mOndemandItems;
	private TextView tiptext, nowsort;
	private TextView typetext;
	private String category;
	private LinearLayout upLayout;
	private LinearLayout downLayout;
	private LinearLayout view;
	private OndemandItem ondemandItem1, ondemandItem2, ondemandItem3, ondemandItem4,
			ondemandItem5, ondemandItem6, ondemandItem7, ondemandItem8,
			ondemandItem9, ondemandItem10, ondemandItem11, ondemandItem12;
	/**
	 * Query parameters sent to ServerHelper; show() fills it, and refreshView changes only
	 * "startindex", so filters survive paging.
	 */
	private HashMap map;
	private ArrayList personList ;
	private ArrayList teamList ;
	/**屏幕宽高像素值*/
	private int mScreenWidth = 0 ; 
	private int mScreenHeight = 0 ;

	/**
	 * Number of pages, rounded up from totalCount; onExecute and onKeyDown use mPageCount - 1 as
	 * the last valid mPageIndex.
	 */
	protected int mPageCount; 
	// 页面数据记录数
	protected int maxIndex;
	
	
	/**
	 * Total number of results the server reports across all pages, not just the current page.
	 */
	protected int totalCount;

	/**
	 * Maps a video name to the tile button that shows it, so a spoken name can focus and click
	 * that tile.
	 */
	HashMap mHashMap;
	TextView noitem,nowpage,totalcount;
	int mPageIndex ;
	/**
	 * Opens the command description that onQuery completes: it ends inside the "_fuzzy_words"
	 * object, so onQuery appends the "video" array and two closing braces.
	 */
	private String mCommandTxts = "{\"_scene\":\"com.iflytek.xiri.video:VideoSearchActivity\","
			+ "\"_commands\": {"
			+ "\"key0\": [\"退出\",\"返回\",\"关闭\"],"
			+ "\"key1\": [\"最后一页\"], \"key2\":[\"$P(_PAGE)\"],\"key3\":[\"$P(_SELECT)\"],\"key4\":[\"$W(video)\"]},"
					
			+ "\"_fuzzy_words\":{";
	/**
	 * Quoted video names of the current page, separated by commas, ready to drop into a JSON
	 * array.
	 */
	String mVideoTxts = "";
	/**
	 * Receives the search result, either from the server or from show() passing a JSON string from
	 * the intent straight to onOK.
	 */
	private ServerListener serverhelp = new ServerListener() {

		@Override
		public void onOK(String result) {
			try {
				// Expects a "videoList" array and a "totalCount" value; a missing key throws
				// JSONException and falls into the empty-state branch below.
				JSONObject json = new JSONObject(result);
				mVideoList = json.getJSONArray("videoList");
				totalCount = Integer.parseInt(json.getString("totalCount")) ; 
				maxIndex= mVideoList.length();
				MyLog.logE(TAG, "totalCount ="+totalCount+"  maxIndex="+maxIndex );
				// Zero total or an empty page both clear the grid and show the no-result message
				// with blank page counters.
				if(totalCount==0||maxIndex==0){
					ondemand_RelativeLayout.removeAllViews();
					noitem.setText("无相关节目");
					noitem.setVisibility(View.VISIBLE);
					totalcount.setText("");
					nowpage.setText("");
				}else{
					noitem.setVisibility(View.INVISIBLE);
					// Rounds up: 25 results give 25 / 12 = 2 plus one partial page, so 3 pages,
					// while 24 results give exactly 2.
					if(totalCount%PAGE_SIZE==0){
						mPageCount	=  totalCount/PAGE_SIZE; 
					}
					else{
						mPageCount	=  totalCount/PAGE_SIZE +1; 	
					}
					totalcount.setText("/"+mPageCount);
					nowpage.setText("" + (mPageIndex + 1));
					// Removing before posting leaves at most one pending fill, so quick page
					// changes do not queue several fills.
					mHandler.removeCallbacks(setContents);
					mHandler.postDelayed(setContents, 0);		
				}
			} catch (JSONException e) {
				// Malformed JSON gets the same empty state as a zero-result reply.
				ondemand_RelativeLayout.removeAllViews();
				noitem.setText("无相关节目");
				noitem.setVisibility(View.VISIBLE);
				totalcount.setText("");
				nowpage.setText("");
			}

		}

		// A failed request clears the grid and shows the message asking the user to check the
		// network connection.
		@Override
		public void onError() {
			nowpage.setText("");
			totalcount.setText("");
			ondemand_RelativeLayout.removeAllViews();
			noitem.setText("检查网络连接");
			noitem.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBitmapOK(Bitmap bitmap) {

		}

	};
	protected JSONArray mVideoList;
	/**
	 * Fills the tiles from mVideoList on the Handler's thread and rebuilds the voice-command data
	 * for the page.
	 */
	Runnable setContents = new Runnable() {
		@Override
		public void run() {
			// Caps the page at twelve results even if the server returns more; maxIndex then means
			// filled tiles on this page.
			maxIndex = Math.min(PAGE_SIZE, maxIndex);
			mVideoTxts="";
			for (int i = 0; i < maxIndex; i++) {
				try {
					((OndemandItem) mOndemandItems.get(i)).setContent((JSONObject) mVideoList.get(i));
					String vtext = ((JSONObject) mVideoList.get(i)).optString("name", "");
					// JSONObject.quote escapes quotes and backslashes in names so the list stays
					// valid when onQuery embeds it.
					mVideoTxts += JSONObject.quote(vtext) + ",";
					// Reads and writes the same index counted from the end, so each name maps to
					// its own tile; with duplicate names the lowest tile is written last and wins.
					mHashMap.put(((JSONObject) mVideoList.get(maxIndex -i-1)).optString("name", ""), ((OndemandItem) mOndemandItems.get(maxIndex -1- i)).getButton());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Drops the trailing comma left by the loop; an empty page keeps the empty string, and
			// onQuery then leaves out the video list.
			if(mVideoTxts.length() > 0 ){
	        	mVideoTxts = mVideoTxts.substring(0, mVideoTxts.length()-1);
	        	
	        }
			MyLog.logD(TAG, "mVideoTxts>>"+mVideoTxts);
			// Makes every tile visible first, so tiles hidden by a shorter previous page come
			// back.
			for (int i = 0; i < PAGE_SIZE; i++) {
				((OndemandItem) mOndemandItems.get(i)).setVisibility(View.VISIBLE);
				((OndemandItem) mOndemandItems.get(i)).setFocusable(true);
			}

			// Hides unfilled tiles and takes them out of focus; for example, 25 results on the
			// third page give maxIndex 1 and hide tiles 2 to 12.
			if ((maxIndex != PAGE_SIZE)) {
				for (int i = maxIndex; i < PAGE_SIZE; i++) {
					((OndemandItem) mOndemandItems.get(i)).setVisibility(View.INVISIBLE);
					((OndemandItem) mOndemandItems.get(i)).setFocusable(false);
				}
			}
			
			
			// init() adds a new grid at index 0 on each new intent; removing index 2 drops the
			// oldest, so the flipper keeps at most two grids.
			if(ondemand_RelativeLayout.getChildCount() > 2){
				ondemand_RelativeLayout.removeViewAt(2);
			}
		}
	};
	private long startTime = 0;
    /**
     * Minimum gap in milliseconds between page turns from keys; presses inside the gap are
     * consumed without paging.
     */
    private static final long REFRESH_TIME_STEP = 200 ;
	private Feedback mReply;
	
	private Scene mScene;
	/**
	 * Builds a fresh grid and fresh lookup collections; it runs on every intent, so earlier tiles
	 * and name mappings are replaced, not reused.
	 */
	private void init() {
		mReply = new Feedback(mContext);
		tiptext.setVisibility(View.INVISIBLE);
		typetext.setVisibility(View.GONE);
		map = new HashMap();
		personList = new ArrayList();
		mHashMap = new HashMap();

		view = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(params);

		upLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams upparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		upparams.gravity = Gravity.CENTER_HORIZONTAL;

		// Each tile is 15% of the screen width by 43% of its height, with a 0.4% width gap on the
		// left.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams((int) (mScreenWidth * 0.15f),
				(int) (mScreenHeight * 0.43f));
		layParams.leftMargin = (int) (mScreenWidth * 0.004f);

		ondemandItem1 = new OndemandItem(mContext);
		ondemandItem2 = new OndemandItem(mContext);
		ondemandItem3 = new OndemandItem(mContext);
		ondemandItem4 = new OndemandItem(mContext);
		ondemandItem5 = new OndemandItem(mContext);
		ondemandItem6 = new OndemandItem(mContext);

		upLayout.addView(ondemandItem1, layParams);
		upLayout.addView(ondemandItem2, layParams);
		upLayout.addView(ondemandItem3, layParams);
		upLayout.addView(ondemandItem4, layParams);
		upLayout.addView(ondemandItem5, layParams);
		upLayout.addView(ondemandItem6, layParams);
		view.addView(upLayout, upparams);

		downLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams downparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		upparams.gravity = Gravity.CENTER_HORIZONTAL;
		upparams.topMargin = (int) (mScreenHeight * 0.014f);
		ondemandItem7 = new OndemandItem(mContext);
		ondemandItem8 = new OndemandItem(mContext);
		ondemandItem9 = new OndemandItem(mContext);
		ondemandItem10 = new OndemandItem(mContext);
		ondemandItem11 = new OndemandItem(mContext);
		ondemandItem12 = new OndemandItem(mContext);

		downLayout.addView(ondemandItem7, layParams);
		downLayout.addView(ondemandItem8, layParams);
		downLayout.addView(ondemandItem9, layParams);
		downLayout.addView(ondemandItem10, layParams);
		downLayout.addView(ondemandItem11, layParams);
		downLayout.addView(ondemandItem12, layParams);
		view.addView(downLayout, downparams);

		// The order added here fixes the index used by setContents, by onExecute's row and column
		// math and by the key handlers.
		mOndemandItems = new Vector();
		mOndemandItems.add(ondemandItem1);
		mOndemandItems.add(ondemandItem2);
		mOndemandItems.add(ondemandItem3);
		mOndemandItems.add(ondemandItem4);
		mOndemandItems.add(ondemandItem5);
		mOndemandItems.add(ondemandItem6);
		mOndemandItems.add(ondemandItem7);
		mOndemandItems.add(ondemandItem8);
		mOndemandItems.add(ondemandItem9);
		mOndemandItems.add(ondemandItem10);
		mOndemandItems.add(ondemandItem11);
		mOndemandItems.add(ondemandItem12);

		// Inserting at 0 and then showing child 0 makes the grid just built the one on screen.
		ondemand_RelativeLayout.addView(view,0);
		nowpage.setText("" + (mPageIndex + 1));
		
		ondemand_RelativeLayout.setDisplayedChild(0);

	}
	/**
	 * Results per page; refreshView and show also use a literal 12, so all three must change
	 * together.
	 */
	int PAGE_SIZE = 12;

	/**
	 * Blanks all tiles, then requests the given zero-based page with the parameters stored by
	 * show().
	 */
	private void refreshView(int pageindex) {
		for (int i = 0; i < 12; i++) {
			((OndemandItem) mOndemandItems.get(i)).setContent(null);
		}
		// The server index is 1-based: page index 1 starts at 1 * 12 + 1 = 13.
		map.put("startindex", "" + (pageindex * 12 + 1));
		ServerHelper.getOndemandList(this, map,personList,teamList, serverhelp);

	}

	String TAG = "OndemandSearchListView";
	protected Handler mHandler = new Handler();

	
	/**
	 * Builds the whole screen in code: a header row with the search label and page counter, the
	 * grid flipper, and a centered no-result message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mScreenWidth = Constants.getScreenWidth(this);
		mScreenHeight = Constants.getScreenHeight(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout ondemand_listView = new RelativeLayout(mContext);
		ondemand_listView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		Bitmap bitmap = XiriUtil.getImageFromAssetsFile(mContext, "search_bg.png");		
		ondemand_listView.setBackgroundDrawable(new BitmapDrawable(bitmap));

		RelativeLayout topLayout = new RelativeLayout(mContext);
		LayoutParams topparams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		topparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topparams.topMargin = (int) (0.02f*mScreenHeight);
		topparams.leftMargin = (int) (0.05*mScreenWidth);
		topparams.rightMargin = (int) (0.05*mScreenWidth);
		
		topLayout.setGravity(Gravity.BOTTOM);
		     
		nowsort = new TextView(mContext);
		LayoutParams nowsortparms = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nowsort.setTextColor(Color.WHITE);
		nowsort.setTextSize(XiriUtil.sp2px(mContext, 28));
		
		nowsortparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topLayout.addView(nowsort, nowsortparms);
		
		typetext = new TextView(mContext);
		LayoutParams typetextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		typetext.setTextColor(Color.WHITE);
		typetext.setTextSize(XiriUtil.sp2px(mContext, 22));
		typetextParams.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		typetextParams.addRule(RelativeLayout.RIGHT_OF, nowsort.getId());
		topLayout.addView(typetext, typetextParams);
		
		TextView textfen =  new TextView(mContext);

		LayoutParams textfenParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textfen.setTextColor(Color.WHITE);
		textfen.setTextSize(XiriUtil.sp2px(mContext, 22));
		
		textfenParams.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		textfenParams.addRule(RelativeLayout.RIGHT_OF, typetext.getId());
		topLayout.addView(textfen, textfenParams);
		
		TextView textfen1 =  new TextView(mContext);

		LayoutParams textfenParams1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textfen1.setTextColor(Color.WHITE);
		textfen1.setTextSize(XiriUtil.sp2px(mContext, 22));
		
		textfenParams1.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		textfenParams1.addRule(RelativeLayout.RIGHT_OF, textfen.getId());
		topLayout.addView(textfen1, textfenParams1);
		
		TextView textfen2 =  new TextView(mContext);

		LayoutParams textfenParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textfen2.setTextColor(Color.WHITE);
		textfen2.setTextSize(XiriUtil.sp2px(mContext, 22));

		textfenParams2.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		textfenParams2.addRule(RelativeLayout.RIGHT_OF, textfen1.getId());
		topLayout.addView(textfen2, textfenParams2);

		nowpage =  new TextView(mContext);
		LayoutParams nowpageParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nowpageParams.leftMargin =XiriUtil.dp2px(mContext, 20);
		nowpageParams.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		nowpageParams.addRule(RelativeLayout.RIGHT_OF, textfen2.getId());
		nowpage.setTextColor(Color.parseColor("#038fc9"));
		nowpage.setTextSize(XiriUtil.sp2px(mContext, 22));
		topLayout.addView(nowpage, nowpageParams);
		
		totalcount =  new TextView(mContext);
		LayoutParams totalcountParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		totalcount.setTextColor(Color.WHITE);
		totalcount.setTextSize(XiriUtil.sp2px(mContext, 22));

		totalcountParams.addRule(RelativeLayout.ALIGN_BOTTOM, nowsort.getId());
		totalcountParams.addRule(RelativeLayout.RIGHT_OF, nowpage.getId());
		topLayout.addView(totalcount, totalcountParams);		
		
		
		tiptext = new TextView(mContext);
		LayoutParams tiptextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tiptext.setTextColor(Color.parseColor("#535365"));
		tiptext.setTextSize(XiriUtil.sp2px(mContext, 22));
		tiptext.setText("按菜单键有更多功能");

		
		tiptextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tiptextParams.addRule(RelativeLayout.ALIGN_BOTTOM, nowpage.getId());
		topLayout.addView(tiptext, tiptextParams);
		
		

		ondemand_listView.addView(topLayout, topparams);
		
		// Holds the result grids; init() inserts each new grid here.
		ondemand_RelativeLayout = new ViewFlipper(mContext);
		LayoutParams gridViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gridViewParams.topMargin = (int)(mScreenHeight*0.118);
		gridViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ondemand_listView.addView(ondemand_RelativeLayout, gridViewParams);
		
		// Shared by the empty and error states; onOK hides it again when results arrive.
		noitem =  new TextView(mContext);
		LayoutParams noitemParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noitem.setTextColor(Color.WHITE);
		noitem.setTextSize(XiriUtil.sp2px(mContext, 40));
		noitem.setText("无相关节目");
		noitem.setVisibility(View.INVISIBLE);
		
		noitemParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
		ondemand_listView.addView(noitem, noitemParams);
		
	
		setContentView(ondemand_listView);
		
		// The scene is created before onNewIntent so it exists before onStart initialises it.
		mScene = new Scene(this);
		
		// Runs the first search through the same path as later intents, so init() and show() are
		// not duplicated here.
		onNewIntent(getIntent());
	}

	/**
	 * Acts on a voice command only if it names this scene; key0 to key4 match the command keys
	 * listed in the description from onQuery.
	 */
	@Override
	public void onExecute(Intent intent) {
		MyLog.logD("GLOBAL", "VideoSearchActivity onExecute " + Uri.decode(intent.toURI()));
		if(intent.hasExtra("_scene") && intent.getStringExtra("_scene").equals("com.iflytek.xiri.video:VideoSearchActivity")
				&& intent.hasExtra("_command")){
			String command = intent.getStringExtra("_command");
			if("key0".equals(command)){//退出
				mReply.feedback("返回", 2);
				finish();
			}else if("key1".equals(command)){//最后一页
				
				// The page is already last; the feedback calls pass 2 on paths that act and 4 on
				// paths that refuse.
				if(mPageIndex == mPageCount-1){
					mReply.feedback("已是最后一页", 4);
				}else{
					mReply.feedback("最后一页", 2);
					mPageIndex = mPageCount- 1;
					refreshView(mPageIndex);
				}
			}else if("key2".equals(command)){
				String action =  intent.getStringExtra("_action"); 
				if(action.equals("NEXT")){
					if (mPageIndex < mPageCount-1){
						mReply.feedback("下一页", 2);
						mPageIndex++;
		                refreshView(mPageIndex);
					}else {					
						mReply.feedback("已是最后一页!", 4);
					}
				}else if(action.equals("PREV")){
					if (mPageIndex > 0){
						mReply.feedback("上一页", 2);
						mPageIndex--;
		                refreshView(mPageIndex);
					}else {					
						mReply.feedback("已是第一页", 4);
					}
				}else if(action.equals("INDEX")){
					// "index" is a 1-based page number; valid values run from 1 to mPageCount, and
					// the current page is refused as a repeat.
					int index = intent.getExtras().getInt("index");
					if(index>mPageCount||index<=0){
						mReply.feedback("没有第"+index+"页!", 4);
						return;
					}
					if((index-1) == mPageIndex){
						mReply.feedback("已是第"+index+"页", 4);
						return;
					}
					mReply.feedback("第"+index+"页", 2);
					mPageIndex = index-1;
	                refreshView(mPageIndex);
				}
			}else if("key3".equals(command)){
				int row = intent.getExtras().getInt("row");
				int col = intent.getExtras().getInt("index");
				
				if(row>0){
					// Row and column are 1-based over six columns: row 2, column 3 gives (2 - 1) *
					// 6 + 2 = 8, the ninth tile.
					int pos = (row-1)*6+(col-1) ;
					// Rejects tiles past the filled count as well as a missing column or one beyond six, so a
					// short page cannot select a hidden tile.
					if(col < 1 || pos >= maxIndex || col > 6 || pos >=mOndemandItems.size()){
						mReply.feedback("没有第"+row+"行第"+col+"个节目!", 4);
						return ;
					}
					View lastfocuse = (View) mOndemandItems.get(pos);
					if(lastfocuse== null || !lastfocuse.isShown()){
						mReply.feedback("没有第"+row+"行第"+col+"个节目!", 4);
						return ;
					}
					mReply.feedback("第"+row+"行第"+col+"个", 2);
					lastfocuse.requestFocus();
					
					lastfocuse.performClick();
				
					
				}else{
					// With no row, "index" counts tiles across the whole page, so 7 selects the
					// first tile of the bottom row.
					int pos = col-1;
					if(pos < 0 || pos >= maxIndex || pos >= mOndemandItems.size()){
						mReply.feedback("没有第"+col+"个节目!", 4);
						return ;
					}
					View lastfocuse = (View) mOndemandItems.get(pos);
					if(lastfocuse== null|| !lastfocuse.isShown()){
						mReply.feedback("没有第"+col+"个节目!", 4);
						return ;
					}
					mReply.feedback("第"+col+"个", 2);
					lastfocuse.requestFocus();
					lastfocuse.performClick();
				}
			}else if("key4".equals(command)){
				// Exact name lookup; a name missing from mHashMap gets only the spoken feedback,
				// with nothing focused or clicked.
				String text = intent.getStringExtra("video");
				mReply.feedback(text, 2);
				View video = (View) mHashMap.get(text);
				if(video != null){
					video.requestFocus();
					video.performClick();
				}
			}
		}
	}
	/**
	 * Back and Escape close the screen; arrow keys at the grid edges and the channel and page keys
	 * turn pages, and each page turn is throttled by startTime.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
				.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			// Moving right from the end of the top row jumps to the first tile of the bottom row,
			// but only if that tile has a result.
			if (getCurrentFocus() != null
					&& ((Activity) mContext).getCurrentFocus().equals(
							ondemandItem6.getButton())) {
				if(maxIndex >= 7)
					ondemandItem7.getButton().requestFocus();
    			return true;
			}
			if (getCurrentFocus() != null
					&& ((Activity) mContext).getCurrentFocus().equals(
							ondemandItem12.getButton())) {
				// Right from the last tile turns to the next page and moves focus to the first
				// tile; on the last page the key is still consumed.
				if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
					startTime = System.currentTimeMillis() ;
		            int nMax = mPageCount - 1;
		            if (mPageIndex < nMax){
		            	((OndemandItem)mOndemandItems.get(0)).getButton().requestFocus();
		                mPageIndex++;
		                refreshView(mPageIndex);
		            }
		        }
    			return true;
			}
			// On a short page, right from the last filled tile is consumed so focus cannot move
			// onto hidden tiles.
			if (getCurrentFocus() != null&& maxIndex > 0 && maxIndex -1 < mOndemandItems.size()
					&& ((Activity) mContext).getCurrentFocus().equals(
							((OndemandItem) mOndemandItems.get(maxIndex -1)).getButton()) && maxIndex < 12 ){
				return true;
			}
		}
		
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (getCurrentFocus() != null
					&& ((Activity) mContext).getCurrentFocus().equals(
							ondemandItem7.getButton())) {
				ondemandItem6.getButton().requestFocus();
   			 return true;
			}
			if (getCurrentFocus() != null
					&& ((Activity) mContext).getCurrentFocus().equals(
							ondemandItem1.getButton())) {
				// Left from the first tile goes to the previous page and focuses the last tile,
				// mirroring the right-edge case.
				if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
					startTime = System.currentTimeMillis() ;
		            if (mPageIndex > 0&&mOndemandItems.size()>11){
		                ((OndemandItem)mOndemandItems.get(11)).getButton().requestFocus();
		                mPageIndex--;
		                refreshView(mPageIndex);
		            }
		        }
    			return true;
			}
		}
		// Channel and page keys turn pages without moving focus and are always consumed, even at
		// the first or last page.
		if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
				|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
				startTime = System.currentTimeMillis() ;
	            int nMax = mPageCount-1;
	            if (mPageIndex < nMax){
	                mPageIndex++;
	                refreshView(mPageIndex);
	            } 
	        }
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP
				|| keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
				startTime = System.currentTimeMillis() ;
	            if (mPageIndex > 0){
	                mPageIndex--;
	                refreshView(mPageIndex);
	            } 
	        }
			return true;
		}
		// Three parent steps up from the focused view reaching downLayout means focus is on the
		// bottom row, so Down turns to the next page.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {
			if(getCurrentFocus()!= null
					&&((Activity) mContext).getCurrentFocus().getParent()
							.getParent().getParent().equals(downLayout)){
				if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
					startTime = System.currentTimeMillis() ;
		            int nMax = mPageCount-1;
		            if (mPageIndex < nMax){
		                mPageIndex++;
		                refreshView(mPageIndex);
		            } 
		        }
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP ) {
			if(getCurrentFocus()!= null
					&&((Activity) mContext).getCurrentFocus().getParent()
						.getParent().getParent().equals(upLayout)){
				if(System.currentTimeMillis() - startTime > REFRESH_TIME_STEP){
					startTime = System.currentTimeMillis() ;
		            if (mPageIndex > 0){
		                mPageIndex--;
		                refreshView(mPageIndex);
		            } 
		        }
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each new intent rebuilds the grid and restarts the search from page one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		init();
		show(intent);
	}

	/**
	 * Describes the voice commands this screen accepts; when the page has names, they are added as
	 * fuzzy words under "video" so they can be spoken.
	 */
	@Override
	public String onQuery() {
		String text = "";
		if(mVideoTxts.length() > 0 ){
			// Adds the video array, then closes the "_fuzzy_words" object left open by
			// mCommandTxts and the root object.
			text = mCommandTxts+"\"video\":["+mVideoTxts+"]";
			text += "}}";
        }else{
        	// With no names on the page, a complete description without fuzzy words is returned.
        	text ="{\"_scene\":\"com.iflytek.xiri.video:VideoSearchActivity\","
    			+ "\"_commands\": {"
    			+ "\"key0\": [\"退出\",\"返回\",\"关闭\"],"
    			+ "\"key1\": [\"最后一页\"], \"key2\":[\"$P(_PAGE)\"],\"key3\":[\"$P(_SELECT)\"],\"key4\":[\"$W(video)\"]}}";
        }
		MyLog.logD("GLOBAL", "VideoSearchActivity onQuery  commandText>>" + text);
		return text;
	}

	/**
	 * Pairs with release() in onStop, so scene setup and teardown follow the started lifecycle.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mScene.init(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mScene.release();
	}
	
	
	/**
	 * Resets to page one, rebuilds the query from intent extras, and either parses the inline
	 * "json" extra or requests the first page.
	 */
	public void show(Intent intent) {
		MyLog.logD(TAG, "show intent=" + Uri.decode(intent.toURI()));
		map.clear();
		mPageIndex = 0 ;
		
		
		((OndemandItem) mOndemandItems.get(0)).getButton().requestFocus();
		// A missing category becomes an empty string and is still sent.
		category =  intent.getStringExtra("category") != null ? intent
				.getStringExtra("category"):"";
        nowsort.setText("搜索“" + intent.getStringExtra("info") + "”结果");
        String area =  intent.getStringExtra("area");
		String modifier =  intent.getStringExtra("modifier");
		String popularity =  intent.getStringExtra("popularity");
		String name =  intent.getStringExtra("name");
		String startyear =  intent.getStringExtra("startyear");
		String endyear =  intent.getStringExtra("endyear");
		String season =  intent.getStringExtra("season");
		String json =  intent.getStringExtra("json");
		// Replaces the lists with the intent's extras, which may be null; refreshView passes the
		// same lists on every later page.
		personList = intent.getStringArrayListExtra("personlist");	
		teamList = intent.getStringArrayListExtra("teamlist");	

		// "count" fixes the page size at twelve; blank or missing optional extras are left out of
		// the map.
		map.put("category", category);
		map.put("count", "" + PAGE_SIZE);
		map.put("startindex", "" + (mPageIndex * 12 + 1));
		if (area != null && !area.equals("")) {
			map.put("area", area);
		}
		if (modifier != null && !modifier.equals("")) {
			map.put("modifier", modifier);
		}
		if (category != null && !category.equals("")) {
			map.put("category", category);
		}
		if (name != null && !name.equals("")) {
			map.put("name", name);
		}
		if(popularity != null &&!popularity.equals("")  ){
			// The "popularity" extra is sent under the key "sort".
			map.put("sort", popularity);
		}
		if(startyear != null &&!startyear.equals("") ){
			map.put("startyear", startyear);
		}
		if(endyear != null &&!endyear.equals("")  ){
			map.put("endyear", endyear);
		}
		if(season != null &&!season.equals("")  ){
			map.put("season", season);
		}

		noitem.setVisibility(View.INVISIBLE);
		// A non-empty "json" extra is parsed as if it were the server reply, with no network
		// request.
		if (!TextUtils.isEmpty(json)&&!"".equals(json)) {
			MyLog.logD(TAG, "ServerHelper.getOndemandList ");
			serverhelp.onOK(json);
		} else {
			MyLog.logD(TAG, "ServerHelper.getOndemandList ");
			ServerHelper.getOndemandList(this, map,
					personList,teamList, serverhelp);
		}
	}
	
}
