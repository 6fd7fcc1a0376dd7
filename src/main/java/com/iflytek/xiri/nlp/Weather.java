/*
 * Handles a result whose focus is "weather". It reads the location and date from the result and
 * fills a missing city from the province, the country or a fixed default city. It then builds a
 * weather request XML string that is only written to the log, while the user sees a fixed feedback
 * text through XiriView. city, city_s, date and date_orig are static, so every instance shares
 * them and each call resets them. The version, raw text and parsed text are instance fields that
 * keep their previous values when the document lacks those elements.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Weather extends NLPHandler
{
    public Weather(Context context)
    {
        mContext =context ;
    }

    public static Context mContext = null ;
    public String province = "";
    public String country = "";
    /**
     * Static and overwritten on every call, so any code reading Weather.city sees the values from
     * the most recent parse.
     */
    public static String city = "" ;
    public static String city_s = "" ;
    public static String date = "";
    public static String date_orig = "";
    private String mVersion = "";
    private String mRawtext = "";
    private String mParsedtext = "";

    public boolean onbegin(Document doc)
    {
        boolean result = false ;
        try
        {
            // province is not cleared here, but it is only read right after being reassigned, so a
            // stale value cannot reach city.
            country = ""; city = "" ; city_s = "";
            date="";
            date_orig="";
            Element rootitem = (Element)doc.getElementsByTagName("result").item(0);
            // If the first result has no focus child, item(0) is null and the resulting
            // NullPointerException makes the method return false.
            String focus = ((Element)rootitem.getElementsByTagName("focus").item(0)).getTextContent();

            // These three are looked up anywhere in the document, not only under the result, and
            // are copied as they are into the rebuilt request.
            Element version = (Element)doc.getElementsByTagName("version").item(0);
            if (version != null)
                this.mVersion = version.getTextContent();
            Element rawtext = (Element)doc.getElementsByTagName("rawtext").item(0);
            if (rawtext != null)
                this.mRawtext = rawtext.getTextContent();
            Element parsedtext = (Element)doc.getElementsByTagName("parsedtext").item(0);
            if (parsedtext != null)
                this.mParsedtext = parsedtext.getTextContent();

            MyLog.logD("Weather", "focus="+focus);
            if (focus != null && "weather".equals(focus.toLowerCase()))
            {

                if (rootitem.getElementsByTagName("location").getLength()>0)
                {
                    Element locationitem = (Element)rootitem.getElementsByTagName("location").item(0);
                    if (locationitem.getElementsByTagName("city").getLength()>0)
                        city = ((Element)locationitem.getElementsByTagName("city").item(0)).getTextContent();
                    if (locationitem.getElementsByTagName("city_s").getLength()>0)
                        city_s = ((Element)locationitem.getElementsByTagName("city_s").item(0)).getTextContent();
                    // The province fills city and city_s only when both are still empty; the
                    // country applies only if neither the city elements nor the province produced
                    // a value. For example, a location with only province P and country C yields
                    // city = city_s = P.
                    if (locationitem.getElementsByTagName("province").getLength()>0)
                    {
                        province = ((Element)locationitem.getElementsByTagName("province").item(0)).getTextContent();
                        if (city.isEmpty() && city_s.isEmpty())
                            city_s = city = province;
                    }
                    if (locationitem.getElementsByTagName("country").getLength()>0)
                    {
                        country = ((Element)locationitem.getElementsByTagName("country").item(0)).getTextContent();
                        if (city.isEmpty() && city_s.isEmpty())
                            city_s = city = country;
                    }
                    // Only city_s is tested, so a location with a full city name but no short name
                    // also gets the default pair. The default applies only inside this block: with
                    // no location element, city_s stays empty.
                    if("".equals(city_s))
                    {
                        city_s =  "北京";
                        city = "北京市" ;
                    }
                }
                if (rootitem.getElementsByTagName("datetime").getLength()>0)
                {
                    Element datetimeitem = (Element)rootitem.getElementsByTagName("datetime").item(0);
                    if (datetimeitem.getElementsByTagName("date").getLength()>0)
                        date = ((Element)datetimeitem.getElementsByTagName("date").item(0)).getTextContent();
                    // A datetime without date_orig clears date_orig, while a missing date keeps
                    // the empty value set at the start.
                    if (datetimeitem.getElementsByTagName("date_orig").getLength()>0)
                        date_orig = ((Element)datetimeitem.getElementsByTagName("date_orig").item(0)).getTextContent();
                    else
                        date_orig = "";
                }

                MyLog.logD("Weather", "city="+city+" city_s="+city_s+" date="+date+" date_orig="+date_orig);
                // The rebuilt nlp block always uses focus weather and operation query, and carries
                // only city, city_s and date; date_orig, province and country are not included.
                final String nlp = "<nlp>" +
                        "<version>"+mVersion+"</version>" +
                        "<rawtext>"+mRawtext+"</rawtext> " +
                        "<parsedtext>"+ mParsedtext+"</parsedtext>" +
                        "<result>" +
                        "<focus>weather</focus>" +
                        "<action><operation>query</operation></action>" +
                        "<object><location><city>" + city + "</city><city_s>"
                        + city_s + "</city_s></location><datetime><date>"
                        + date + "</date></datetime></object></result></nlp>";
                // Wraps the nlp block in a request envelope and repeats the full city name in
                // vacity.
                final String service = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><vaver><![CDATA[1.1]]></vaver><appid><![CDATA[YOUR_APP_ID]]></appid>" +
                        nlp + "<param><specialflag>1|0|1</specialflag>" + "<vacity><![CDATA[" + city + "]]></vacity></param></request>";

                // The assembled request is only logged; nothing in this method sends it.
                MyLog.logD("Weather", "nlp=" + service);
                // The user gets the same fixed message whatever location or date was parsed, and
                // the method still returns true.
                XiriView.getInstance(mContext).feedback("暂不支持该功能 ", 4);
                result = true ;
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
