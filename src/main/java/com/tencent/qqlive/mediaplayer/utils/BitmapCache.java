/*
 * Keeps decoded bitmaps in memory under string keys through one shared instance. On API 14 and
 * above it uses an android LruCache weighed by byte count; below that it uses a SizedLruCache
 * weighed by row bytes times height.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

@TargetApi(12)
public class BitmapCache {
	private static BitmapCache instance;
	
    private static LruCache<String, Bitmap> lruCache;
    
    private static SizedLruCache<String, Bitmap> sizedCache;
	
	private BitmapCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is one eighth of the VM heap ceiling in bytes, because sizeOf returns bytes; a
        // 256 MB heap gives a 32 MB cache.
        int cacheSize = maxMemory / 8;
        // Only one of the two static caches is created, and put and get choose between them with
        // the same SDK check.
        if(Build.VERSION.SDK_INT >= 14){
        	lruCache =  new LruCache<String, Bitmap>(cacheSize) {
            	
            	@Override
            	protected int sizeOf(String key, Bitmap value) {
            		return getSize(key, value);
            	}
            	
            	protected int getSize(String key, Bitmap value){
            		return value.getByteCount();
            	}
            };
        }else{
        	sizedCache = new SizedLruCache<String, Bitmap>(2) {
        		@Override
        		protected int sizeOf(String key, Bitmap value) {
        			return value.getRowBytes()*value.getHeight();
        		}
        	};
        }
	}
	
	/**
	 * The instance is created lazily on the first call, and that first construction also fills the
	 * static cache fields.
	 */
	public static BitmapCache getInstance() {
		if(instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}
	
	
	public void put(String url, Bitmap bitmap) {
		if(Build.VERSION.SDK_INT >= 14){
			// An entry is inserted only when the key is absent, so an existing bitmap for the URL
			// is kept rather than replaced.
			if(lruCache!=null && get(url) == null) {
				lruCache.put(url, bitmap);
			}
		}else{
			if(sizedCache!=null && get(url) == null){
				sizedCache.put(url, bitmap);
			}
		}
    }

    public Bitmap get(String key) {
    	if(Build.VERSION.SDK_INT >= 14 && lruCache != null){
    		return lruCache.get(key);	
    	}else{
    		return sizedCache.get(key);
    	}
    }

}
