/*
 * Builds a newline-separated list of spoken suggestions from an NLP result document that holds
 * several candidate interpretations. getSelectItem collects the focus of each result element,
 * keeps only the seven supported domains that isSelectFocus accepts, and yields null unless at
 * least two survive. getOtherTip walks that list and skips the domain equal to the caller's
 * current focus. For each remaining domain it reads a field and value through XmlProc.getName and
 * turns them into a phrase such as value+"的音乐" or "打开网站"+value. All methods are static and keep no
 * state; the only order is that getOtherTip calls getSelectItem first.
 */
package com.iflytek.xiri.nlp;

import com.iflytek.xiri.utility.XiriUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConvertUtil {

    /**
     * otherTip construction
     * @param doc NLP XML
     * @param focus current focus
     * @param ishal whether app tips are included
     * @return other tips
     */
    public static final String getOtherTip(Document doc, String focus, boolean ishal)
    {
        // A null list means fewer than two selectable domains, so there are no alternatives to
        // offer and the method returns null at once.
        ArrayList<String> getallitem = getSelectItem(doc);
        if(null == getallitem )
        {
            return null;
        }
        int num = getallitem.size();
        String itemobj = null;
        // Created on the first accepted phrase. The first phrase is appended bare and every later
        // one gets a leading newline, so the result never starts with a newline; e.g. video/actor
        // X followed by weather Y gives "X的影视\n查询Y的天气".
        StringBuffer tipneed = null;
        for(int i =0; i <num; i++)
        {
            String item =getallitem.get(i);
            // Every branch also requires the domain to differ from focus, so the domain the user
            // is already in never produces a tip of its own.
            if("video".equals(item)&&!item.equals(focus))
            {
                // Index 0 of the returned pair is compared against field names such as actor,
                // singer, name or chart_type, and index 1 is the text placed into the phrase.
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(XiriUtil.isNotEmpty(itemorg[0])&&itemobj!=null )
                {
                    // Actor and director values read as "<value>的影视"; any other non-empty video
                    // field, such as a title, reads as "影视<value>".
                    if("actor".equals(itemorg[0])||"director".equals(itemorg[0]))
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append(itemobj+"的影视");
                        }else
                        {
                            tipneed.append("\n"+itemobj+"的影视");
                        }
                    }else
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("影视"+itemobj);
                        }else
                        {
                            tipneed.append("\n影视"+itemobj);
                        }
                    }
                }
            }else if("music".equals(item)&&!item.equals(focus))
            {
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(XiriUtil.isNotEmpty(itemorg[0])&&itemobj!=null )
                {
                    // Only singer and name fields yield a music tip; any other music field type
                    // adds nothing.
                    if("singer".equals(itemorg[0]))
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append(itemobj+"的音乐");
                        }else
                        {
                            tipneed.append("\n"+itemobj+"的音乐");
                        }
                    }else if("name".equals(itemorg[0]))
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("音乐"+itemobj);
                        }else
                        {
                            tipneed.append("\n音乐"+itemobj);
                        }
                    }
                }
            }else if("app".equals(item)&&!item.equals(focus))
            {
                // App tips are produced only when ishal is true; Dialog passes true.
                if(ishal)
                {
                    String[] itemorg = XmlProc.getName(doc, item);
                    if(XiriUtil.isNotEmpty(itemorg[1]))
                    {
                        itemobj = itemorg[1];
                    }
                    // Unlike video, music and stock, the app, tvchannel, website and weather
                    // branches need only a value, not a non-empty field name.
                    if(itemobj!=null )
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("打开应用"+itemobj);
                        }else
                        {
                            tipneed.append("\n打开应用"+itemobj);
                        }
                    }
                }
            }else if("tvchannel".equals(item)&&!item.equals(focus))
            {
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(itemobj!=null )
                {
                    if(tipneed==null)
                    {
                        tipneed = new StringBuffer();
                        tipneed.append("打开电视"+itemobj);
                    }else
                    {
                        tipneed.append("\n打开电视"+itemobj);
                    }
                }
            }else if("website".equals(item)&&!item.equals(focus))
            {
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(itemobj!=null )
                {
                    if(tipneed==null)
                    {
                        tipneed = new StringBuffer();
                        tipneed.append("打开网站"+itemobj);
                    }else
                    {
                        tipneed.append("\n打开网站"+itemobj);
                    }
                }
            }else if("weather".equals(item)&&!item.equals(focus))
            {
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(itemobj!=null )
                {
                    if(tipneed==null)
                    {
                        tipneed = new StringBuffer();
                        tipneed.append("查询"+itemobj+"的天气");
                    }else
                    {
                        tipneed.append("\n查询"+itemobj+"的天气");
                    }
                }
            }else if("stock".equals(item)&&!item.equals(focus))
            {
                String[] itemorg = XmlProc.getName(doc, item);
                if(XiriUtil.isNotEmpty(itemorg[1]))
                {
                    itemobj = itemorg[1];
                }
                if(XiriUtil.isNotEmpty(itemorg[0])&&itemobj!=null )
                {
                    // A stock name gives "查询<value>的股票", a chart_type gives "查询<value>", and any
                    // other non-empty field falls back to a generic stock-market query that omits
                    // the value.
                    if("name".equals(itemorg[0]))
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("查询"+itemobj+"的股票");
                        }else
                        {
                            tipneed.append("\n查询"+itemobj+"的股票");
                        }
                    }else if("chart_type".equals(itemorg[0]))
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("查询"+itemobj);
                        }else
                        {
                            tipneed.append("\n查询"+itemobj);
                        }
                    }else
                    {
                        if(tipneed==null)
                        {
                            tipneed = new StringBuffer();
                            tipneed.append("查询股市信息");
                        }else
                        {
                            tipneed.append("\n查询股市信息");
                        }
                    }
                }
            }
        }
        // Returns null rather than an empty string when nothing was appended, e.g. when the only
        // other domain is app and ishal is false.
        if(null!=tipneed&&tipneed.length()>0)
        {
            return tipneed.toString();
        }else
        {
            return null;
        }

    }


    /**
     * get all item recognize by NLU
     * @param docall NLP XML
     * @return domain list
     */
    public static ArrayList getSelectItem(Document docall)
    {
        ArrayList<String> item = new ArrayList<String>();
        NodeList items = docall.getElementsByTagName("result");
        int itemnum = items.getLength();
        // A single result is one interpretation with nothing to choose between, so item becomes
        // null and the method returns null.
        if(itemnum>1)
        {
            for(int n = 0; n < itemnum; n++)
            {
                Element value = (Element)items.item(n);
                //focus filter
                if(value.getElementsByTagName("focus").getLength()>0)
                {
                    // Only the first focus element inside each result is read; a result without
                    // any focus is skipped.
                    String focus = value.getElementsByTagName("focus").item(0).getTextContent();
                    if(isSelectFocus(focus))
                    {
                        item.add(focus);
                    }
                }
            }
        }else
        {
            item= null;
        }
        // Also returns null when several results exist but at most one has a supported focus. For
        // example, foci video and dialog leave a one-item list, which yields null. Duplicates are
        // kept, so two video results count as two.
        if(item!=null&& item.size()<=1)
        {
            return null;
        }else
        {
            return item;
        }

    }

    /**
     * domain filter
     * @param focus domain string
     * @return true: may ask further questions
     */
    public static final boolean isSelectFocus(String focus)
    {
        // The seven domains accepted here match the branches of getOtherTip; any other string,
        // including null, gives false.
        if("video".equals(focus)||"music".equals(focus)||"app".equals(focus)||
                "website".equals(focus)||"weather".equals(focus)||
                "stock".equals(focus) || "tvchannel".equals(focus))
        {
            return true;
        }else
        {
            return false;
        }

    }

}
