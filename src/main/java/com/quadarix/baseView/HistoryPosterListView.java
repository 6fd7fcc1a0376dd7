/*
 * Groups history items by date into today, yesterday and earlier buckets, then shows them ten
 * poster slots per page, two rows of five, with a day label for each row and a page counter.
 * setData fills the buckets using getDayGroup, resets the page count and the poster list, then
 * calls loadPage(0). loadPage uses buildPage and getItemAt to map slot indexes onto the buckets.
 * Each non-empty group is padded to a whole row, so a row never mixes days. Key events go to the
 * edit/clear button row while editFocused is set and to the poster list otherwise.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.common.HistoryItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryPosterListView extends RelativeLayout {
	   /**
	    * Kept before initViews runs, because inflation reads this field.
	    */
	   private Context context;
	    private TextView pageTitle = null;
	    private TextView tagTitle = null;
	    ListPosterLayoutView posterList = null;
	    int pageIndex = 0;
	    int totalPages = 0;
	    OkKeyListener pageListener = null;
	    PosterListener actionListener = null;
	    /**
	     * Indexed by the group number from getDayGroup; index 3 stands for an empty slot.
	     */
	    private String[] dayLabels = { "今天", "昨天", "更早", "" };
	    private ImageView yesIcon;
	    /**
	     * 1 is normal browsing and 2 is edit mode; BACK in mode 2 calls resetEditMode, which sets
	     * 1 again.
	     */
	    int mode = 1;
	    private TextView todayText;
	    private TextView yesterdayText;
	    private PosterListener defaultActionListener = new PosterActionListener(this);
	private OkKeyListener defaultPageListener = new PosterPageListener(this);
	    TextView editText;
	    TextView deleteText;
	    View timeline;
	    ImageView focusImage;
	    Button editButton;
	    Button btnClear;
	    boolean pendingRefresh;
	    /**
	     * While true, dispatchKeyEvent handles keys for the edit and clear buttons instead of
	     * passing them to the poster list.
	     */
	    boolean editFocused;
	    HideHistoryListener hideHistoryListener;
	   
	    
	    /**
	     * The three buckets hold slots in display order; getItemsByGroup maps group numbers 0 to 2
	     * onto them.
	     */
	    List todayItems = new ArrayList();
	    List yesterdayItems = new ArrayList();
	    List earlierItems = new ArrayList();

	    /**
	     * Reference dates for getDayGroup; yesterday is rebuilt in each setData call, and itemDate
	     * is reused as scratch for every item compared.
	     */
	    Calendar now = Calendar.getInstance();
	    Calendar yesterday = Calendar.getInstance();
	    Calendar itemDate = Calendar.getInstance();

	    /**
	     * Every constructor stores the context before initViews, which inflates through it.
	     */
	    public HistoryPosterListView(Context context) {
	        super(context);
	        this.context = context;
	        initViews();
	    }

	    public HistoryPosterListView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	        initViews();
	    }

	    public HistoryPosterListView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        this.context = context;
	        initViews();
	    }
	    
	    /**
	     * A date that fails to parse falls back to 2000-01-01, so getDayGroup always has a date
	     * and such items normally land in group 2.
	     */
	    private Date parseDate(String date) {
	      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	  Date t = null;
	  try {
	    t = df.parse(date);
	  } catch (ParseException e) {
	    e.printStackTrace();
	  }

	  if (t == null)
	    try {
	      t = df.parse("2000-01-01");
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }

	  return t;
	    }

	    /**
	     * Both numbers above 999 show as 999+, and the current page is drawn in the highlight
	     * color before the slash.
	     */
	    final void showPageNumber(int i, int j) {
	        String str1 = String.format("%d", new Object[] { Integer.valueOf(i) });
	        String str2 = String.format("%d", new Object[] { Integer.valueOf(j) });
	        String str3 = String.format("<font color='#dbb634'>%s</font>/%s页", new Object[] {(i > 999 ? "999+" : str1), (j > 999 ? "999+" : str2) });
	        pageTitle.setText(Html.fromHtml(str3));
	    }

	    private void initViews() {
	        View view = LayoutInflater.from(context).inflate(R.layout.view_default_posterlist, this, true);
	        timeline = view.findViewById(R.id.timeline);
	        todayText = ((TextView)view.findViewById(R.id.text_today));
	        yesterdayText = ((TextView)view.findViewById(R.id.text_yes));
	        editText = ((TextView)view.findViewById(R.id.text_edit));
	        deleteText = ((TextView)view.findViewById(R.id.text_delete));
	        // The delete label and the clear button stay hidden until edit mode shows them.
	        deleteText.setVisibility(View.INVISIBLE);
	        yesIcon = ((ImageView)findViewById(R.id.img_yes));
	        tagTitle = (TextView) view.findViewById(R.id.collect_tagTitle);
	        pageTitle = (TextView) view.findViewById(R.id.collect_pageTitle);
	        posterList = (ListPosterLayoutView) view.findViewById(R.id.collect_posterListWall);
	        focusImage = (ImageView)findViewById(R.id.button_focus);
	        editButton = (Button)findViewById(R.id.button_edit);
	        btnClear = (Button)findViewById(R.id.button_clear);
	        btnClear.setVisibility(View.INVISIBLE);
	        editButton.setOnFocusChangeListener(new EditFocusListener(this));
	        editButton.setOnClickListener(new EditClickListener(this));
	        btnClear.setOnClickListener(new ClearClickListener(this));
	        btnClear.setOnFocusChangeListener(new ClearFocusListener(this));
	        bindPosterList();
	    }
  
	    /**
	     * Routes poster-list actions and page events to this view's default listeners.
	     */
	    private void bindPosterList() {
	      posterList.setPosterStyle(2, 5, 3, "phonecollect");
	      posterList.setListeners(defaultActionListener, defaultPageListener);
	    }

	    /**
	     * Slots 0 and 5 are the first cells of the two rows, so each gives the day group of its
	     * whole row.
	     */
	    final void loadPage(int paramInt)
	    {
	      List localList = buildPage(paramInt);
	      if (localList != null)
	      {
	        posterList.setHistoryPageData(paramInt, totalPages, localList);
	        int i = getDayGroup((HistoryItem)localList.get(0));
	        int j = getDayGroup((HistoryItem)localList.get(5));
	        updateTitles(i, j);
	      }
	    }

	    /**
	     * Returns 0 for today or a later date, 1 for yesterday, 2 for anything older and 3 for a
	     * null slot.
	     */
	    int getDayGroup(HistoryItem historyItem) {
	    int group = 0;
	     if(historyItem != null) {
	    	 itemDate.setTime(parseDate(historyItem.date));
	    	 if((now.get(Calendar.YEAR) < itemDate.get(Calendar.YEAR)) || (now.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) < itemDate.get(Calendar.DAY_OF_YEAR))) {
	    		 group = 0;
	    	 } else if(now.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == itemDate.get(Calendar.DAY_OF_YEAR)) {
	    		 group = 0;
	    	 } else {
	    		 if(itemDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
	    				 && itemDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
	    			 group = 1;
	    		 } else {
	    			 group = 2;
	    		 }
	    	 }
	     } else {
	    	 group = 3;
	     }
	     return group;
	    }

	    /**
	     * Always returns ten slots starting at index * 10; page 2 covers slots 20 to 29, and slots
	     * past the data come back as null.
	     */
	    List buildPage(int index) {
	      int index1 = index * 10;
	      List<HistoryItem> ret = new ArrayList<HistoryItem>();
	      for(int i = 0; i < 10 ; i++) {
	    	  ret.add(getItemAt(index1 + i));
	      }
	      return ret;
	    }

	    /**
	     * Restores browsing mode: hides the clear button and delete label, resets the label texts
	     * and colors, and moves the focus image back to X 0. The edit button gets focus back only
	     * if the edit row had it.
	     */
	    public void resetEditMode() {
	    	btnClear.setVisibility(View.INVISIBLE);
	    	deleteText.setTextColor(-1292898321);
	    	editText.setTextColor(-1292898321);
	    	editText.setText("编辑历史");
	        ViewHelper.setTranslationX(focusImage,0.0F);
	        if (editFocused) {
	        	editButton.requestFocus();
	        }
	    	deleteText.setVisibility(View.INVISIBLE);
	    	mode= 1;
	        posterList.setHistoryMode(1);
	    }

	    /**
	     * When the rows share a group, or the second row is empty, the second label is cleared and
	     * the icon moves up by a scaled 55.
	     */
	    void updateTitles(int firstLine, int secondLine) {
	    	todayText.setText(dayLabels[firstLine]);
	    	yesterdayText.setText(dayLabels[secondLine]);
	        if(firstLine != secondLine && secondLine != 3) {
	        	 ViewHelper.setTranslationY(yesIcon, 0.0F);
	        } else {
	        	yesterdayText.setText("");
	       	 	ViewHelper.setTranslationY(yesIcon, ScreenAdapter.scale(-55));
	        }
	      }
	    public void setListeners(PosterListener action, OkKeyListener key) {
	        actionListener = action;
	        pageListener = key;
	      }
	      public void setEditText(String text) {
	    	  editText.setText(text);
	      }
	      /**
	       * With filter 1 every item goes to the earlier bucket unchecked; otherwise each item is
	       * classified by date.
	       */
	      public void setData(ArrayList dataSource, int filter) {
	        todayItems.clear();
	        yesterdayItems.clear();
	        earlierItems.clear();
	          if (filter == 1) {
	            earlierItems.addAll(dataSource);
	          } else {
	            // Field 6 is Calendar.DAY_OF_YEAR, so this sets the date to one day before now.
	            yesterday = Calendar.getInstance();
	            yesterday.add(6, -1);
	            boolean isOther = false;
	            int length = dataSource.size();
	            for (int i = 0; i < length; i++) {
	              // After the first earlier item, the rest go to earlier without any date check,
	              // which groups correctly only when the input is newest first.
	              if(isOther) {
	            	  earlierItems.add((HistoryItem)dataSource.get(i));
	              } else {
		              // Null items give group 3, which no case handles, so they are skipped unless
		              // they come after an earlier item.
		              switch (getDayGroup((HistoryItem)dataSource.get(i))) {
		              case 0:
		            	  todayItems.add((HistoryItem)dataSource.get(i));
		            	  break;
		              case 1:
		            	  yesterdayItems.add((HistoryItem)dataSource.get(i));
		            	  break;
		              case 2:
		            	  earlierItems.add((HistoryItem)dataSource.get(i));
		            	  isOther = true;
		            	  break;
		              }  
	              }
	            }
	          }
	          // Always restarts on page one after new data.
	          pageIndex = 0;
	          totalPages = getTotalPageNum();
	          posterList.clearFocusAnimation();
	          showPageNumber(pageIndex + 1, totalPages);
	          posterList.reset();
	          loadPage(0);
	    }
	public void setTimelineVisible(boolean visible) {
    if (visible)
      timeline.setVisibility(View.VISIBLE);
    else
      timeline.setVisibility(View.GONE);
  }

  /**
   * Returns null for any group outside 0 to 2.
   */
  List getItemsByGroup(int group) {
    List localObject;
    switch (group) {
    case 0:
    	localObject = todayItems;
    	break;
    case 1:
    	localObject = yesterdayItems;
    	break;
    case 2:
    	localObject = earlierItems;
    	break;
    default:
    	localObject = null;
    	break;
    }
    
    return localObject;
    }

    /**
     * Removes the selected item from the first bucket that holds it, searching today, then
     * yesterday, then earlier.
     */
    void removeCollectItem() {
      for(int i = 0; i < 3; i++) {
    	  if(getItemsByGroup(i).remove(getCollectItem())) break;
      }
    }

    /**
     * Walks the groups, skipping empty ones, and adds up each group's size padded to a multiple of
     * five. For today 7, yesterday 3 and earlier 12, today covers slots 0 to 9, so slot 8 is null
     * padding; yesterday covers slots 10 to 14, so slot 12 returns yesterday item 2.
     */
    HistoryItem getItemAt(int index) {
      int theday = 0;
      int sum = 0;
      int gap;
      for(int i = 0; i < 3; i++) {
        List items = getItemsByGroup(i);
        int itemNum = items.size();
        if(itemNum == 0) continue;
    	  gap = 5 - (itemNum % 5);
    	  if(itemNum % 5 == 0)
    		  gap = 0;
        sum += gap + itemNum;
        if(index < sum) {
        	// Turns the index into an offset within this group; offsets past the real items are
        	// padding.
        	theday = index -   theday;
        return  theday < itemNum ? (HistoryItem)items.get(theday) : null ;
        }
        theday = sum;
      }
      return null;
    }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) 
  {
    boolean associateKey = true; 
    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    	// In edit mode (mode 2) BACK only leaves edit mode and returns false, which tells
    	// HistoryActivity.onKeyBack that the list used the key; otherwise true lets it leave the page.
    	associateKey = mode != 2;
    	if(mode == 2 ) resetEditMode();
    	return associateKey;
    } else if(editFocused) {
    	// DOWN moves focus back into the poster list and clears the edit-row highlight.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
    		deleteText.setTextColor(-1292898321);
    		editText.setTextColor(-1292898321);
    		editFocused = false;
    		posterList.focusLastItemInRow();
    		posterList.setFocus(true);
    		focusImage.setVisibility(View.INVISIBLE);
    	}
    	// Only the key-down of center or enter clicks the focused button, so one press clicks
    	// once.
    	if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(editButton.isFocused()) {
    			editButton.performClick();
    			} else {
    			btnClear.performClick();	
    		}
    	}
    	// RIGHT reaches the clear button only while edit mode shows it.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && btnClear.getVisibility() == View.VISIBLE) {
    		btnClear.requestFocus();
    	}
    	// LEFT from the edit button leaves the row, tells the action listener, and returns false
    	// so the parent can handle the key.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && editButton.isFocused()) {
    		focusImage.setVisibility(View.INVISIBLE);
    		if (actionListener != null)  actionListener.onAction(1,1);
    		editFocused = false;
    		return false;
    	}  if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !editButton.isFocused() ) {
    		editButton.requestFocus();
    	}
    		// The edit row returns true for every other key.
    		return associateKey;
    } else {
    	associateKey = posterList.dispatchKeyEvent(event);
    	return associateKey;
    }
  }
  public HistoryItem getCollectItem() {
      return posterList != null ? posterList.getSelectHistoryItem() : null;
    }
  /**
   * Calendar field 5 is DAY_OF_MONTH, so this is today's day of the month plus one.
   */
  int getSystemDay() {
    return 1 + Calendar.getInstance().get(5);
  }
  /**
   * Each group takes ceil(n / 5) rows, and the total number of rows is halved, rounding up. For 7,
   * 3 and 12 items that is 2 + 1 + 3 = 6 rows, and (1 + 6) / 2 gives 3 pages; with no items it
   * gives 0.
   */
  int getTotalPageNum() {
    return (1 + 
      (4 + todayItems.size()) / 5 +
      (4 + yesterdayItems.size()) / 5 +
      (4 + earlierItems.size()) / 5) / 2;
  }
  /**
   * Losing focus also sets the edit label back to its idle color.
   */
  public void setFocus(boolean value) {
	  posterList.setFocus(value);
	  if(!value)
	  editText.setTextColor(-1292898321);
  }
  public void setHideHistory(HideHistoryListener listener) {
	  hideHistoryListener = listener;
  }
  public void setTitle(String str){
 	tagTitle.setText(str);
 }
}
