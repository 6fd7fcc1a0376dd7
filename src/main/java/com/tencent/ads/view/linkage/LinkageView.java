/*
 * Builds a fixed-height white horizontal strip for one app ad: icon, a middle column with the
 * title above an "ad · type · stars" row, a download button and a close image. The constructor's
 * init creates every child once; fillViewWithData then sets the texts, starts a background icon
 * load and adds star images for the rating computed by processStars. Download taps leave through a
 * strongly held InternalListener, close taps through a weakly held EventListener. clone rebuilds
 * an equal view for another Context.
 */
package com.tencent.ads.view.linkage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.ads.data.LinkageInfo;
import com.tencent.ads.utility.ImageUtils;
import com.tencent.tads.utility.ImageUtil;

import java.lang.ref.WeakReference;

/**
 * 浮层View
 */
public class LinkageView extends LinearLayout {
	
	//---- constants ----
	private static final String TAG = "LinkageView";
	/**
	 * Layout sizes named _IN_DIP go through AdCoreUtils.dpToPx; the font sizes go straight to
	 * setTextSize, whose default unit is scaled pixels.
	 */
	private static final int LINKAGEVIEW_STAR_WIDTH_IN_DIP = 13; //星星宽度，也是高度
	private static final int LINKAGEVIEW_CONTENT_FONT_SIZE_IN_DIP = 14; //"广告"、类型等描述文字大小
	private static final int LINKAGEVIEW_TITLE_FONT_SIZE_IN_DIP = 16; //标题文字大小
	private static final int LINKAGEVIEW_DOWNLOAD_BTN_WIDTH_IN_DIP = 65; //下载按钮宽度
	private static final int LINKAGEVIEW_DOWNLOAD_BTN_HEIGHT_IN_DIP = 37; //下载按钮高度
	private static final int LINKAGEVIEW_DOWNLOAD_BTN_FONT_SIZE_IN_DIP = 16; //下载按钮文字
	private static final int LINKAGEVIEW_CLOSE_BTN_LEFT_MARGING_IN_DIP = 10; //close按钮和中间内容的左边距
	private static final int LINKAGEVIEW_CLOSE_BTN_WIDTH_IN_DIP = 16; //close按钮宽度，也是高度
	private static final int LINKAGEVIEW_STAR_LEFT_MARGING_IN_DIP = 0; //星星的左边距
	private static final int LINKAGEVIEW_CONTENTTEXT_MARGING_IN_DIP = 4; //标题与描述两行文字之间的间距
	private static final int LINKAGEVIEW_HEIGHT_IN_DIP = 68; //整个浮层的高度
	private static final int LINKAGEVIEW_IMG_WIDTH_IN_DIP = 52; //图标宽度
	private static final int LINKAGEVIEW_MIDDLE_PADDING_LEFT_RIGHT_IN_DIP = 5; //最中间那个LinearLayout的左右padding
	private static final int LINKAGEVIEW_PADDING_LEFT_RIGHT_IN_DIP = 12; //整个浮层的左右padding
	private static final int LINKAGEVIEW_PADDING_BOTTOM_TOP_IN_DIP = 8; //整个浮层的上下padding
	/**
	 * Stroke width and corner radius are passed without conversion, so they are raw pixels; they
	 * style the download button's background.
	 */
	private static final int LINKAGEVIEW_CLOSE_BTN_STROKE_WIDTH = 3; //按钮的描边宽度
	private static final int LINKAGEVIEW_CLOSE_BTN_CORNER_RADIUS = 10; //按钮的圆角半径
	/**
	 * Message code IconLoadThread uses when sending the loaded Bitmap to ImageLoadHandler.
	 */
	private static final int MSG_SET_ICON = 1; //handler消息： 设置图标
	
	/**
	 * Tolerance for treating a rating's fractional part as exactly one half in processStars.
	 */
	private static final double EPSILON = 0.001;

	/**
	 * 默认浮层View下载文字
	 */
	private static final String DEFAULT_LINKAGEVIEW_DOWNLOAD_STRING = "下载";
	
	/**
	 * 默认浮层View 广告 文字
	 */
	private static final String DEFAULT_LINKAGEVIEW_ADV_STRING = "广告";
	
	/**
	 * 默认浮层View 文字 分隔符
	 */
	private static final String LINKAGEVIEW_CONTENT_SEP_STRING = " · ";
	
	//---- interface ----
	public static interface EventListener {
		/**
		 * Called on a close tap; the view keeps this listener only weakly, so the caller must hold
		 * its own reference or the callback is lost.
		 */
		public void onClose();
	}
	
	static interface InternalListener {
		public void onDownloadClick();
	}
	//---- interface ----
	
	//---- fields ----
	private Context mContext;
	
	private TextView titleTv; //标题
	private TextView typeTv; //类型
	private Button downloadBtn; //下载按钮	
	private LinearLayout starContainer; //分级星星
	/**
	 * Hidden together with typeTv when the type is empty, so no separator is left before the
	 * stars.
	 */
	private TextView dotTv2; //类型与星星之间的分隔符
	private ImageView icon; //图标
	
	/**
	 * Package-visible so CloseButtonClickListener can read it at tap time; null until
	 * setLinkageViewEventListener runs.
	 */
	WeakReference<EventListener> linkageViewEventListenerWeakReference;
	/**
	 * Package-visible for DownloadButtonClickListener; null means download taps are only logged.
	 */
	InternalListener mInternalListener;
	
	private LinkageInfo mLinkageInfo;
	//---- fields ----
	
	//---- constructor ----
	public LinkageView(Context context) {
		super(context);
		this.mContext = context;
		init();
		Boolean.FALSE.booleanValue();
	}
	//---- constructor ----
	
	//---- methods ----
	public void setLinkageViewEventListener(EventListener eventListener) {
		// A weak reference lets the listener be collected while this view still exists.
		this.linkageViewEventListenerWeakReference = 
			new WeakReference<LinkageView.EventListener>(eventListener);
	}
	
	public void setInternalListener(InternalListener internalListener) {
		this.mInternalListener = internalListener;
	}
	
	public InternalListener getInternalListener() {
		return mInternalListener;
	}
	
	private void init() {
		this.setOrientation(HORIZONTAL); //横向
		LayoutParams linearLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, AdCoreUtils.dpToPx(LINKAGEVIEW_HEIGHT_IN_DIP));
		this.setLayoutParams(linearLayoutParams); //浮层高度
		//设置内距
		int paddingRL = AdCoreUtils.dpToPx(LINKAGEVIEW_PADDING_LEFT_RIGHT_IN_DIP);
		int paddingTB = AdCoreUtils.dpToPx(LINKAGEVIEW_PADDING_BOTTOM_TOP_IN_DIP);
		// The strip is 68dp tall with 8dp top and bottom padding, leaving 52dp inside, the same as
		// the square icon's side.
		this.setPadding(paddingRL, paddingTB, paddingRL, paddingTB);
		this.setBackgroundColor(Color.WHITE); //设置为白色背景

		/**
		 * 图标
		 */
		icon = new ImageView(mContext);
		icon.setAdjustViewBounds(true);
		int iconDimen = AdCoreUtils.dpToPx(LINKAGEVIEW_IMG_WIDTH_IN_DIP);
		icon.setLayoutParams(new LayoutParams(iconDimen, iconDimen));
		this.addView(icon);
		
		/**
		 * 标题以及类型和分级
		 */
		//标题以及类型和分级的容器
		LinearLayout linearLayout0 = new LinearLayout(mContext);
		linearLayout0.setLayoutParams(new LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout0.setOrientation(1); //垂直方向
		//设置权重占比为1，自动填充
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL; //居中对齐

		// Weight 1 gives this column all width left after the icon, button and close image, so a
		// long title is cut with an ellipsis instead of pushing the buttons out.
		layoutParams.weight = 1;
		int margin = AdCoreUtils.dpToPx(LINKAGEVIEW_MIDDLE_PADDING_LEFT_RIGHT_IN_DIP);
		layoutParams.
			setMargins(//左右边距 
					margin, 
					0, 
					margin, 
					0);
		linearLayout0.setLayoutParams(layoutParams);
		
		//标题
		titleTv = new TextView(mContext);
		titleTv.setTextSize(LINKAGEVIEW_TITLE_FONT_SIZE_IN_DIP); //标题
		titleTv.setSingleLine(); //强制单行显示
		titleTv.setEllipsize(TextUtils.TruncateAt.END); //省略号在尾部
		titleTv.setTextColor(Color.argb(255, 34, 34, 34));
		linearLayout0.addView(titleTv);
		
		//类型/分级的TextView
		LinearLayout linearLayout1 = new LinearLayout(mContext); //描述容器
		linearLayout1.setLayoutParams(new LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout1.setPadding(0, AdCoreUtils.dpToPx(LINKAGEVIEW_CONTENTTEXT_MARGING_IN_DIP), 0, 0);
		
		TextView tv0 = new TextView(mContext); //"广告"
		TextView dotTv0 = new TextView(mContext); //"·"
		typeTv = new TextView(mContext); //类型
		dotTv2 = new TextView(mContext);

		tv0.setTextColor(Color.argb(255, 13, 139, 244));
		dotTv0.setTextColor(Color.argb(255,151,151,151));
		dotTv2.setTextColor(Color.argb(255,151,151,151));
		typeTv.setTextColor(Color.argb(255,151,151,151));
		tv0.setTextSize(LINKAGEVIEW_CONTENT_FONT_SIZE_IN_DIP);
		dotTv0.setTextSize(LINKAGEVIEW_CONTENT_FONT_SIZE_IN_DIP);
		dotTv2.setTextSize(LINKAGEVIEW_CONTENT_FONT_SIZE_IN_DIP);
		typeTv.setTextSize(LINKAGEVIEW_CONTENT_FONT_SIZE_IN_DIP);
		tv0.setText(DEFAULT_LINKAGEVIEW_ADV_STRING); //"广告"
		dotTv0.setText(LINKAGEVIEW_CONTENT_SEP_STRING);
		// dotTv0 and dotTv2 show the same separator; only dotTv2 is a field because
		// fillViewWithData may hide it.
		dotTv2.setText(LINKAGEVIEW_CONTENT_SEP_STRING);
		
		starContainer = new LinearLayout(mContext); //star容器，wrap_content
		LayoutParams layoutParams2 = new LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.gravity = Gravity.CENTER_VERTICAL; //居中对齐
		//左边距0，与typeTv同一条水平线
		layoutParams2.setMargins(AdCoreUtils.dpToPx(LINKAGEVIEW_STAR_LEFT_MARGING_IN_DIP), 0, 0, 0);
		starContainer.setLayoutParams(layoutParams2);

		// Row order is ad label, separator, type, separator, stars; the zero left margin puts the
		// stars right after the second separator.
		linearLayout1.addView(tv0); //"广告"
		linearLayout1.addView(dotTv0);
		linearLayout1.addView(typeTv);
		linearLayout1.addView(dotTv2);
		linearLayout1.addView(starContainer); //星星容器
		
		//描述容器添加到内容TextView的下方
		linearLayout0.addView(linearLayout1);

		/**
		 * 下载按钮
		 */
		downloadBtn = new Button(mContext);
		downloadBtn.setText(DEFAULT_LINKAGEVIEW_DOWNLOAD_STRING);
		LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				AdCoreUtils.dpToPx(LINKAGEVIEW_DOWNLOAD_BTN_WIDTH_IN_DIP), 
				AdCoreUtils.dpToPx(LINKAGEVIEW_DOWNLOAD_BTN_HEIGHT_IN_DIP));
		// In a horizontal LinearLayout only the vertical part of this gravity applies; the button
		// sits to the right because the weighted column fills the space before it.
		layoutParams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; //靠右 居中对齐
		downloadBtn.setLayoutParams(layoutParams3);
		downloadBtn.setTextSize(LINKAGEVIEW_DOWNLOAD_BTN_FONT_SIZE_IN_DIP);
		downloadBtn.setTextColor(Color.parseColor("#666666"));
		downloadBtn.setGravity(Gravity.CENTER);
		
		int strokeColor = Color.parseColor("#EBEBEB");
		int fillColor = Color.parseColor("#FFFFFF");
		
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(LINKAGEVIEW_CLOSE_BTN_CORNER_RADIUS);
		gd.setStroke(LINKAGEVIEW_CLOSE_BTN_STROKE_WIDTH, strokeColor);
		downloadBtn.setBackground(gd);
		downloadBtn.setOnClickListener(new DownloadButtonClickListener(this));
		
		/**
		 * close按钮
		 */
		ImageView closeImg = new ImageView(mContext);
		closeImg.setImageDrawable(ImageUtil.loadDrawable("images/linkage_close.png", 1.0F));
		closeImg.setAdjustViewBounds(true);
		int closeImgDimen = AdCoreUtils.dpToPx(LINKAGEVIEW_CLOSE_BTN_WIDTH_IN_DIP);
		LinearLayout.LayoutParams closeLayoutParams = 
			new LinearLayout.LayoutParams(closeImgDimen, closeImgDimen);
		closeLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; //靠右 居中对齐
		closeLayoutParams.
			setMargins(//左边距 
					AdCoreUtils.dpToPx(LINKAGEVIEW_CLOSE_BTN_LEFT_MARGING_IN_DIP), 0, 0, 0);
		closeImg.setLayoutParams(closeLayoutParams);
		// The listener reads the weak EventListener on each tap, so a listener set after init
		// still receives close taps.
		closeImg.setOnClickListener(new CloseButtonClickListener(this));
		
		//添加子组件
		this.addView(linearLayout0);
		this.addView(downloadBtn);
		this.addView(closeImg); //close按钮，添加到浮层的最后面	
		
		//监听父容器(浮层Container)点击事件
		this.setOnClickListener(new LinkageViewClickListener(this));
	}
	
	/**
	 * 根据LinkageInfo的内容填充View
	 */
	public void fillViewWithData(LinkageInfo linkageInfo) {
		if (linkageInfo == null) {
			return;
		}
		
		this.mLinkageInfo = linkageInfo;
		
		//标题
		if (titleTv != null) {
			titleTv.setText(linkageInfo.getTitle());			
		}
		
		//类型
		if (typeTv != null) {
			String type = linkageInfo.getType();
			// A null or empty type hides both the type text and the separator that follows it.
			if (TextUtils.isEmpty(type)) {
				typeTv.setVisibility(GONE);
				if (dotTv2 != null) {
					dotTv2.setVisibility(GONE);
				}
			} else {
				typeTv.setText(type);
				if (dotTv2 != null) {
					dotTv2.setVisibility(VISIBLE);
				}
			}			
		}
		
		//icon
		if (icon != null) {
			// The thread holds the info and handler weakly, loads the bitmap off the UI thread and
			// posts it back; the handler is created here, so this method must run on a thread with
			// a Looper, normally the main thread.
			IconLoadThread iconLoadThread = new IconLoadThread(linkageInfo, new ImageLoadHandler(icon));
			iconLoadThread.start();
		}
		
		//分级
		if (starContainer != null) {
			double s = linkageInfo.getStar(); //get 分级
			// For a rating of 3.5 this yields three full star images followed by one half star
			// image.
			StarResult starResult = processStars(s);
			int starCount = starResult.starCount;
			boolean hasHalfStar = starResult.hasHalfStar;

			AdLog.debug(TAG, "star count: " + starCount + ", hasHalf: " + hasHalfStar);
			
			//全星
			Drawable fullStarDrawable = ImageUtil.loadDrawable("images/linkage_star_orange.png", 1.0F);
			int starWidth = AdCoreUtils.dpToPx(LINKAGEVIEW_STAR_WIDTH_IN_DIP);
			for (int i = 0; i < starCount; i++) {
				ImageView img = new ImageView(mContext);
				img.setImageDrawable(fullStarDrawable);
				img.setAdjustViewBounds(true);
				img.setLayoutParams(new LayoutParams(starWidth, starWidth));
				starContainer.addView(img);
			}
			
			//半星
			if (hasHalfStar) {
				Drawable halfStarDrawable = ImageUtil.loadDrawable("images/linkage_star_orange_half.png", 1.0F);
				ImageView img = new ImageView(mContext);
				img.setImageDrawable(halfStarDrawable);
				img.setAdjustViewBounds(true);
				img.setLayoutParams(new LayoutParams(starWidth, starWidth));
				starContainer.addView(img);
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AdLog.debug(TAG, "onAttachedToWindow");
	}
	
	//根据分数计算全星数量，以及是否有半星
	private StarResult processStars(double d) {
		// The cast truncates toward zero: 3.7 gives 3 with fraction 0.7, and -0.5 gives 0 with
		// fraction -0.5.
		int integer = (int) d; //整数
		double fraction = d - integer; //小数
		int starCount = 5; //全星数量
		boolean hasHalfStar = false; //是否有半星
		
		//有无半星
		if (Math.abs(fraction - 0.5) < EPSILON) {
			hasHalfStar = true;
		} else if (fraction > 0.5) { //算作一颗星
			integer += 1;
		}
		
		//确定星星个数
		if (integer < 0 || (integer == 0 && !hasHalfStar)) {
			starCount = 3; //负数或0时显示3颗星
			hasHalfStar = false; //不显示半星
		} else if (integer >= 5) {
			starCount = 5; //最多显示5颗星
			hasHalfStar = false; //不显示半星
		} else {
			starCount = integer; //大于0时，正常显示星星
		}		
		return new StarResult(starCount, hasHalfStar);
	}
	//---- methods ----
	
	//---- getter and setter ----
	public LinkageInfo getLinkageInfo() {
		return mLinkageInfo;
	}
	//---- getter and setter ----
		
	//---- inner class ----
	private static class StarResult {
		/**
		 * Result of processStars: full-star count from 0 to 5, plus whether to append one half
		 * star.
		 */
		int starCount; //全星数量
		boolean hasHalfStar; //是否有半星
		
		public StarResult(int starCount, boolean hasHalfStar) {
			this.starCount = starCount;
			this.hasHalfStar = hasHalfStar;
		}
	}
	
	//图标加载线程
	private static class IconLoadThread extends Thread {

		/**
		 * Weak references let the thread give up if the info or handler was collected before it
		 * ran.
		 */
		private WeakReference<LinkageInfo> linkageInfoRef;
		private WeakReference<Handler> handlerRef;
		
		public IconLoadThread(LinkageInfo linkageInfo, Handler handler) {
			this.linkageInfoRef = new WeakReference<LinkageInfo>(linkageInfo);
			this.handlerRef = new WeakReference<Handler>(handler);
		}
		
		@Override
		public void run() {
			Handler handler = handlerRef.get();
			LinkageInfo linkageInfo = linkageInfoRef.get();
			
			if (linkageInfo == null || handler == null) {
				return;
			}
			
			String url = linkageInfo.getIconUrl();
			String path = linkageInfo.getIconPath();
			
			// fetchImage runs before loadBitmap on the same url and path; if no bitmap comes back
			// nothing is posted and the icon stays empty.
			ImageUtils.fetchImage(url, path);
			
			Bitmap bitmap = ImageUtils.loadBitmap(url, path);
			
			if (bitmap != null) {
				AdLog.debug(TAG, "Linkage icon load success!");
				Message msg = handler.obtainMessage(MSG_SET_ICON);
				msg.obj = bitmap;
				handler.sendMessage(msg);
			} else {
				AdLog.debug(TAG, "Linkage icon load error!");
			}
		}
	}
	
	/**
	 * Handles messages on the thread where fillViewWithData created it; the ImageView is held
	 * weakly, so a pending message does not keep a discarded overlay alive.
	 */
	private static class ImageLoadHandler extends Handler {
		private WeakReference<ImageView> imageView;
		
		public ImageLoadHandler(ImageView imageView) {
			this.imageView = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages with another code, or arriving after the ImageView was collected, are
			// ignored.
			if (msg.what == MSG_SET_ICON && imageView.get() != null) {
				Bitmap bitmap = (Bitmap)msg.obj;
				if (bitmap != null) {
					imageView.get().setImageBitmap(bitmap);
				}
			}
		}
	}
	//---- inner class ----

	public static LinkageView clone(Context context,LinkageView oldLinkageView){
		LinkageView linkageView=null;
		// Returns null if either argument is null; the copy shares the old view's InternalListener
		// and LinkageInfo but not its EventListener, which the caller must set again.
		if(context == null || oldLinkageView == null){
			return null;
		}
		linkageView=new LinkageView(context);
		linkageView.setInternalListener(oldLinkageView.getInternalListener());
		// If the old view was never filled, its info is null and the copy keeps its empty texts
		// and icon.
		linkageView.fillViewWithData(oldLinkageView.getLinkageInfo());
		return linkageView;
	}
}
