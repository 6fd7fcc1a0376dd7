/*
 * Started-only service that launches BackgroundService when it is created. On every start command
 * it builds a new com.c.a.b.a.a and calls its a method with the PlayerClientCallback, MODULE_NAME
 * and 5. String2JSON parses text into a JSONObject and returns null when parsing fails.
 */
package com.quadarix.middleware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Player4yunosService extends Service {
    private final String TAG = "PlayerService";

    public final String MODULE_NAME = "com.quadarix.android";
    com.c.a.b.a.a mIdcService;
    
    @Override
    public IBinder onBind(Intent arg0) {
     // Returning null means clients cannot bind; the service runs only through startService.
     return null;
    }
    
    @Override
    public void onCreate()
    {
    	Log.i(TAG,"onCreate");
    	Intent intent2 = new Intent(); 
		intent2.setClass(this, BackgroundService.class); 
		startService(intent2); 
        super.onCreate();
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	Log.i(TAG,"onStartCommand");
          // mIdcService is replaced on every start command, so a repeated start drops the
          // reference to the previous instance.
          mIdcService = new com.c.a.b.a.a(this);
          mIdcService.a(clientCallback, MODULE_NAME, 5);
     return super.onStartCommand(intent, flags, startId);
    }
 // callback for the IDC service
    com.c.a.b.a.d clientCallback = new PlayerClientCallback(this);
    
    final JSONObject String2JSON(String source) {
        JSONObject res = null;
        try {
            res = new JSONObject(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


}
