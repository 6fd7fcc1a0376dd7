/*
 * Shows a placeholder image and then plays an animated GIF, fetched from a path through
 * GifFileLoader and animated by a GifDrawer. The path, the loading flag and the last download are
 * shared by the setters, the attach and detach callbacks and the load listener. startLoad runs
 * after each setter and on every attach, and detaching stops the animation so the next attach can
 * restart it. Frames are wrapped by drawableFactory, with rounded corners when a radius is set.
 */
package com.lib.baseView.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.service.Logger;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileLoadListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

public class GifImageView extends FocusImageView {
    private static final String TAG = "GifImageView";
    private String gifPath;
    private GifDrawer drawer;
    /**
     * Set by startLoad and cleared by release or detach; it blocks a second load and decides
     * whether fetched bytes are played.
     */
    private boolean loading;
    
    /**
     * Holds the last download for the current path; release clears its bytes but keeps the
     * reference.
     */
    private DownloadRequest loadedFile;
    private int cornerRadius;
    
    private GifDrawer.BitmapDrawableFactory drawableFactory = new GifDrawer.BitmapDrawableFactory() {
        @Override
        public Drawable createDrawable(Bitmap bitmap) {
            // cornerRadius is read at each call, so a radius passed to a later setter applies to
            // frames made afterwards; 0 or less gives an unrounded BitmapDrawable.
            return cornerRadius > 0
                    ? new CornerAdapterBitmapDisplayer.CornerAdapterDrawable(bitmap, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0)
                    : new BitmapDrawable(bitmap);
        }
    }; 
    
    
    public GifImageView(Context context) {
        super(context);
        initDrawer();
    }

    public GifImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawer();
    }

    public GifImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawer();
    }
    
    private void initDrawer(){
        drawer = new GifDrawer(this);
        drawer.setDrawableFactory(drawableFactory);
    }
    
    public GifDrawer getDrawer(){
        return drawer;
    }
    
    
    /**
     * With an unchanged path nothing is released, and if a load is already running, startLoad
     * returns at once, so only the placeholder and radius change.
     */
    public void setGifResource(String path, int res, int cornerRadius){
        if(!TextUtils.equals(gifPath, path)){
            release();
        }
        this.gifPath = path;
        this.cornerRadius = cornerRadius;
        // A res of 0 or less leaves the current image as the placeholder.
        if(res>0){
            setImageDrawable(ResManager.getInstance().getDrawable(res));
        }
        startLoad();
    }
    
    public void setGifDrawable(String path, Drawable drawable, int cornerRadius){
        if(!TextUtils.equals(gifPath, path)){
            release();
        }
        this.gifPath = path;
        this.cornerRadius = cornerRadius;
        setImageDrawable(drawable);
        startLoad();
    }
    
    public void release(){
        // Clearing the flag lets the next startLoad begin a fresh load.
        loading = false;
        if(loadedFile!=null){
            loadedFile.setBytes(null);
        }
        drawer.release();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the flag is false, so the startLoad in onAttachedToWindow either restarts the
        // existing animation or fetches again, depending on drawer.hasGifData.
        if(loading){
            loading = false;
            drawer.stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoad();
    }
    
    private synchronized void startLoad(){
        // A null or empty path and a load already in progress both end here without any change.
        if(loading || TextUtils.isEmpty(gifPath)){
            Logger.getInstance().log(TAG, hashCode() + "::--loadgif return---");
            return;
        }
        loading = true;
        if(drawer.hasGifData()){
            Logger.getInstance().log(TAG, hashCode() + "::--loadgif  startAnimation---");
            drawer.startAnimation();
        }else{
            Logger.getInstance().log(TAG, hashCode() +  "::--loadgif  loadfileBytes---");
            GifFileLoader.load(getContext(), gifPath, null, fileLoadListener);
        }
    }
    

    
  private FileLoadListener fileLoadListener = new FileLoadListener() {
        
        @Override
        public void onFileLoadEnd(boolean transferred, DownloadRequest task) {
           
        }
        
        @Override
        public void onFileLoad(boolean transferred, DownloadRequest task) {
            // A result for a path that has since been replaced is ignored.
            if(!TextUtils.equals(task.getUrl(), gifPath)){
                return;
            }
            loadedFile = task;
            // A download that finishes after detach or release is stored but not played until a
            // later startLoad.
            if(transferred && loading){
                drawer.setGifData(task.getBytes());
                drawer.startAnimation();
            }
        }
    };
}
