/*
 * Handles a parsed result document whose first result with focus exactly "match" describes a
 * sports match. It reads that result's action and object children into the inner Action and Object
 * holders. It then turns the object's teams, player and event into extras on an on-demand search
 * intent, which it starts as a service in the TV app package. onbegin returns false when there is
 * no such result or no object element, and true once the service has been started. Inside Match
 * the name Object means the inner class, not java.lang.Object.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Match extends NLPHandler {
	public static final String TAG = Match.class.getSimpleName();
	/**
	 * Static, so each new Match replaces the context for every instance; onbegin starts its
	 * service through whichever context was set last.
	 */
	public static Context mContext;
	String[] mSelectTitles = null;
	 
	 public  Match(Context context) {
		mContext = context;
	 }

	@Override
	public void onend() {
		
	}

	 @Override
	  public boolean onbegin(Document doc)
	  {
		 
		  if(doc == null)
			  return false;
		 
		  NodeList nodes = doc.getElementsByTagName("result");
		  int size = nodes.getLength();
		  
		  String focus = "";
		
		  Element nodeFocus = null;
		  Element result = null;
		  
		  // Scans results in document order and stops at the first whose first focus child reads
		  // exactly "match"; results without a focus are skipped. If none match, focus stays empty
		  // and result holds the last item scanned.
		  for(int i = 0 ; i < size ; i++ ) {
			  result = (Element)nodes.item(i);
			  if(result.getElementsByTagName("focus").getLength() <= 0) 
				  continue;
			  
			  if (!"match".equals(result.getElementsByTagName("focus").item(0).getTextContent()))
				  continue;
			  
			  nodeFocus = (Element)result.getElementsByTagName("focus").item(0);
			  focus = nodeFocus.getTextContent();
			  break;
		  }
		  
		  MyLog.logD(TAG, "focus=" + focus);
		  
		  // Only a matched result passes this check, so result below is always the element whose
		  // focus was found; an empty document or no match returns false here before result is
		  // touched.
		  if(focus == null || !"match".equals(focus.toLowerCase()))
			  return false;
		  	 
		  
		  Action clsAction = null;
		  if(result.getElementsByTagName("action").getLength() > 0) {
			  Element nodeAction = (Element)result.getElementsByTagName("action").item(0);
			  clsAction = new Action(nodeAction);
		  }
		  
		  Object clsObject = null;
		  if(result.getElementsByTagName("object").getLength() > 0) {
			  Element nodeObject = (Element)result.getElementsByTagName("object").item(0);
			  clsObject = new Object(nodeObject);
		  }
		  
		  if(clsObject == null)
			  return false;
		  
		  Intent intentStart = new Intent("com.iflytek.xiri.inside.video.ondemandsearch");
		  
		  // Teams are collected away first, then home, then the single team field, skipping empty
		  // values; e.g. away "B", home "A" and no team give ["B", "A"]. The extra is added only
		  // when at least one team is present.
		  ArrayList<String> listTeam = new ArrayList<String>();
		  // clsObject is non-null here; a result with no object element returned false above.
		  if (!TextUtils.isEmpty(clsObject.away_team)) {
			  listTeam.add(clsObject.away_team);
		  }
		  if (!TextUtils.isEmpty(clsObject.home_team)) {
			  listTeam.add(clsObject.home_team);
		  }
		  if (!TextUtils.isEmpty(clsObject.team)) {
			  listTeam.add(clsObject.team);
		  }
		  if (listTeam.size() > 0) {
			  intentStart.putStringArrayListExtra("teamlist", listTeam);
		  }
		  // A non-empty player becomes a one-entry person list; otherwise no personlist extra is
		  // set.
		  ArrayList<String> listPerson = new ArrayList<String>();
		  if (!TextUtils.isEmpty(clsObject.player)) {
			  listPerson.add(clsObject.player);
		  }
		  if (listPerson.size() > 0) {
			  intentStart.putStringArrayListExtra("personlist", listPerson);
		  }
		  
		  // Builds a summary: a home team replaces any player prefix with "home和away的", else a
		  // lone team gives "team的", else the player prefix stays. The event, if any, goes before
		  // the word for match. E.g. home "A", away "B" and event "E" yield "A和B的E比赛"; with every
		  // field empty the result is just "比赛".
		  String strInfo	= "";
		  if (!"".equals(clsObject.player)) {
		  	strInfo	= clsObject.player +"的";
		  }
		  if (!"".equals(clsObject.home_team)) {
		  	strInfo	= clsObject.home_team +"和"+ clsObject.away_team + "的";
		  } else if (!"".equals(clsObject.team)) {
		  	strInfo	= clsObject.team +"的";
		  }
		  if (!"".equals(clsObject.event)) {
		  	strInfo	+= clsObject.event + "比赛";
		  } else {
		  	strInfo	+= "比赛";
		  }
		  intentStart.putExtra("info", strInfo);
		  intentStart.putExtra("category", "比赛");
		  
		  intentStart.putExtra("_token", getTalkid()); 
		  // Limits the intent to the TV app package so startService targets that app's handler for
		  // the action.
		  intentStart.setPackage(TV.getAppPackage());	
		  mContext.startService(intentStart);
		   return true;
	  }

	/**
	 * Holds the first operation, queried and channel texts found under an action element, each
	 * left empty when its tag is absent.
	 */
	public class Action {
		public  String operation;
		public  String queried;
		public  String channel;
		
		public Action(Element element)
	    {
	        super();
	        
	        operation = "";
	        queried = "";
	        channel = "";
	        
	        if(element.getElementsByTagName("operation").getLength() > 0) {
			  	Element nodeOperation = (Element)element.getElementsByTagName("operation").item(0);
			  	operation = nodeOperation.getTextContent();
			}       
	        
	        if(element.getElementsByTagName("queried").getLength() > 0) {
			  	Element nodeQueried = (Element)element.getElementsByTagName("queried").item(0);
			  	queried = nodeQueried.getTextContent();
			}
	        
	        if(element.getElementsByTagName("channel").getLength() > 0) {
			  	Element nodeChannel = (Element)element.getElementsByTagName("channel").item(0);
			  	channel = nodeChannel.getTextContent();
			}
	    }
	}

	/**
	 * Each of the seven fields starts as the empty string and takes the text of the first
	 * descendant element with its name. getElementsByTagName searches all descendants, so a nested
	 * tag of the same name also counts.
	 */
	public class Object {
		public  String home_team;
		public  String away_team;
		public  String category;
		public  String event;
		public  String type;
		public  String team;
		public  String player;
		
		public Object(Element element)
	    {
	        super();
	        
	        home_team = "";
	        away_team = "";
	        team = "";
	        category = "";
	        event = "";
	        type = "";
	        player = "";
	        
	        if(element.getElementsByTagName("home_team").getLength() > 0) {
			  	Element nodeHomeTeam = (Element)element.getElementsByTagName("home_team").item(0);
			  	home_team = nodeHomeTeam.getTextContent();
			}

	        if(element.getElementsByTagName("away_team").getLength() > 0) {
			  	Element nodeAwayTeam = (Element)element.getElementsByTagName("away_team").item(0);
			  	away_team = nodeAwayTeam.getTextContent();
			}  
	        
	        if(element.getElementsByTagName("team").getLength() > 0) {
			  	Element nodeTeam = (Element)element.getElementsByTagName("team").item(0);
			  	team = nodeTeam.getTextContent();
			}  
	        
	        if(element.getElementsByTagName("category").getLength() > 0) {
			  	Element nodeCategory = (Element)element.getElementsByTagName("category").item(0);
			  	category = nodeCategory.getTextContent();
			}  
	        
	        if(element.getElementsByTagName("event").getLength() > 0) {
			  	Element nodeEvent = (Element)element.getElementsByTagName("event").item(0);
			  	event = nodeEvent.getTextContent();
			}  
	        
	        if(element.getElementsByTagName("type").getLength() > 0) {
			  	Element nodeType = (Element)element.getElementsByTagName("type").item(0);
			  	type = nodeType.getTextContent();
			}  
	        
	        if(element.getElementsByTagName("player").getLength() > 0) {
			  	Element nodePlayer = (Element)element.getElementsByTagName("player").item(0);
			  	player = nodePlayer.getTextContent();
			} 
	    }
	}
    
}
