/*
 * Handles NLP results whose first result has focus "flight". It collects departure, destination,
 * date and time from the first object and passes them to NlpManager as a flight command. Departure
 * defaults to Hefei when the document gives no first location, and every other field defaults to
 * an empty string. The values live in public fields that are reset before each parse. The context
 * is static, so constructing another instance replaces it for all instances.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Flight extends NLPHandler {

    private static String TAG = "Travel";
//flight news    
    public String focus = "";
    public String begin;
    public String begin_s;
    public String destination;
    public String destination_s;
    public String date;
    public String date_orig;
    public String time;
    public String time_orig;
    public String url = "";

    public Flight(Context c) {
        mContext = c;
    }

    public static Context mContext;

    @Override
    public boolean onbegin(final Document doc) {

        try {
            NodeList items = doc.getElementsByTagName("result");
            Element item = (Element) items.item(0);

            Element focusNode = (Element) item.getElementsByTagName("focus").item(0);
            focus = focusNode.getTextContent();

            if (focus != null && "flight".equals(focus.toLowerCase())) {
                NodeList objs = null;
                Element obj = null;

                // Defaults are set before parsing so that a query naming only a destination still
                // has a departure.
                begin = "合肥市";
                begin_s = "合肥";
                destination = "";
                destination_s ="";
                date = "";
                date_orig = "";
                time = "";
                time_orig = "";
                url = "";

                objs = item.getElementsByTagName("object");
                if (objs.getLength() > 0) {
                    obj = (Element) objs.item(0);

                    // The first location element is the departure and the second is the
                    // destination; full city names go to begin and destination, short names to the
                    // _s fields.
                    if (obj.getElementsByTagName("location").getLength() > 0) {
                        Element junit = (Element) obj.getElementsByTagName("location").item(0);
                        if (junit.getElementsByTagName("city").getLength() > 0) {
                            Element e = (Element) junit.getElementsByTagName("city").item(0);
                            begin = e.getTextContent();
                        }
                        if (junit.getElementsByTagName("city_s").getLength() > 0) {
                            Element e = (Element) junit.getElementsByTagName("city_s").item(0);
                            begin_s = e.getTextContent();
                        }
                    }
                    // With only one location, destination_s stays empty, so both the intent and
                    // the fallback message carry an empty destination.
                    if (obj.getElementsByTagName("location").getLength() > 1) {
                        Element junit = (Element) obj.getElementsByTagName("location").item(1);
                        if (junit.getElementsByTagName("city").getLength() > 0) {
                            Element e = (Element) junit.getElementsByTagName("city").item(0);
                            destination = e.getTextContent();
                        }
                        if (junit.getElementsByTagName("city_s").getLength() > 0) {
                            Element e = (Element) junit.getElementsByTagName("city_s").item(0);
                            destination_s = e.getTextContent();
                        }
                    }
                    if (obj.getElementsByTagName("datetime").getLength() > 0) {
                        Element junit = (Element) obj.getElementsByTagName("datetime").item(0);
                    	if (junit.getElementsByTagName("date").getLength() > 0) {
                            Element e = (Element) obj.getElementsByTagName("date").item(0);
                            date = e.getTextContent();
                        }
                    	if (junit.getElementsByTagName("date_orig").getLength() > 0) {
                            Element e = (Element) obj.getElementsByTagName("date_orig").item(0);
                            date_orig = e.getTextContent();
                        }
                    	if (junit.getElementsByTagName("time").getLength() > 0) {
                            Element e = (Element) obj.getElementsByTagName("time").item(0);
                            time = e.getTextContent();
                        }
                    	if (junit.getElementsByTagName("time_orig").getLength() > 0) {
                            Element e = (Element) obj.getElementsByTagName("time_orig").item(0);
                            time_orig = e.getTextContent();
                        }
                    }
                    MyLog.logD(TAG, "begin=" + begin + " begin_s=" + begin_s + " destination=" + destination
                            + " destination_s=" + destination_s
                            + " date=" + date + " date_orig=" + date_orig
                            + " time=" + time + " time_orig=" + time_orig);
                }

                // Only the exact lowercase focus reaches this block. The intent carries the short
                // city names and the date value as the from, to and date extras.
                if ("flight".equals(focus)) {
                	Intent intent = new Intent();
                	intent.putExtra("from", begin_s);
                	intent.putExtra("to", destination_s);
                	intent.putExtra("date", date);
                	boolean processed = NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_FLIGHT)");
                	if(!processed)
                	{
                		// The fallback message uses the original date and time wording with the
                		// short city names; e.g. date_orig "明天", empty time_orig, begin_s "合肥" and
                		// destination_s "北京" give "...不能查询明天合肥到北京的航班".
                		XiriView.getInstance(mContext).feedback("暂不支持航班查询功能，不能查询"+ date_orig + time_orig + begin_s+"到"+destination_s+"的航班", 4);}
                	}

                // Returns true whenever the focus was flight, whether or not a flight handler
                // processed it; exceptions return false.
                return true;
            } else {

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
