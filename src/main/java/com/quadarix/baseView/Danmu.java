/*
 * Scrolling bullet-comment overlay. addBullet sizes each text item, derives its display time and
 * speed from its character slots, and picks a line with pickLine to avoid overtaking. A 25 ms
 * Timer and onDraw on the UI thread share the bullets list, which is locked on where items are
 * read or changed. start must supply lines and timing before items can be added, and
 * setPlayPause(true) starts movement.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.quadarix.core.DanmuData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class Danmu extends View {
    private TextPaint textPaint = new TextPaint();
    /**
     * Base display time in ms for texts of maxLength slots or more; shorter texts add charDuration
     * per missing slot. Not a timestamp, unlike DanmuItem.startTime.
     */
    private long startTime;
    private long charDuration;
    private int maxLength;
    private int lineCount;
    private float lineHeight;
    private float baseline;
    private float topMargin = 2f;
    private RectF measureRect = new RectF();
    private Timer timer;
    private DanmuTimerTask timerTask;
    private long lastTick = 0;
    private Paint bulletPaint = new Paint();
    private PointF drawPoint = new PointF();
    private List bullets = new ArrayList();
    private Paint debugPaint = new Paint();

    public Danmu(Context context) {
        super(context);
        initPaints();
    }

    public Danmu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Danmu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /*********************************************************************************************
     * @methodType get
     ********************************************************************************************/
    private int pickLine(double bulletSpeed) {
        // A line is struck if an item on it has not fully entered from the right edge, or if the
        // faster new item would catch it before it leaves.
        List pickList = new ArrayList();
        for (int i = 0; i < lineCount; i++) {
            pickList.add(Integer.valueOf(i));
        }

        // 增加一个遍历，作为碰撞的后备
        List fullList = new ArrayList(pickList);

        synchronized (bullets) {
            for (Iterator iterator = bullets.iterator(); iterator.hasNext(); ) {
                DanmuItem i = (DanmuItem) iterator.next();

                if (i.width + i.x > getWidth()) {
                    // 前一个弹幕还没有进入屏幕
                    pickList.remove(Integer.valueOf(i.line));
                } else {
                    // Example: view width 1000, item at x=600, width 200, speed 0.2 px/ms leaves
                    // in 800/0.2 = 4000 ms. A new item at 0.3 px/ms closes the 200 px gap in
                    // 200/0.1 = 2000 ms, which is sooner, so the line is struck.
                    if (bulletSpeed > i.speed) {
                        // 如果新加入的弹幕速度比当前弹幕要快
                        // 预测两者是否会发生碰撞

                        // 前一个弹幕完全消失的时间
                        double bulletsTimeToDisappear = (i.x + i.width) / i.speed;

                        // 新弹幕追上前一个弹幕的时间
                        double bulletsTimeToCatchUp = (getWidth() - i.x - i.width)
                                / (bulletSpeed - i.speed);

                        // 如果追上时前一个弹幕还没消失，那就发生碰撞
                        if (bulletsTimeToCatchUp < bulletsTimeToDisappear) {
                            pickList.remove(Integer.valueOf(i.line));
                        }
                    }
                }
            }
        }
        // addBullet refuses to run when lineCount is 0, so fullList is never empty here and
        // nextInt gets a positive bound.
        if (pickList.isEmpty()) {
            // 极端情况下，如果每行都放了弹幕
            // 那么无视碰撞，随机选一行
            Random rand = new Random();
            rand.setSeed(Calendar.getInstance().getTimeInMillis());
            int rint = rand.nextInt(fullList.size());
            int pickItem = (Integer) fullList.get(rint);

            return pickItem;
        } else if (pickList.size() > 1) {
            Random rand = new Random();
            rand.setSeed(Calendar.getInstance().getTimeInMillis());
            int rint = rand.nextInt(pickList.size());
            int pickItem = (Integer) pickList.get(rint);

            return pickItem;
        } else {
            return (Integer) pickList.get(0);
        }
    }

    /**
     * Each character outside \x00-\xff counts as two and the others as one, then the total is
     * halved rounding up. For example, "abc" gives 3, so 2 slots.
     */
    private int textSlots(String text) {
        String regEx = "[^\\x00-\\xff]"; // 匹配中文及全角字符
        String subText = "**";
        int textShowingLength = 0;
        textShowingLength = text.replaceAll(regEx, subText).length(); // 显示长度，中文2个字符，英文一个
        int textSlots = 0;
        if (textShowingLength % 2 == 0) {
            textSlots = textShowingLength / 2;
        } else {
            textSlots = textShowingLength / 2 + 1;
        }
        return textSlots;
    }

    /*********************************************************************************************
     * @methodType set
     ********************************************************************************************/
    private void setTiming(long cd, long st, int ml) {
        startTime = st;
        maxLength = ml;
        charDuration = cd;
    }

    /**
     * Returns false without adding anything until start has given a positive line count and line
     * height. te colours the fill paint and me the stroke paint.
     */
    private boolean addBullet(String bt, int te, int me, boolean mb) {
        if (lineCount <= 0 || lineHeight <= 0) {
            return false;
        }
        DanmuItem e = new DanmuItem(this);
        e.text = bt;

        e.fillPaint = new TextPaint();
        e.fillPaint.setTextSize(lineHeight);
        e.fillPaint.setColor(te);
        e.fillPaint.setStyle(Paint.Style.FILL);

        e.strokePaint = new TextPaint();
        e.strokePaint.setTextSize(lineHeight);
        e.strokePaint.setColor(me);
        e.strokePaint.setStyle(Paint.Style.STROKE);
        e.strokePaint.setStrokeWidth(lineHeight / 50);

        e.width = e.fillPaint.measureText(bt);
        e.startTime = Calendar.getInstance().getTimeInMillis();

        e.lastTime = e.startTime;

        e.hasBorder = mb;

        int slots = textSlots(bt);

        // Example: startTime 5000, maxLength 20, charDuration 100 and 5 slots give 5000 + 15*100 =
        // 6500 ms.
        if (slots >= maxLength) {
            e.duration = startTime;
        } else {
            e.duration = startTime + (maxLength - slots) * charDuration;
        }

        // In px per ms, covering the view width plus the text width within duration, so the item
        // is past the left edge when it expires. For example, 2120 px over 6500 ms is about 0.33.
        e.speed = (getWidth() + e.width) / e.duration;
        e.x = getWidth();
        // The line is picked before the item joins the list, so pickLine never tests it against
        // itself.
        e.line = pickLine(e.speed);

        e.y = e.line * lineHeight + baseline + topMargin;

        if (mb) {
            e.borderPaint = new Paint();
            e.borderPaint.setStyle(Paint.Style.STROKE);
            e.borderPaint.setStrokeWidth(2);
            e.borderPaint.setColor(0xff2D90F5);

            // Pads the text by 1 px on each side, from the line top to the line bottom.
            e.borderRect = new RectF(e.x - 1, e.y - baseline - 1, e.x + e.width + 1, e.y -
                    baseline + lineHeight + 1);
        }

        synchronized (bullets) {
            bullets.add(e);
        }

        return true;
    }

    private void clearBullets() {
        synchronized (bullets) {
            bullets.clear();
        }
        invalidate();
    }

    private void initPaints() {
        bulletPaint.setColor(0xffffffff);
        bulletPaint.setStyle(Paint.Style.FILL);

        debugPaint.setColor(0xffff0000);
        debugPaint.setStyle(Paint.Style.FILL);
        debugPaint.setTextSize(40.0f);
    }

    private void pauseScroll() {
        // pause timer
        stopTimer();
    }

    /**
     * Moves each item by speed times the ms since its lastTime and drops items older than
     * duration. Expired items are collected and removed after the loop, because removing during
     * iteration throws ConcurrentModificationException.
     */
    final void moveBullets() {
        synchronized (bullets) {
            long currTime = Calendar.getInstance().getTimeInMillis();
            List toRemove = new ArrayList();
            for (Iterator iterator = bullets.iterator(); iterator.hasNext(); ) {
                DanmuItem i = (DanmuItem) iterator.next();
                if (currTime - i.startTime > i.duration) {
                    toRemove.add(i);
                } else {
                    i.x = (float) (i.x - i.speed * (currTime - i.lastTime));
                    if (i.hasBorder) {
                        i.borderRect.left = i.x;
                        i.borderRect.right = i.x + i.width;
                    }
                    i.lastTime = currTime;
                }
            }

            if (!toRemove.isEmpty()) {
                bullets.removeAll(toRemove);
                toRemove.clear();
            }
        }
    }

    /**
     * Shifts each startTime forward by the pause length so the item's age is unchanged, and resets
     * lastTime so the pause adds no movement. For example, startTime 1000 and lastTime 3000
     * resumed at 10000 become 8000 and 10000, still 2000 ms old.
     */
    private void resumeScroll() {
        long currTime = Calendar.getInstance().getTimeInMillis();
        synchronized (bullets) {
            for (Iterator iterator = bullets.iterator(); iterator.hasNext(); ) {
                DanmuItem i = (DanmuItem) iterator.next();
                i.startTime = currTime - (i.lastTime - i.startTime);
                i.lastTime = currTime;
            }
        }

        // Stopping first keeps a second Timer from running beside the old one.
        stopTimer();
        startTimer();
    }

    /*********************************************************************************************
     * @methodType startTimer
     ********************************************************************************************/
    private void startTimer() {
        timer = new Timer();
        timerTask = new DanmuTimerTask(this);
        // Ticks start with no delay and repeat every 25 ms on the Timer's own thread, which is why
        // bullets is locked.
        timer.schedule(timerTask, 0, 25);
    }

    /**
     * Can be called repeatedly; the null checks skip parts already stopped.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void setLineCount(int val) {
        lineCount = val;
        if (lineCount > 0) {
            // Example: a 304 px view with 10 lines gives (304 - 4) / 10 = 30 px. Before layout the
            // height is 0, so lineHeight goes negative and addBullet refuses items until onMeasure
            // recomputes it.
            lineHeight = (getHeight() - topMargin * 2) / lineCount;
            TextPaint tempPaint = new TextPaint();

            tempPaint.setTextSize(lineHeight);
            baseline = lineHeight - tempPaint.getFontMetrics().bottom; // bottom为os的bound
        } else {
            lineHeight = 0;
        }
    }

    /*********************************************************************************************
     * @methodType reset
     ********************************************************************************************/
    public void clear() {
        clearBullets();
    }

    /**
     * setTiming takes cd before st, so st becomes startTime and cd becomes charDuration.
     */
    public void start(long st, int cd, int lc, int ml) {
        setLineCount(lc);
        setTiming(cd, st, ml);
    }

    /**
     * With lineCount and lineHeight at 0, addBullet returns false until start is called again.
     */
    public void reset() {
        stopTimer();
        bullets.clear();
        lineCount = 0;
        charDuration = 0;
        startTime = 0;
        maxLength = 0;
        lineHeight = 0;
        baseline = 0;
    }
    
    /*********************************************************************************************
     * @methodType onDraw onMeasure
     ********************************************************************************************/
    @Override
    protected void onDetachedFromWindow() {
    	// Cancelling the timer ends its thread once the view leaves the window.
    	super.onDetachedFromWindow();
    	stopTimer();
    }

    /**
     * Border first, then fill text, then outline text on top at the same baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (bullets) {
            for (Iterator iterator = bullets.iterator(); iterator.hasNext(); ) {
                DanmuItem i = (DanmuItem) iterator.next();
                if (i.hasBorder) {
                    canvas.drawRect(i.borderRect, i.borderPaint);
                }
                canvas.drawText(i.text, i.x, i.y, i.fillPaint);
                canvas.drawText(i.text, i.x, i.y, i.strokePaint);
            }
        }
    }

    /**
     * Recomputes line height and baseline from the measured height, so a line count set before
     * layout gets real sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (lineCount > 0) {
            lineHeight = (getMeasuredHeight() - topMargin * 2) / lineCount;
            textPaint.setTextSize(lineHeight);
            baseline = lineHeight - textPaint.getFontMetrics().bottom; // bottom为os的bound
        } else {
            lineHeight = 0;
        }

        measureRect.right = getMeasuredWidth();
        measureRect.top = 0;
        measureRect.left = measureRect.right - 120;
        measureRect.bottom = 60;
        drawPoint.x = measureRect.left;
        drawPoint.y = measureRect.centerY() + 15;
    }

    /*********************************************************************************************
     * @methodType setData
     ********************************************************************************************/
    public void setData(DanmuData da) {
        // Null items are skipped. The outline is opaque black, and addBullet's result is dropped.
        if (da != null) {
            addBullet(da.text, da.color, 0xff000000, da.hasBorder);
        }
    }

    public void setDatas(List list) {
        // The loop's update clause passes each element to setData; the loop body is empty.
        for (Iterator iterator = list.iterator(); iterator.hasNext();
             setData((DanmuData) iterator.next())) {
        }
    }

    /*********************************************************************************************
     * @methodType setPlayPause
     ********************************************************************************************/
    public void setPlayPause(boolean pos) {
        // Only resumeScroll starts the timer, so items stay still until setPlayPause(true).
        if (pos) {
            resumeScroll();
        } else {
            pauseScroll();
        }
    }
}
