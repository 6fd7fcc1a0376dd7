/*
 * Handles a result whose focus is "train". It reads the origin, destination and date/time from the
 * first result's object element into public fields, then asks NlpManager to process an Intent
 * carrying the short city names and the date under "$P(_TRAIN)". When that call returns false,
 * XiriView shows a fixed text built from the original date and time wording and the two short city
 * names. The constructor stores the Context in a static field that all instances share. Every
 * field is reset at the start of each matching call, so values are not carried over from an
 * earlier query.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Train extends NLPHandler
{
    public String focus = "" ;
    public String begin ;
    public String begin_s ;
    public String destination;
    public String destination_s;
    public String date;
    public String date_orig;
    public String time;
    public String time_orig;
    public String url = "" ;
    private static String TAG ="Travel" ;
    public Train(Context context)
    {
        mContext =context ;
    }

    public static Context mContext = null ;

    public boolean onbegin(Document doc)
    {
        boolean result = false ;
        try
        {
            // Only the first result element is read; if there is none, or it has no focus child,
            // the NullPointerException is caught and the method returns false.
            Element rootitem = (Element)doc.getElementsByTagName("result").item(0);
            this.focus = ((Element)rootitem.getElementsByTagName("focus").item(0)).getTextContent();

            MyLog.logD(TAG, "focus="+ this.focus);
            // The match ignores case, so a focus such as "Train" also passes this gate.
            if (this.focus != null && "train".equals(this.focus.toLowerCase()))
            {
                // Defaults before parsing: the origin is a fixed city pair (full and short name),
                // used when no location is given, and every other field starts empty.
                begin="合肥市";begin_s="合肥";
                destination = "";destination_s ="";
                date = "";date_orig="";
                time="";time_orig="";
                url = "" ;
                if (rootitem.getElementsByTagName("object").getLength()>0)
                {
                    // getElementsByTagName searches all descendants in document order, so the
                    // first location is taken as the origin and the second, when present, as the
                    // destination.
                    Element objectitem = (Element)rootitem.getElementsByTagName("object").item(0);
                    if (objectitem.getElementsByTagName("location").getLength()>0)
                    {
                        Element locationitem = (Element)objectitem.getElementsByTagName("location").item(0);
                        if (locationitem.getElementsByTagName("city").getLength()>0)
                            begin = ((Element)locationitem.getElementsByTagName("city").item(0)).getTextContent();
                        if (locationitem.getElementsByTagName("city_s").getLength()>0)
                            begin_s = ((Element)locationitem.getElementsByTagName("city_s").item(0)).getTextContent();
                    }
                    if (objectitem.getElementsByTagName("location").getLength()>1)
                    {
                        Element locationitem = (Element)objectitem.getElementsByTagName("location").item(1);
                        if (locationitem.getElementsByTagName("city").getLength()>0)
                            destination = ((Element)locationitem.getElementsByTagName("city").item(0)).getTextContent();
                        if (locationitem.getElementsByTagName("city_s").getLength()>0)
                            destination_s = ((Element)locationitem.getElementsByTagName("city_s").item(0)).getTextContent();
                    }
                    if (objectitem.getElementsByTagName("datetime").getLength()>0)
                    {
                        Element datetimeitem = (Element)objectitem.getElementsByTagName("datetime").item(0);
                        // Presence is checked on the datetime element, but each value is read from
                        // the first matching descendant of the whole object element.
                        if (datetimeitem.getElementsByTagName("date").getLength()>0)
                            date =((Element) objectitem.getElementsByTagName("date").item(0)).getTextContent();
                        if (datetimeitem.getElementsByTagName("date_orig").getLength()>0)
                            date_orig =((Element) objectitem.getElementsByTagName("date_orig").item(0)).getTextContent();
                        if (datetimeitem.getElementsByTagName("time").getLength()>0)
                            time =((Element) objectitem.getElementsByTagName("time").item(0)).getTextContent();
                        if (datetimeitem.getElementsByTagName("time_orig").getLength()>0)
                            time_orig =((Element) objectitem.getElementsByTagName("time_orig").item(0)).getTextContent();
                    }
                    MyLog.logD(TAG,"begin="+begin+" begin_s="+begin_s+" destination="+destination+" destination_s="+destination_s+
                            " date="+ date+" date_orig="+date_orig+" time="+time+" time_orig="+time_orig);
                }

                // This comparison is case-sensitive, unlike the gate above, so a focus of "TRAIN"
                // returns true without building the Intent.
                if (this.focus.equals("train"))
                {
                    // The Intent has no action or component and only carries data for nlpProcess.
                    // For example, with no location and no date, from is the default short city
                    // name and both to and date are empty.
                    Intent intent = new Intent();
                    intent.putExtra("from", begin_s);
                    intent.putExtra("to", destination_s);
                    intent.putExtra("date", date);
                    if(!NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_TRAIN)"))
                    {
                        // Runs only when nlpProcess returns false; the message concatenates
                        // date_orig, time_orig, the short origin, a fixed connector and the short
                        // destination, so any empty part simply drops out of the text.
                        XiriView.getInstance(mContext).feedback("暂不支持火车查询功能，不能查询"+date_orig+time_orig+begin_s+"到"+destination_s+"的火车票信息", 4);
                    }
                }
                // A matched focus yields true whether the query was handled or feedback was shown
                // instead.
                result = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = false ;
        }

        return result;
    }

}
