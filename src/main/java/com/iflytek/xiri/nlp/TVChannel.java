/*
 * Handles a parsed understanding result whose focus is "tvchannel" by starting a service in the TV
 * application's package with the channel details. onbegin finds the matching result and wraps its
 * object element in a TVChannelChannel. From that object's namelist, category and id it picks
 * either a channel-number request or a name-and-category request. It returns true whenever the
 * focus matched, even if no service is started, and false on a mismatch or any exception.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TVChannel extends NLPHandler
{
    public TVChannel(Context context)
    {
        mContext = context;
    }

    /**
     * Static, so each constructor call replaces the Context that every instance uses to start
     * services.
     */
    public static Context  mContext = null;
    public static final String TAG = TVChannel.class.getSimpleName();
    String info = "";

    public boolean onbegin(Document doc)
    {
        boolean result = false;
        info = "";
        String focus = "";

        MyLog.logD(TAG,"---->onbegin");
        try {
            Element rootitem = null;
            NodeList resultlist = doc.getElementsByTagName("result");

            // Stops at the first result whose first focus text is exactly "tvchannel", leaving
            // rootitem on that result; with no result elements focus stays empty and the check
            // below returns false.
            for (int i = 0; i < resultlist.getLength(); i++)
            {
                rootitem = (Element)resultlist.item(i);

                if (    rootitem.getElementsByTagName("focus").getLength()>0
                        && "tvchannel".equals(rootitem.getElementsByTagName("focus").item(0).getTextContent())
                  )
                {
                    focus = rootitem.getElementsByTagName("focus").item(0).getTextContent() ;
                    break;
                }
            }

            if (!focus.equals("tvchannel"))
            {
                MyLog.logD(TAG,"<----onbegin return false");
                return false;
            }

            // From here the focus matched, so the method answers true even when there is no object
            // element or no branch starts a service.
            result = true;

            if (rootitem.getElementsByTagName("object").getLength()>0)
            {
                Element objectitem = (Element)rootitem.getElementsByTagName("object").item(0);

                TVChannelChannel tvchannel = new TVChannelChannel(this,objectitem);
                MyLog.logD(TAG, "Channel: " + tvchannel.printf());

                // Only a null namelist together with an empty category takes the number path; an
                // empty but non-null namelist still goes to the else branch and sends just the
                // category.
                if ((tvchannel.namelist == null) && ("".equals(tvchannel.category)) )
                {
                    // no name and no category: fall back to the channel number
                    if(tvchannel.namelist == null && !"".equals(tvchannel.id))
                    {
                        // Reached only when id is non-empty; with an empty id nothing is sent and
                        // the method still returns true at the end.
                        Intent intent = new Intent("com.iflytek.xiri.inside.tvchannel");
                        intent.putExtra("channelIndex", tvchannel.id);
                        intent.putExtra("_token",getTalkid());
                        intent.setPackage(TV.getAppPackage());
                        mContext.startService(intent);
                        MyLog.logD(TAG,"start service com.iflytek.xiri.channelvalue channel id "+ tvchannel.id);
                        return true;
                    }
                }
                else
                {
                	Intent intent = new Intent("com.iflytek.xiri.inside.tvchannel");
                    // The first name is sent as channelName and the whole list as channelnameList;
                    // both extras are left out when the list is null or empty.
                    if (tvchannel.namelist != null && tvchannel.namelist.size() > 0) {
                        intent.putExtra("channelName",(String)(tvchannel.namelist.get(0)));
                        MyLog.logD(TAG, " channel.namelist size=" + tvchannel.namelist.size());
                        intent.putStringArrayListExtra("channelnameList",tvchannel.namelist);
                    }
                    intent.putExtra("category", tvchannel.category) ;
                    intent.putExtra("_token", getTalkid());
                    intent.setPackage(TV.getAppPackage());

                    mContext.startService(intent);
                    MyLog.logD(TAG,"start service com.iflytek.xiri.video.tv  category： " + tvchannel.category );
                    return true;
                }

            }

        } catch (Exception e) {
            // getMessage can be null, for example for a NullPointerException, hence the fallback
            // text; any exception makes the method return false.
            MyLog.logD(TAG, (e.getMessage() != null?e.getMessage():"null"));
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void onend()
    {

    }
}
