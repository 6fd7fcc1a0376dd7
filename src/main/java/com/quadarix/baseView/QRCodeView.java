/*
 * QR code panel. A progress bar shows until setData supplies the bitmap, and setIsDialogeMode
 * shows a background image and colours the prompt area for dialog use.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.baseCtrl.LoadListener;
import com.quadarix.kids.R;

public class QRCodeView extends RelativeLayout {
	private LoadListener loadListener = new QRCodeLoadListener(this);
	
	private ImageView background;
	
	private RelativeLayout promptLayout;
	private ImageLoadView qrImage;
	ProgressBar loading;
	
	public QRCodeView(Context context) {
		super(context);
		initViews();
	}
	
	public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater li = LayoutInflater.from(getContext());
		li.inflate(R.layout.view_weibo_qrcode, this);
		
		qrImage = (ImageLoadView)findViewById(R.id.QRCode);
		loading = (ProgressBar)findViewById(R.id.loading);
		background = (ImageView) findViewById(R.id.qrcode_bg);
		promptLayout = (RelativeLayout)findViewById(R.id.prompt_dialog_al);
	}
	
	public void setData(Bitmap image) {
		qrImage.setImageBitmap(image);
		// GONE frees the progress bar's space once the image is set.
		loading.setVisibility(View.GONE);
	}
	
	public void setIsDialogeMode(boolean isDialoge) {
		if (isDialoge) {
			background.setVisibility(View.VISIBLE);
			// Non-dialog mode only hides the background; the prompt layout keeps any colour set by
			// an earlier dialog call.
			promptLayout.setBackgroundColor(getResources().getColor(R.color.color_settingbg_shadow));
		} else {
			background.setVisibility(View.GONE);
		}
	}
}
