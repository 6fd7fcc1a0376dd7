/*
 * Decides whether the current local time falls inside a configured forbidden window given as sleep
 * and wake hour and minute strings, and keeps a persisted "see again" flag. loadSleepTimes reads
 * the stored times once, and setSleepTimes overrides them in memory. Both times and the clock are
 * compared as HHmm integers. isForbidden sets the flag back to true whenever the time is outside
 * the window.
 */
package com.lib.share;

import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.storage.StorageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForbiddenTimeManager
{
    public static ForbiddenTimeManager instance = null;
    private String sleepHour = "00";

    /**
     * Unlike AppShareManager, creation takes no lock.
     */
    public static ForbiddenTimeManager getInstance()
    {
        
        if(instance == null){
            instance = new ForbiddenTimeManager();
        }
        
        return instance;
    }
    
    private String sleepMinute = "00";
    private String wakeHour = "00";
    private String wakeMinute = "00";
    private boolean seeAgain = true;
    public static final String SEE_AGAIN_KEY = "see_again";
    private boolean seeAgainLoaded = false;
    private boolean sleepTimesLoaded = false;
    
    /**
     * 是否在禁止的时间
     * @return
     */
    
    public boolean isForbidden(){
        boolean isForbidden = false;
        // The time comes from the Logger time service and is formatted in the default time zone.
        long endTime = Logger.getTimeService().getCurrentTime();
        String time = formatTime(endTime);
        int forbiden = Integer.valueOf(time);
        Logger.getLogger().debug("info", "forbiden:" + forbiden);
        // Concatenating the strings gives an HHmm integer, so "22" and "30" become 2230 and wake
        // "07" and "00" become 700. When sleep is greater than wake the window wraps past
        // midnight, so 2300 and 0630 are forbidden while 1200 is not. When both are 0 the check is
        // off, and equal nonzero times never forbid.
        int sleep = Integer.valueOf(sleepHour + sleepMinute);
        int wake = Integer.valueOf(wakeHour + wakeMinute);
        int format = Integer.valueOf(time);
        
        if(0 == wake && 0 == sleep){
            isForbidden = false;
        }else if( sleep>wake){
            if(format>=wake && format<sleep){
                this.setSeeAgain(true);                
                isForbidden = false;
            }else{
                isForbidden = true;
            }
        }else{
            if(format>=sleep && format<wake){
                isForbidden = true;
            }else{
                this.setSeeAgain(true);
                isForbidden = false;
            }
        }
        return isForbidden;
    }
    
    
    /**
     * The cast assumes the stored value is a Boolean.
     */
    public boolean getSeeAgain(){
        if(!seeAgainLoaded){
            // The stored value is read once, defaulting to true when nothing is stored.
            seeAgain = (Boolean) CoreInitializer.getStorageManager().getSharedPreferenceData(SEE_AGAIN_KEY, true, StorageManager.TYPE_SHARED_PREFERENCE);
            seeAgainLoaded = true;
        }
      return seeAgain;
    }
    
    /**
     * Storage is written only when the value differs from the in-memory one, so repeated calls
     * from isForbidden do not write every time.
     */
    public void setSeeAgain(boolean see){
        if(seeAgain != see){
            StorageManager.getInstance().saveSharedPreferenceData(SEE_AGAIN_KEY, see, StorageManager.TYPE_SHARED_PREFERENCE);
            seeAgain = see;
        }
    }
    
    /**
     * 时间格式化
     * @param mils
     * @return
     */
    
    private String formatTime(long mils){
        // HH is the 24-hour field, so 9:30 gives "0930" and then 930 after Integer.valueOf.
        String dateFormat="HHmm";  
        SimpleDateFormat sdf=new SimpleDateFormat(dateFormat);  
        Date date=new Date(mils);  
        return sdf.format(date);
    }

    /**
     * 设置能看的时间 sleepHour睡眠小时 sleepMinute 睡眠分钟 wakeHour开始小时 wakeMinute开始分钟
     */
    
    public void setSleepTimes(String sleepHour , String sleepMinute,String wakeHour,String wakeMinute){
        this.sleepHour = sleepHour;
        this.sleepMinute = sleepMinute;
        this.wakeHour = wakeHour;
        this.wakeMinute = wakeMinute;
    }
    
    /**
     * Loads only on the first call, so a first call made after setSleepTimes overwrites the times
     * set there.
     */
    public void loadSleepTimes(){
        if(!sleepTimesLoaded){
            sleepTimesLoaded = true;
            sleepHour = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME_HOUR", "00", StorageManager.TYPE_SHARED_PREFERENCE);
            sleepMinute = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME", "00", StorageManager.TYPE_SHARED_PREFERENCE);
            wakeHour = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_HOUR", "00", StorageManager.TYPE_SHARED_PREFERENCE);
            wakeMinute = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_MINUTE", "00", StorageManager.TYPE_SHARED_PREFERENCE);
        }
    }
    
}
