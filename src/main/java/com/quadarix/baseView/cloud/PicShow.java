/*
 * Shows one poster at a time in a two-image carousel driven by D-pad keys. setPicList copies the
 * poster list and starts loading the chosen entry. dispatchKeyEvent then moves a running position
 * up or down and swaps which of the two ImageViews is in front (showFirst). It also slides both
 * views with animations and asks CloudBinder to load the next poster URL into loadCallback.
 * Centre/Enter and Back are reported to the PicShowListener, and once the list is non-empty every
 * event still goes on to the RelativeLayout's default dispatch.
 */
package com.quadarix.baseView.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.b.ChosenHolder;
import com.quadarix.b.ChosenListener;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class PicShow extends RelativeLayout {

	ImageView poster1View;//first poster to show
	ImageView poster2View;//second poster to show
	ImageView upArrow;//up arrow
	ImageView downArrow;//down arrow
	private TextView videoNameText;//poster name
	private TextView posterNumText;//the number of poster

	private ChosenHolder delayer;
	/**
	 * Copy of the list passed to setPicList; each entry is cast to com.baidu.a.d and its field a
	 * is used as the poster URL. While it is empty, keys are not handled.
	 */
	private ArrayList picInfos = new ArrayList<>();
	/**
	 * Running counter moved by the Up/Down keys; the shown entry is taken as position modulo the
	 * list size. setPicList starts it at size * 1000000 + index so that many Up presses keep it
	 * non-negative.
	 */
	private int position = 0;
	private int currentIndex = 0;//[0-len)
	/**
	 * Placeholder decoded once per view and put into a poster ImageView before each load, so the
	 * previous image is not shown while the new one is requested.
	 */
	private Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paul_poster_show_defalut);
	/**
	 * True while poster1View is the front poster; each Up/Down press flips it, so the two views
	 * take turns as the incoming one.
	 */
	public boolean showFirst = true;//show poster1
	private final int baseOffset = 000000;
	
	Handler handler  = new PicShowHandler(this);
	com.baidu.a.i requestHandle;
	private LoadCallback loadCallback = new LoadCallbackImpl(this);
	/**
	 * Handed to the delayer after each Up or Down move.
	 */
	private ChosenListener delayedCallback = new PageChangeListener(this);
	private PicShowListener picShowListener;
	protected Context context;

	public PicShow(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PicShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PicShow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the layout into this view, lets ScreenAdapter adapt it, then looks up the two
	 * posters, both arrows and both labels; every constructor runs it, so these fields are set
	 * before any other method is called.
	 */
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.pic_show_layout, this,
				true);
		ScreenAdapter.get(getContext()).adapt(view);
				

		picInfos.clear();
		poster1View = (ImageView) view.findViewById(R.id.poster1_iv);//first poster to show
		poster2View = (ImageView) view.findViewById(R.id.poster2_iv);//second poster to show
		upArrow = (ImageView) view.findViewById(R.id.up);//up arrow
		downArrow = (ImageView) view.findViewById(R.id.down);//down arrow
		posterNumText = (TextView) view.findViewById(R.id.poster_num_tv);//the number of poster
		videoNameText = (TextView) view.findViewById(R.id.video_name_tv);//poster name
		
		delayer = new ChosenHolder();
	}

	/**
	 * Also hides the counter, the name and both arrows; the arrows become visible again on the
	 * next Up or Down press.
	 */
	private void resetViews() {//reset position, currentIndex and the poster views
		position = 0;
		currentIndex = 0;
		poster1View.setImageBitmap(defaultBitmap);
		poster2View.setImageBitmap(defaultBitmap);
		posterNumText.setVisibility(INVISIBLE);
		videoNameText.setVisibility(INVISIBLE);
		upArrow.setVisibility(INVISIBLE);
		downArrow.setVisibility(INVISIBLE);
		if(picInfos!=null){
			picInfos.clear();
		}
	}
	public void setPicList(ArrayList picList,int index){//set picList,show the index
		resetViews();
		// A null or empty list, or an index not below its size, leaves the views reset and shows
		// the SystemUtil fallback image in poster1View instead, so key handling stays off.
		if(picList==null || picList.size()<=0 || picList.size()<=index){
			SystemUtil.prepare();
			SystemUtil.applyImage(context, poster1View, false);
			return;
		}
		this.picInfos.addAll(picList);
		com.baidu.a.d picInfo = (com.baidu.a.d) picList.get(index);
		String url = picInfo.a;
		CloudBinder cb = CloudBinder.getInstance(context);
		cb.loadPoster(url, loadCallback);
		poster2View.setImageBitmap(defaultBitmap);
		videoNameText.setText("");
		posterNumText.setText("1/" + picList.size());
		// Example: 5 posters and index 2 give 5000002; one Down press makes it 5000003, and
		// 5000003 % 5 = 3, while Up from index 0 gives 4999999 % 5 = 4, wrapping to the last
		// poster.
		position = picList.size() * 1000000 + index;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//key event
		if (picInfos == null || picInfos.size() == 0) {
			return false;
		}	
		boolean rt = false;
		// The four slide animations are loaded fresh for each event; Up uses the down-moving pair,
		// Down the up-moving pair.
		Animation aboveDownMove = AnimationUtils.loadAnimation(context, R.anim.paul_above_poster_down_move);
		Animation belowUpMove = AnimationUtils.loadAnimation(context, R.anim.paul_below_poster_up_move);
		Animation thisDownMove = AnimationUtils.loadAnimation(context, R.anim.paul_this_poster_down_move);
		Animation thisUpMove = AnimationUtils.loadAnimation(context, R.anim.paul_this_poster_up_move);
		
		int kc = event.getKeyCode();
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (kc) {
			case KeyEvent.KEYCODE_DPAD_UP:
				downArrow.setVisibility(VISIBLE);
				upArrow.setVisibility(VISIBLE);
				
				position--;
				if (picInfos.isEmpty()) {
					return false;
				} else {
					currentIndex = position % picInfos.size();
				}
				// The front view slides out downward while the other view is reset to the
				// placeholder, gets the new poster request and slides in from above; then the
				// roles swap.
				if (showFirst) {//show first poster
					poster1View.clearAnimation();
					thisDownMove.setFillAfter(true);
					poster1View.startAnimation(thisDownMove);

					poster2View.clearAnimation();
					poster2View.setImageBitmap(defaultBitmap);
					com.baidu.a.d picInfo = (com.baidu.a.d) picInfos.get(currentIndex);
					String url = picInfo.a;
					CloudBinder cb = CloudBinder.getInstance(context);
					cb.loadPoster(url, loadCallback);
					aboveDownMove.setFillAfter(true);
					poster2View.startAnimation(aboveDownMove);
					showFirst = !showFirst;
				} else {
					poster2View.clearAnimation();
					thisDownMove.setFillAfter(true);
					poster2View.startAnimation(thisDownMove);

					poster1View.clearAnimation();
					poster1View.setImageBitmap(defaultBitmap);
					poster1View.setBackgroundResource(R.drawable.paul_poster_show_defalut);
					com.baidu.a.d picInfo = (com.baidu.a.d) picInfos.get(currentIndex);
					String url = picInfo.a;
					CloudBinder cb = CloudBinder.getInstance(context);
					cb.loadPoster(url, loadCallback);
					aboveDownMove.setFillAfter(true);
					poster1View.startAnimation(aboveDownMove);
					showFirst = !showFirst;
				}
				// Counter text is rebuilt from the new index, the name is cleared, and the delayer
				// is given delayedCallback with 1000.
				posterNumText.setText((currentIndex + 1) + "/" + picInfos.size());
				videoNameText.setText("");
				delayer.schedule(1000, delayedCallback);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				downArrow.setVisibility(VISIBLE);
				upArrow.setVisibility(VISIBLE);
				
				// Mirror of the Up case: the front view slides up and out and the other comes in
				// from below.
				position++;
				currentIndex = position % picInfos.size();
				if (showFirst) {
					poster1View.clearAnimation();
					thisUpMove.setFillAfter(true);
					poster1View.startAnimation(thisUpMove);

					poster2View.setImageBitmap(defaultBitmap);
					com.baidu.a.d picInfo = (com.baidu.a.d) picInfos.get(currentIndex);
					String url = picInfo.a;
					CloudBinder cb = CloudBinder.getInstance(context);
					cb.loadPoster(url, loadCallback);
					poster2View.clearAnimation();					
					belowUpMove.setFillAfter(true);
					poster2View.startAnimation(belowUpMove);
					showFirst = !showFirst;
				} else {
					poster2View.clearAnimation();
					thisUpMove.setFillAfter(true);
					poster2View.startAnimation(thisUpMove);

					poster1View.setImageBitmap(defaultBitmap);
					com.baidu.a.d picInfo = (com.baidu.a.d) picInfos.get(currentIndex);
					String url = picInfo.a;
					CloudBinder cb = CloudBinder.getInstance(context);
					cb.loadPoster(url, loadCallback);
					poster1View.clearAnimation();
					belowUpMove.setFillAfter(true);
					poster1View.startAnimation(belowUpMove);
					showFirst = !showFirst;
				}
				posterNumText.setText((currentIndex + 1) + "/" + picInfos.size());
				videoNameText.setText("");
				delayer.schedule(1000, delayedCallback);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (picShowListener!=null) {
					if (picInfos!=null) {
						// Recomputes the index from position before reporting the list and that
						// index to the listener.
						currentIndex = position % picInfos.size();
					}					
					picShowListener.onPosterClick(picInfos,currentIndex);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (picShowListener!=null) {
					picShowListener.onBack();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Handled keys are not consumed here; the superclass still sees them and decides the
		// return value.
		rt = super.dispatchKeyEvent(event);
		return rt;
	}

	/**
	 * Requests one poster through the same callback without touching the list, position or
	 * counter; null shows the SystemUtil fallback in poster1View.
	 */
	public void setPicByInfo(com.baidu.a.d pictureInfo) {//set poster by poster info
		if (pictureInfo != null) {
			String posterUrl = pictureInfo.a;
			CloudBinder cb = CloudBinder.getInstance(context);
			cb.loadPoster(posterUrl, loadCallback);
		} else {
			SystemUtil.prepare();
			SystemUtil.applyImage(context, poster1View, false);
			return;
		}

	}
	public void setPicShowListener(PicShowListener lisenter) {
		this.picShowListener = lisenter;
	}
}
