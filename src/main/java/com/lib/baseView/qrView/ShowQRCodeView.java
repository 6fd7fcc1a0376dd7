/*
 * Shows a QR code from a URL, a Bitmap or a Drawable, with an optional caption, inside an inflated
 * panel. Every constructor runs initViews, so the child views exist before any setter is called. A
 * URL load goes through the image view with the shared loadingListener, which later replaces the
 * loading overlay with either the image or the failure text. Bitmap and Drawable input skip
 * loading and hide the overlay at once. No setter makes the spinner visible or hides the failure
 * text, so both keep whatever state the inflated layout or an earlier call left.
 */
package com.lib.baseView.qrView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ShowQRCodeView extends AbsoluteLayout
{
    private TextView titleText;
    private AbsoluteLayout layoutLoading;
    private ProgressBar progressBar;
    private TextView failedText;
    private NetFocusImageView qrImage;
    private final String TAG = "ShowQRCodeView";
    public ShowQRCodeView(Context context)
    {
        super(context);
        initViews();
    }

    public ShowQRCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ShowQRCodeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Shared by every URL load, and only failure and completion change any view. On failure the
     * overlay stays up, but its spinner is hidden and the failure text is shown. On completion the
     * whole overlay is hidden and the image is shown.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            Log.d(TAG, "ImageLoadCallback---loadFaild");
            progressBar.setVisibility(View.INVISIBLE);
            qrImage.setVisibility(View.INVISIBLE);
            failedText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            Log.d(TAG, "ImageLoadCallback---loadSuccess");
            layoutLoading.setVisibility(View.INVISIBLE);
            qrImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {

        }
    };

    /**
     * 设置二维码数据，自动显示
     * @param url 二维码url
     */
    public void setData(String url,String textTxt) {
        // The overlay is shown before branching, so it covers both the empty-URL result and a
        // pending load.
        layoutLoading.setVisibility(View.VISIBLE);
        // isEmpty is true for both null and "", so neither starts a load and the failure text
        // appears at once.
        if (TextUtils.isEmpty(url))
        {
            Log.d(TAG, "url is empty!!!");
            progressBar.setVisibility(View.INVISIBLE);
            qrImage.setVisibility(INVISIBLE);
            failedText.setVisibility(View.VISIBLE);
        }
        else
        {
            // The outcome arrives later through loadingListener, not in this method.
            qrImage.displayImageWithListener(url,loadingListener);
        }
        // Only null leaves the caption unchanged, so an empty string clears it, unlike setDataTxt,
        // which skips empty text.
        if(!(textTxt==null))
            titleText.setText(textTxt);
    }
    /**
     * A bitmap needs no loading, so the overlay with its spinner and failure text is hidden.
     */
    public void setData(Bitmap bmp){
        // A null bitmap leaves every view as it was.
        if(bmp!=null&&qrImage!=null) {
            progressBar.setVisibility(View.INVISIBLE);
            layoutLoading.setVisibility(View.INVISIBLE);
            qrImage.setVisibility(View.VISIBLE);
            qrImage.setImageBitmap(bmp);
        }
    }
    public void setDataTxt(String textTxt){
        if(!TextUtils.isEmpty(textTxt))
            titleText.setText(textTxt);
    }
    /**
     * Takes the same URL path as setData(String, String) but leaves the caption untouched.
     */
    public void setDataUrl(String url){
        layoutLoading.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(url))
        {
            Log.d(TAG, "url is empty!!!");
            progressBar.setVisibility(View.INVISIBLE);
            qrImage.setVisibility(INVISIBLE);
            failedText.setVisibility(View.VISIBLE);
        }
        else
        {
            qrImage.displayImageWithListener(url,loadingListener);
        }
    }
    public void setDataDrawable(Drawable drawable,String textTxt){
        layoutLoading.setVisibility(View.INVISIBLE);
        qrImage.setVisibility(VISIBLE);
        // With a null drawable the image is still made visible and keeps whatever content it
        // already had.
        if(drawable!=null)
            qrImage.setImageDrawable(drawable);
        if(!(textTxt==null))
            titleText.setText(textTxt);
    }
    private void initViews() {
        // attachToRoot is true, so the inflated children are added to this layout, and the casts
        // below depend on the layout giving these ids these widget types.
        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_qrcode,this,true);
        layoutLoading = (AbsoluteLayout)findViewById(R.id.view_mobile_qrcode_layout_loadingqrcode);
        progressBar = (ProgressBar)findViewById(R.id.view_mobile_qrcode_pbloading);
        failedText = (TextView)findViewById(R.id.view_mobile_qrcode_text_loadfailed);
        qrImage = (NetFocusImageView)findViewById(R.id.view_mobile_qrcode_netimage);
        titleText = (TextView)findViewById(R.id.view_qrcode_text);
    }
}
