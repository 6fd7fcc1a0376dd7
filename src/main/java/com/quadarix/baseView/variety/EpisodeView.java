/*
 * Shows a program's episodes as a three-column poster grid (NewGridView) beside a vertical list of
 * section labels, and routes remote-control keys between the two. setData fills items, the
 * position-to-episode map the grid adapter reads. It also fills sectionBoundaries, the row where
 * each section ends, with either numbered page ranges or at most three month sections. While
 * isRight is set, up and down keys step through sections and scroll the grid to each section's
 * first row. Otherwise keys go to the grid, and center or enter reports the selected item to the
 * click listener.
 */
package com.quadarix.baseView.variety;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.adapter.PosterAdapter;
import com.quadarix.adapter.TextListAdapter;
import com.quadarix.data.ChosenHolder;
import com.quadarix.data.ChosenListener;
import com.quadarix.data.DetailData;
import com.quadarix.data.EpisodeGroup;
import com.quadarix.data.EpisodeItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EpisodeView
 extends RelativeLayout
{

    TextView currentSectionView;


    private Context context;  
    private ImageView rightArrow;
    private ImageView focusImage = null;
    ImageView shadeImage = null;
    
    int rightPanelState=0;//0：隐藏 1:显示
    
    int focusIndex = 0; // 当前焦点在的页面中位置

    int currentRow = 0;
    int pageCount = 0;

    StateListener stateListener = null;

    /**
     * Section label views, indexed by section number; rebuildMonthSections removes them, and
     * updateSectionStyles and setRightFocus restyle them.
     */
    ArrayList sectionViews = new ArrayList();
    /**
     * Month mode only: per section, the value the key handler turns into focusIndex when that
     * section is entered.
     */
    ArrayList monthStartIndexes = new ArrayList();
    /**
     * Per section, the exclusive end row, so section i covers rows from entry i-1 (or 0) up to
     * entry i; month mode ends the list with Integer.MAX_VALUE.
     */
    ArrayList sectionBoundaries = new ArrayList();
    ArrayList tempList = new ArrayList();	
    ArrayList sectionTitles = new ArrayList();
    /**
     * Grid position to EpisodeItem, shared with the PosterAdapter; in month mode some positions
     * hold null to pad a group to a full row of three.
     */
    SparseArray items = new SparseArray();
    int displayMode = 0; // 0：按集数分页，1：按月份分组
    int pageSize;
    
    /**
     * Read only by buildSections: true labels pages from 1 upward, false counts down from the last
     * episode.
     */
    boolean ascending = true;

    private ChosenListener sectionSelectListener = new SectionSelectListener(this);
    private ChosenListener sectionFocusListener=new SectionFocusListener(this);
    FocusListener sectionChangeListener=new SectionChangeListener(this);

    boolean isRight;
    
    boolean hasFocusedList; //列表是否已获得过焦点
    
    EpisodeListener episodeListener;

    
    /**
     * true moves focus to the section list and hides the grid's focus frame; false does the
     * reverse.
     */
    void setRight(boolean flag)
    {
        sectionList.setVisible(flag);
        isRight = flag;
        setFocus(!flag);
    }
    

    public void setListener(EpisodeListener listener)
    {
        episodeListener = listener;
    }

    private int lastPosition = 0;

    private int dataCount = 0;

    public boolean getDataVaild()
    {
        return dataCount > 0;
    }

   
    DetailData data;
    String dataId;
    
    public void setData(DetailData data)
    {
        // A second call with the same id returns at once, keeping the current sections, grid and
        // focus state.
        if (this.data != null && dataId.equals(data.id))
            return;

        // The grid is built with unscaled 219x240 cells because NewGridView.initGrid scales its
        // stored size itself; the scaled values are stored at the end of this method, for
        // animateFocusTo.
        itemWidth =219;
        itemHeight =240;
        LayoutParams params = (LayoutParams) focusImage.getLayoutParams();

        params.width = 208;
        params.height = 166;
        focusImage.setLayoutParams(params);
        
        this.data = data;
        dataId = data.id;
        items.clear();
        this.sectionBoundaries.clear();
        this.monthStartIndexes.clear();
        
        int positionCount = 0;
        if (data.displayType == 0)//按集数分页
        {
            displayMode = 0;
            // The two listed episodeCount values force descending order; otherwise the order is
            // ascending only when updateCount equals episodeCount.
            if (Integer.parseInt(data.episodeCount) == 0 ||
            		Integer.parseInt(data.episodeCount) == 999999)
                ascending = false;
            else
                ascending =  (Integer.parseInt(data.updateCount) == Integer.parseInt(data.episodeCount));

            positionCount = this.data.episodes.size();

            PosterAdapter adapter = new PosterAdapter(context);
            
            for( int i=0;i<data.episodes.size();i++)
            {
            	items.put(i, (EpisodeItem) data.episodes.get(i));
            }
     
            adapter.setData(items);
            gridView.setAdapter(adapter, itemWidth, itemHeight);
        }
        else
        {
            this.sectionTitles.clear();

            this.displayMode = 1;

            if (this.data.episodeGroups.size() > 0)
            {
            	// The first group's title is the month of its first item's date, or the
            	// current-month label when that month equals the system month.
            	int month=parseMonth(((EpisodeItem) ((EpisodeGroup)(data.episodeGroups.get(0))).items.get(0)).date);
            	
                String monthText = month + "月";
                if (month == getSystemMonth())//如果是本月，标注为本月
                    monthText = "本月";
                this.sectionTitles.add(monthText);

                
                this.monthStartIndexes.add(0);
            }

            
            if (this.data.episodeGroups.size() > 1)
            {
               int month=parseMonth(((EpisodeItem) ((EpisodeGroup)(data.episodeGroups.get(1))).items.get(0)).date);
            	// An unparseable date (-1) or a month label equal to the first title yields the
            	// earlier label; since the first title may be the current-month label, the
            	// equality test only catches a repeated month number.
            	if (month==-1)
            	{
                    this.sectionTitles.add("更早");
            		
            	}
            	else
            	{
                   String monthText = month + "月";
                   if (monthText.equals(this.sectionTitles.get(0)))//判断跟第一个是否重复，若重复，最终标题为“更早”
                      monthText = "更早";
                   this.sectionTitles.add(monthText);
            	}
                // Counts the first group's items in pages of six, adding a partial page only past
                // three items: 10 items give 10/6=1 plus 1 for remainder 4, so 2.
                this.monthStartIndexes.add( ((EpisodeGroup)(data.episodeGroups.get(0))).items.size() / 6 + ((((EpisodeGroup)(data.episodeGroups.get(0))).items.size() % 6 > 3) ? 1 : 0));
                // Rows used by the first group, rounded up: 10 items need 4 rows of three.
                this.sectionBoundaries.add( ((EpisodeGroup)(data.episodeGroups.get(0))).items.size() / 3 + ((((EpisodeGroup)(data.episodeGroups.get(0))).items.size() % 3 > 0) ? 1 : 0));
            }
            if (this.data.episodeGroups.size() > 2)
            {
            	// Groups from index 3 on are appended into group 2's own items list, so that list
            	// changes inside the DetailData passed in, and everything past the second month
            	// lands in the third section.
            	ArrayList list=((EpisodeGroup)(data.episodeGroups.get(2))).items;
            	for (int i=3;i<data.episodeGroups.size();i++)//将两月选集以后的所有选集合并，并统一添加到更早下面
            	{
            		list.addAll(((EpisodeGroup)(data.episodeGroups.get(i))).items);
            	}
            	EpisodeGroup t=new EpisodeGroup();
            	t.items=list;
                
               this.sectionTitles.add("更早");
               // The third section's focus value is half the rows of the first two groups: 10 and
               // 5 items give (4+2)/2=3.
               this.monthStartIndexes.add((((EpisodeGroup)(data.episodeGroups.get(0))).items.size() / 3 + (((((EpisodeGroup)(data.episodeGroups.get(0))).items.size() % 3 > 0) ? 1 : 0)) + ((EpisodeGroup)(data.episodeGroups.get(1))).items.size() / 3 + (((((EpisodeGroup)(data.episodeGroups.get(1))).items.size() % 3 > 0) ? 1 : 0))) / 2);
               // The second boundary adds group 1's rows to group 0's: 4+2=6, so rows 4 and 5
               // belong to the second section.
               this.sectionBoundaries.add(((Integer) this.sectionBoundaries.get(0)).intValue() + ((EpisodeGroup)(data.episodeGroups.get(1))).items.size() / 3 + (((((EpisodeGroup)(data.episodeGroups.get(1))).items.size() % 3 > 0) ? 1 : 0)));
            }
            
            // The closing Integer.MAX_VALUE boundary puts every remaining row in the last section
            // for selectSectionByRow.
            this.sectionBoundaries.add( Integer.MAX_VALUE);
            
            
            int p = 0;
            for (int i = 0; i < data.episodeGroups.size(); i++)//将多月的影片转成单页（老式页面）显示
            {
                if (i > 0 && p % 3 > 0)
                    p += 3 - (p % 3);

                // Group 2 already holds every later group, so stopping at index 3 still places
                // every item.
                if (i == 3)//只考虑前三月的
                    break;

                for (int j = 0; j < ((EpisodeGroup) data.episodeGroups.get(i)).items.size(); j++)
                {
                    this.items.put(p, ((EpisodeGroup) data.episodeGroups.get(i)).items.get(j));
                    p++;
                }

                // items.size() counts padding keys too, so this fills out the current group's last
                // row: 10 items add nulls at 10 and 11, and a following group of 5 fills 12 to 16
                // plus a null at 17.
                if (this.items.size() % 3 != 0)
                {
                    int n = 3 - (this.items.size() % 3);
                    for (int j = 0; j < n; j++)//每排补空
                    {
                        this.items.put(p, null);
                        p++;
                    }
                }
            }

            positionCount = this.items.size() / 6 + (this.items.size() % 6 > 0 ? 1 : 0);//每页6个

            PosterAdapter adapter = new PosterAdapter(context);
            adapter.setData(items);
            gridView.setAdapter(adapter, itemWidth, itemHeight);
            }
        ScreenAdapter.getInstance(getContext()).adaptView(this);
        updateSectionStyles();

        // Episode mode builds numbered page ranges from positionCount; month mode builds its
        // labels from sectionTitles filled above.
        if (data.displayType == 0)
            buildSections(positionCount);
        else
            rebuildMonthSections();
        
        itemWidth =ScreenAdapter.scale(219);
        itemHeight =ScreenAdapter.scale(240);
     }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
    private ChosenHolder store;
    
    public EpisodeView(Context context)
    {
        super(context);
    	this.context=context;
    	initViews();
    }
	
	
	public EpisodeView (Context context, AttributeSet attrs) {
		super (context, attrs);
		this.context=context;
		initViews();
	}
	
	/**
	 * Reads a yyyyMMdd string and returns its month as 1 to 12 (Calendar months start at 0, hence
	 * the +1), or -1 when parsing fails.
	 */
	int parseMonth(String time)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null)
            return -1;
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        return month;

	}
	
	int getSystemMonth()
	{
		Calendar calendar=Calendar.getInstance();
		
		 int month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}

    /**
     * Styles the first section as focused, with larger text and the focus background, and the rest
     * as normal, and lifts rightArrow by one scaled 62-unit row to sit beside the first label.
     */
    void updateSectionStyles()
    {
        int top = ScreenAdapter.scale(62);
        
        for (int i = 0; i < sectionViews.size(); i++)
        {
                    
            currentSectionView = (TextView)sectionViews.get(i);
            if (i == 0)
            {
            	ViewHelper.setTranslationY(rightArrow, -top);
                currentSectionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_section_focus));
                currentSectionView.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
                currentSectionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(30f * ScreenAdapter.scaleRatio));

            }
            else
            {

            	currentSectionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_section_normal));
                currentSectionView.setTextColor(getResources().getColor(R.color.detail_button_normal_30));
                currentSectionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(26f * ScreenAdapter.scaleRatio));
            }
        }
    }

    /**
     * Picks the first section whose boundary exceeds row: with boundaries 4, 6 and MAX_VALUE, row
     * 5 selects section 1 and row 9 section 2. A row past every boundary leaves currentSection
     * unchanged.
     */
    void selectSectionByRow(int row)
    {
        for (int i = 0; i < sectionBoundaries.size(); i++)
        {
            if (row < ((Integer) sectionBoundaries.get(i)).intValue())
            {
                currentSection = i;
                sectionList.setSelection(i);
                break;
            }
        }
    }
    
    NewGridView gridView;
    public SectionListView sectionList;
    
    private int itemWidth = 219;
    private int itemHeight = 240;
    
    private void initViews(){
    	
		View container = LayoutInflater.from(context)
				.inflate(R.layout.view_episode, this, true);
        

		sectionList = (SectionListView) container.findViewById(R.id.sectionview);
		
		shadeImage = (ImageView) container.findViewById(R.id.list_shadeImage);
		focusImage = (ImageView) container.findViewById(R.id.list_focusImage);
        
		gridView=(NewGridView) container.findViewById(R.id.list_posterwall_layout);
		
        // The grid reports selection, leaving focus, reaching the top and row changes through
        // these listener objects, each of which holds this view.
        gridView.setSelectionChange(new GridSelectionListener(this));
        gridView.setLostFocusChange(new GridLostFocusListener(this));
        gridView.setUpDownChange(new GridUpDownListener(this));
        gridView.setUpdateRightChange(new GridUpdateRightListener(this));
        
        store = new ChosenHolder();
    }

    /**
     * Removes any old label views, adds a new right arrow, and gives the section list a copy of
     * sectionTitles with 182x62 cells.
     */
    void rebuildMonthSections()
    {
        if (sectionViews.size() > 0)
        {
            for (int i = 0; i < sectionViews.size(); i++)
                removeView((View) sectionViews.get(i));
            sectionViews.clear();
        }
        addRightArrow();

        List temp = new ArrayList();
        for (int i = 0; i < sectionTitles.size(); i++)
            temp.add((String) sectionTitles.get(i));

        TextListAdapter adapter = new TextListAdapter(getContext());
        adapter.setData(temp);

        sectionList.setSelectionChange(this.sectionChangeListener);
        sectionList.setAdapter(adapter, 182, 62);
    }
    
    void buildSections(int itemsCount)
    {
        // More than 90 episodes use pages of 90, otherwise 30; pageCount rounds up, so 100
        // episodes give 2 pages.
        if (itemsCount > 90)
            pageSize = 90;
        else
            pageSize = 30;
        int pageCount = (itemsCount / pageSize) + (itemsCount % pageSize == 0 ? 0 : 1);//页数

        addRightArrow();
        
        List temp=new ArrayList();
        if (this.ascending)
        {
            for (int i = 0; i < pageCount; i++)
            {
                int end = pageSize * (i + 1);
                if (end > itemsCount)
                    end = itemsCount;
                temp.add(new StringBuilder(String.valueOf( (pageSize * i + 1))).append("-").append(end).toString());
                
                // The ascending boundary is the row count through the page's last episode: 100
                // episodes in pages of 90 give 1-90 and 91-100 with boundaries 30 and 34.
                int boundary = (end / 3) + (end % 3 == 0 ? 0 : 1);
                this.sectionBoundaries.add(boundary);
            }
        }
        else
        {
            int end = itemsCount;
            for (int i = 0; i < pageCount; i++)
            {
                // Descending labels count down from itemsCount, so 100 episodes give 11-100 and
                // then 1-10; each boundary counts full pages, 30 then 60, even when the last page
                // is partial.
                int start = itemsCount - pageSize * (i + 1);
                if (start <= 0)
                    start = 0;

                temp.add(  new StringBuilder(String.valueOf(start + 1)).append("-").append(end).toString() );

                int boundary = pageSize * (i + 1) / 3;
                this.sectionBoundaries.add(boundary);
                end = start;
            }
        }
        
        TextListAdapter adapter = new TextListAdapter(getContext());
        adapter.setData(temp);
        
        sectionList.setSelectionChange(this.sectionChangeListener);
        sectionList.setAdapter(adapter, 182, 62);
    }

    
    /**
     * Each call creates and adds another arrow view, invisible at first, and lets ScreenAdapter
     * size it.
     */
    public void addRightArrow()
    {
    	rightArrow=new ImageView(getContext()) ;
    	
    	LayoutParams params=  new LayoutParams(212, 108);
    	params.leftMargin=646;
    	params.topMargin=68;
    	
    	
    	rightArrow.setLayoutParams(params);
    	rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_episode_right));
    	rightArrow.setVisibility(View.INVISIBLE);
    	this.addView(rightArrow);
        ScreenAdapter.getInstance(getContext()).adaptView(rightArrow);
    }
    
    
    /**
     * Restyles the old section as normal and slides rightArrow to the new one; the offset is
     * (position-1) scaled rows for every position, matching the -62 set for section 0 in
     * updateSectionStyles, so position 3 sits two rows down.
     */
    void setRightFocus(int position)
    {
    		if (currentSection != position) {

    			int top = ScreenAdapter.scale(62);
    			currentSectionView = ((TextView) sectionViews.get(currentSection));
                currentSectionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_section_normal));
                currentSectionView.setTextColor(getResources().getColor(R.color.detail_button_normal_30));
                currentSectionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(26f * ScreenAdapter.scaleRatio));
    			

    			currentSection = position;
    			currentSectionView = ((TextView) sectionViews.get(position));
    		 
                ViewPropertyAnimator.animate(rightArrow).translationY( position - 1 != 0 ? top * (position - 1) : 0).
                setListener(new FocusAnimListener(this));
   		}
    	 
    }
    int currentSection=0;
    
    
	/**
	 * Maps a position to its cell on a two-row page of six: index 10 gives 10%6=4, row 4/3=1 and
	 * column 4%3=1, so the frame moves one item right and one down.
	 */
	final void animateFocusTo(int targetIndex) {
	    int targetY = (int) (itemHeight * ( (targetIndex % 6) / 3));
	    int targetX = (int) (itemWidth * ( targetIndex % 3));
		
		ViewPropertyAnimator
				.animate(focusImage)
				.translationY(targetY)
				.translationX(targetX)
				.setDuration(100)
				.setListener(new ScrollEndListener(this, targetX, targetY));
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
    {
      boolean isHandled = false;

      // While the section list has focus every key event is consumed, key-up included, but only
      // key-down changes anything.
      if (isRight){
    	if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN)
    	switch(paramKeyEvent.getKeyCode())
    	{
    		case KeyEvent.KEYCODE_DPAD_DOWN:
        
          // Down moves only if a next section exists; while the list reports a lock the key is
          // swallowed with no change.
          if (this.currentSection + 1 < this.sectionBoundaries.size())
          {
            if (this.sectionList.getLock())
              return true;
            // The first move down from a collapsed panel reveals the grid's second row and tells
            // the listener the panel expanded.
            if (this.rightPanelState == 0){
              
              this.gridView.setRowsHidden(false);
              this.rightPanelState = 1;
              this.episodeListener.onExpandChanged(true);
            }
            this.sectionList.selectNext();
            this.currentSection += 1;
      
            if (this.displayMode == 0){
              // Episode mode: with pages of 30, entering section 2 gives 60/6-1=9.
              this.focusIndex = (this.pageSize * this.currentSection);
              this.focusIndex = (this.focusIndex / 6 - 1);//减掉提前滚动行
            }
            else{
             
              this.focusIndex = ((Integer)this.monthStartIndexes.get(this.currentSection) - 1);
            }
      
            if (this.focusIndex < 0)
              this.focusIndex = 0;
            // The previous section's boundary is the new section's first row, so the grid scrolls
            // there.
            this.gridView.scrollToRow(((Integer)this.sectionBoundaries.get(this.currentSection - 1)).intValue());
            this.lastPosition = (2 * (this.focusIndex + 1));
          }
          break;
        case KeyEvent.KEYCODE_DPAD_UP:
          if (this.currentSection > 0)
          {
            if (this.sectionList.getLock())
              return true;
            this.currentSection -= 1;
            this.sectionList.selectPrevious();
         
            if (this.displayMode == 0){
              this.focusIndex = (this.pageSize * this.currentSection);
              this.focusIndex /= 6;//从每页有几项计算至每页有几行
            }
            else{
              
              this.focusIndex = ((Integer)this.monthStartIndexes.get(this.currentSection)).intValue();
            }
            
             int i = 0;
             
              if (this.currentSection > 0)
            	  i=(((Integer)this.sectionBoundaries.get(this.currentSection - 1)).intValue());
            	 
            	  this.gridView.scrollToRow(i);
            this.lastPosition = (2 * this.focusIndex);
            this.focusIndex += 1;
          }
          else
          {
            // Up on the first section collapses the panel again, hiding the grid's second row.
            if (this.rightPanelState == 1)
            {
              this.gridView.setRowsHidden(true);
              this.rightPanelState = 0;
              this.episodeListener.onExpandChanged(false);
            }
          }
          break;
          
        case KeyEvent.KEYCODE_DPAD_LEFT://左
            setRight(false);
            break;
    	}
    	isHandled = true;
      }else{
        //键为确定而且 down 
    	  if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN 
    		  && (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER 	 ))
    	  {
    		  // Reports the item at the grid's selected position; the click listener must already
    		  // be set.
    		  EpisodeItem size = (EpisodeItem)items.get(this.gridView.getSeletion());
    		    this.itemClickListener.onItemClick(size);
    	     isHandled = true;
    	  }else{
    		  // The first other key after the grid gains focus only reveals the focus frame and
    		  // shade and is consumed, so it never moves the selection; later keys go to the grid
    		  // and are reported as unhandled.
    		  if (!this.hasFocusedList){
                  this.hasFocusedList = true;
                  this.focusImage.setVisibility(0);
                  this.shadeImage.setVisibility(0);
                  this.gridView.showFocus();//获取焦点动画
                  isHandled = true;
    		  }else {
    		      this.gridView.dispatchKeyEvent(paramKeyEvent);
    		      isHandled = false;
              }
    	  }
    	  
      }
      
      return isHandled;
    }
    
    public void setFocus(boolean flag)
    {
        if (flag)
        {
            focusImage.setVisibility(View.VISIBLE);
            shadeImage.setVisibility(View.VISIBLE);
            gridView.showFocus();//获取焦点动画
        }
        else
        {
            focusImage.setVisibility(View.INVISIBLE);
            shadeImage.setVisibility(View.INVISIBLE);
        }
    }


}
