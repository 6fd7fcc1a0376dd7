/*
 * Shows one page of up to ten recommendation tiles in a grid. The key handling treats slots 0–4 as
 * the top row and 5–9 as the bottom row. One cover view is moved over the highlighted tile.
 * bindPage and bindPageAt fill tiles from a MusicRecPage, hide unused slots and choose the
 * starting tile. Arrow keys move inside the grid and return false at an edge so the container can
 * turn the page. The center key opens the highlighted item through AppConfig.jump.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.quadarix.model.MusicRecItem;
import com.quadarix.model.MusicRecPage;
import com.quadarix.model.PlayInfo;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.app.AppConfig;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.LogUtil;
import com.quadarix.kids.R;

public class KidsMusicRecPanelView extends AbsoluteLayout {

    /**
     * Ten fixed slots. A page with more than ten items would index past these arrays in the bind
     * loops.
     */
    private ImageView[] bgImages = new ImageView[10];
    private int itemCount = 10;
    private ImageLoadView[] coverImages = new ImageLoadView[10];
    private View coverView;
    /**
     * Index of the highlighted tile. After any bind it is below itemCount, or 0 for an empty page.
     */
    private int position;
    private MusicRecPage page;

    public KidsMusicRecPanelView(Context context) {
        super(context);
        initViews();
    }

    public KidsMusicRecPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KidsMusicRecPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_kids_music_rec_panel, this);

        bgImages[0] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_0);
        bgImages[1] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_1);
        bgImages[2] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_2);
        bgImages[3] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_3);
        bgImages[4] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_4);
        bgImages[5] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_5);
        bgImages[6] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_6);
        bgImages[7] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_7);
        bgImages[8] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_8);
        bgImages[9] = (ImageView) findViewById(R.id.view_kids_music_rec_bg_9);
        // Slot backgrounds are fixed per slot and set once. Only the covers change with the page.
        ImageHelper.setImage(bgImages[0], R.drawable.kids_music_rec_bg0);
        ImageHelper.setImage(bgImages[1], R.drawable.kids_music_rec_bg1);
        ImageHelper.setImage(bgImages[2], R.drawable.kids_music_rec_bg2);
        ImageHelper.setImage(bgImages[3], R.drawable.kids_music_rec_bg3);
        ImageHelper.setImage(bgImages[4], R.drawable.kids_music_rec_bg4);
        ImageHelper.setImage(bgImages[5], R.drawable.kids_music_rec_bg5);
        ImageHelper.setImage(bgImages[6], R.drawable.kids_music_rec_bg6);
        ImageHelper.setImage(bgImages[7], R.drawable.kids_music_rec_bg7);
        ImageHelper.setImage(bgImages[8], R.drawable.kids_music_rec_bg8);
        ImageHelper.setImage(bgImages[9], R.drawable.kids_music_rec_bg9);

        coverView = findViewById(R.id.view_kids_music_rec_bg_cover);
        ImageHelper.setImage((ImageView) coverView, R.drawable.kids_music_rec_cover);

        coverImages[0] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_0);
        coverImages[1] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_1);
        coverImages[2] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_2);
        coverImages[3] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_3);
        coverImages[4] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_4);
        coverImages[5] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_5);
        coverImages[6] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_6);
        coverImages[7] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_7);
        coverImages[8] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_8);
        coverImages[9] = (ImageLoadView) findViewById(R.id.view_kids_music_rec_9);
    }

    /**
     * Places the cover at the tile's absolute x/y plus a small scaled offset, (-4, 1). Both views
     * must use AbsoluteLayout params for the casts to hold.
     */
    private void alignCover(int index) {
        AbsoluteLayout.LayoutParams lp = (LayoutParams) bgImages[index].getLayoutParams();
        AbsoluteLayout.LayoutParams vlp = (LayoutParams) coverView.getLayoutParams();
        vlp.x = lp.x + DimenUtil.scale(-4);
        vlp.y = lp.y + DimenUtil.scale(1);
        coverView.setLayoutParams(vlp);
    }

    /**
     * preIndex is the tile held on the previous page. Leaving an edge lands on the matching edge:
     * 0→4, 5→9, 4→0, 9→5. Any other value keeps the earlier position unchanged, without a range
     * check.
     */
    public void bindPage(MusicRecPage page, int preIndex) {
        this.page = page;
        itemCount = this.page.items.size();
        if (0 == preIndex) {
            position = 4;
            if (itemCount <= position) {
                // Example: with 3 items, 4 becomes 2. With no items, it becomes 0.
                position = Math.max(itemCount - 1, 0);
            }
        } else if (5 == preIndex) {
            // A page shorter than 10 items clamps position to the last item.
            position = 9;
            if (itemCount <= position) {
                position = Math.max(itemCount - 1, 0);
            }
        } else if (4 == preIndex) {
            position = 0;
        } else if (9 == preIndex) {
            position = 5;
            if (itemCount <= position) {
                // A page with five or fewer items puts the cursor on the first tile rather than
                // the last.
                position = 0;
            }
        }
        int i = 0;
        // Items fill slots in list order, and each visible slot gets its item's cover image URL.
        for (; i < itemCount; i++) {
            bgImages[i].setVisibility(View.VISIBLE);
            coverImages[i].setVisibility(View.VISIBLE);
            coverImages[i].setSrcNoDefault(((MusicRecItem) page.items.get(i)).imageUrl);
        }
        // INVISIBLE keeps the hidden slots' layout space, so the grid does not shift on a short
        // page.
        for (i = itemCount; i < 10; i++) {
            bgImages[i].setVisibility(View.INVISIBLE);
            coverImages[i].setVisibility(View.INVISIBLE);
        }
        alignCover(position);
    }

    /**
     * Unlike bindPage, the position is used as given. Any index past the last item falls back to
     * 0.
     */
    public void bindPageAt(MusicRecPage page, int index, boolean animation) {
        this.page = page;
        itemCount = this.page.items.size();
        position = index;
        if (itemCount <= position) {
            position = 0;
        }
        int i = 0;
        for (; i < itemCount; i++) {
            bgImages[i].setVisibility(View.VISIBLE);
            coverImages[i].setVisibility(View.VISIBLE);
            coverImages[i].setSrcNoDefault(((MusicRecItem) page.items.get(i)).imageUrl);
        }
        for (i = itemCount; i < 10; i++) {
            bgImages[i].setVisibility(View.INVISIBLE);
            coverImages[i].setVisibility(View.INVISIBLE);
        }
        alignCover(position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean ret = true;
        // Key releases return true, so the container treats them as handled by the panel.
        if (e.getAction() != KeyEvent.ACTION_DOWN) {
            return ret;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Column 0 of either row. Returning false lets the container page backwards.
                if (0 == position || 5 == position) {
                    return false;
                }
                position--;
                alignCover(position);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Example: with 7 items at position 6, 7 >= 7 holds, so the key is passed up.
                if (4 == position || position + 1 >= itemCount) {
                    return false;
                }
                position++;
                alignCover(position);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Only bottom-row tiles (5–9) can move up. Each one maps to the tile directly
                // above it.
                if (5 > position) {
                    return false;
                }
                position -= 5;
                alignCover(position);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Down works only from the top row, and only when a bottom row exists (at least 5
                // items).
                if (5 <= position || 5 > itemCount) {
                    return false;
                }
                position += 5;
                // Clamps to the last item. Example: 6 items at position 3 gives 8, which becomes
                // 5. With 8 items, 1 gives 6 and stays.
                if (itemCount <= position + 1) {
                    position = itemCount - 1;
                }
                alignCover(position);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Needs a bound page with an item at position. Pressing center on an empty page
                // would fail here.
                MusicRecItem item = (MusicRecItem) page.items.get(position);
                PlayInfo playInfo = new PlayInfo();
                playInfo.name = item.name;
                playInfo.id = item.id;
                // Type 1 is logged and jumps with target 4, carrying only name and id. Any other
                // type jumps with target 29 and also passes type, artist and image URL.
                if (1 == item.type) {
                    LogUtil.getInstance().record(1, "", item.id, item.name);
                    AppConfig.jump(4, playInfo);
                } else {
                    playInfo.type = item.type;
                    playInfo.artist = item.artist;
                    playInfo.imageUrl = item.imageUrl;
                    AppConfig.jump(29, playInfo);
                }
                break;
            }
            default:
                // Unlisted keys return false so the parent can handle them.
                ret = false;
                break;
        }
        return ret;
    }

    public int getPos() {
        return position;
    }

    /**
     * Shows or hides only the cover highlight; the tiles stay as they are.
     */
    public void setState(boolean visible) {
        if (visible) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

}
