/*
 * Loads the play manager by reflection from an external library and keeps it in a static field, so
 * later calls reuse the same instance.
 */
package com.tencent.qqlive.mediaplayer.cache;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoProxyFactory
{
  
  private static IPlayManager playManager = null;
  public static IPlayManager getPlayManager(){
	  if(playManager != null)
		  return playManager;
	  try {
		    Class<?> clsFactoryManager = Class.forName("com.tencent.qqvideo.proxy.uniform.api.FactoryProxyManager");
		    
		    Method method = clsFactoryManager.getMethod("getPlayManager" );
		    // Invokes the static getPlayManager; for a static method the Class object passed as
		    // receiver is ignored.
		    playManager = (IPlayManager) method.invoke(clsFactoryManager);
		} catch (IllegalAccessException e) {
			 Logger.log("VideoProxyFactory", 0, 10,
		             "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());

		} catch (IllegalArgumentException e) {
			 Logger.log("VideoProxyFactory", 0, 10,
		             "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());

		} catch (InvocationTargetException e) {
			 Logger.log("VideoProxyFactory", 0, 10,
		             "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());

		} catch (NoSuchMethodException e) {
			 Logger.log("VideoProxyFactory", 0, 10,
		             "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());

		} catch (ClassNotFoundException e) {
			 Logger.log("VideoProxyFactory", 0, 10,
		             "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());

		}
	  // After any caught failure this returns null, and the lookup runs again on the next call.
	  return playManager;
  }
}
