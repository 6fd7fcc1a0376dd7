/*
 * Recognises results whose focus is "stock" and parses chart type, prompt, and the object's
 * category, code and name into fields. It does not act on these values: they are only logged, and
 * the user is shown a not-supported feedback. onbegin returns true when a stock-focused result is
 * found and false otherwise or on any exception.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Stock extends NLPHandler {
	public Stock(Context context) {
		mContext = context;
	}

	private String mPrompt = "";
	/**
	 * Static, so the most recently constructed instance's context is used by all instances.
	 */
	public static Context mContext = null;
	public static int gRandom;
	public int gChart;
	
	public String category;
	public String code;
	public String name;
	public String chart;
	private static final String TAG = "Stock";
	
	
	@Override
	public boolean onbegin(Document doc) {
		try {
			NodeList results  = doc.getElementsByTagName("result");
			int resultlen = results.getLength();
			
			String focus_domain="";
			Element current_node = null;
			// The loop stops at the first result whose first focus text is exactly "stock";
			// current_node keeps that element.
			for(int i=0;i<resultlen;i++){
				current_node = (Element)results.item(i);
				if(current_node.getElementsByTagName("focus").getLength() > 0 &&
						"stock".equals(current_node.getElementsByTagName("focus").item(0).getTextContent())) {
					focus_domain = current_node.getElementsByTagName("focus").item(0).getTextContent();
					break;
				}
			}
			MyLog.logD(TAG, "focus=" +focus_domain);
			
	
			//业务对象
			Element ele;
			NodeList objlist;
			// These four fields are reset on each call, but mPrompt is not, so an earlier prompt
			// persists when a result has none.
			name="";
			code="";
			category="";
			chart="";
			// focus_domain is "" when no result matched, so this test fails and false is returned.
			if("stock".equals(focus_domain.toLowerCase())){
				if(current_node.getElementsByTagName("chart_type").getLength() > 0){
					ele = (Element)current_node.getElementsByTagName("chart_type").item(0);
					chart = ele.getTextContent();
				}
				
				if(current_node.getElementsByTagName("prompt").getLength() > 0){
					ele = (Element)current_node.getElementsByTagName("prompt").item(0);
					mPrompt = ele.getTextContent();
				}
				
		        // Only the first object element is read, and for each child only its first
		        // occurrence; missing children leave the field as "".
		        if(current_node.getElementsByTagName("object").getLength() > 0){
		        	ele = (Element)current_node.getElementsByTagName("object").item(0);
		        	if(ele.getElementsByTagName("category").getLength()>0)
		        	{
		        		objlist = ele.getElementsByTagName("category");
		        		category = ((Element)objlist.item(0)).getTextContent();	
		        	}
		        	if(ele.getElementsByTagName("code").getLength()>0)
		        	{
		        		objlist = ele.getElementsByTagName("code");
		        		code = ((Element)objlist.item(0)).getTextContent();	
		        	}
		        	if(ele.getElementsByTagName("name").getLength()>0)
		        	{
		        		objlist = ele.getElementsByTagName("name");
		        		name= ((Element)objlist.item(0)).getTextContent();	
		        	}
		        }
		        
		        MyLog.logD("StockT","category=" + category 
		        			  + " code=" +code
		        			  + " name="  + name
		        			  + " chart="+chart);

				// The parsed values reach only the log; the user gets feedback code 4, the same
				// code Search uses for an unsupported feature.
				XiriView.getInstance(mContext).feedback("暂不支持该功能",
							4);
				return true;
			}
			else
				return false;
		} catch (Exception e) {
			// Exceptions are swallowed without a trace and reported only as false.
			return false;
		}
	}
}
