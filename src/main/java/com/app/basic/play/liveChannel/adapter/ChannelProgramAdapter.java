package com.app.basic.play.liveChannel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.R;
import com.app.basic.play.liveChannel.LiveChannelCallbacks;
import com.app.basic.play.liveChannel.view.LiveChannelProgramItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * Popup右侧节目单适配器
 */
public class ChannelProgramAdapter extends FocusRecyclerView.Adapter {

    /**
     * -1 means no row is playing. setPlayingPosition only stores the value, so rows already on
     * screen pick it up on their next bind.
     */
    private int playingPosition = -1;
    private List<AppConstants.RouterInfo> programs;

    private LiveChannelCallbacks.ItemFocusListener listener;

    /**
     * Single instance, attached through playingView to at most one row view at a time.
     */
    private AnimationDrawable playingDrawable;
    /**
     * View currently showing the animation, kept so the next click can detach it; null until a
     * click or the bind of the playing row sets it.
     */
    private LiveChannelProgramItemView playingView;


    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProgramHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindProgramHolder((ProgramViewHolder) holder, position);
    }

    public ChannelProgramAdapter(LiveChannelCallbacks.ItemFocusListener listener) {
        this.listener = listener;

        //init playing anim
        playingDrawable = new AnimationDrawable();
        // Three frames of 150 ms each, so one loop lasts 450 ms; setOneShot(false) below makes it
        // repeat.
        playingDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
        playingDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
        playingDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
        playingDrawable.setOneShot(false);
    }

    /**
     * Get playing-anim-Drawable
     */
    public AnimationDrawable getPlayingDrawable() {
        return playingDrawable;
    }

    /**
     * Stores the list and rebinds every row; playingPosition is not reset, so it keeps marking the
     * same index in the new list.
     */
    public void setPrograms(List<AppConstants.RouterInfo> programs) {
        this.programs = programs;
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(programs)) {
            return 0;
        } else {
            return programs.size();
        }
    }

    /**
     * Returns null for a null or empty list and for any position outside 0..size-1.
     */
    public AppConstants.RouterInfo getProgram(int position) {
        if (CollectionUtils.isEmpty(programs)
                || position >= programs.size()
                || position < 0) {
            return null;
        } else {
            return programs.get(position);
        }
    }

    public ProgramViewHolder createProgramHolder(ViewGroup parent, int viewType) {
        return new ProgramViewHolder(new LiveChannelProgramItemView(parent.getContext()));
    }

    public void bindProgramHolder(ProgramViewHolder holder, int position) {
        holder.bindData(position);
    }

    /**
     * PopView右侧节目单ViewHolder
     */
    class ProgramViewHolder extends FocusRecyclerView.ViewHolder {

        /**
         * Refreshed on every bind, so the click and focus listeners created once in the
         * constructor report the row this recycled view shows now.
         */
        private int position;

        public ProgramViewHolder(LiveChannelProgramItemView view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //onclick callback
                    if (null != listener) {
                        listener.onItemClick(itemView, position);
                    }

                    //process playing anim
                    if (null != playingView) {
                        // The old view is stopped and detached first so the shared drawable is not
                        // left showing in a row that no longer plays.
                        playingDrawable.stop();
                        playingView.setPlayingDrawable(null);
                    }

                    // Recorded so later binds keep the marker on this index after the view is
                    // recycled or scrolled away.
                    playingPosition = position;
                    playingView = (LiveChannelProgramItemView) itemView;
                    playingView.setPlayingDrawable(playingDrawable);
                }
            });

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (null != listener) {
                        listener.onItemFocusChanged(itemView, position, hasFocus);
                    }
                }
            });
        }

        void bindData(int position) {
            this.position = position;

            LiveChannelProgramItemView itemView = (LiveChannelProgramItemView) this.itemView;
            itemView.setData(getProgram(position));

            // A recycled view may still carry the drawable from another row, so the non-playing
            // branch clears it explicitly.
            if (playingPosition == position) {
                playingView = itemView;
                itemView.setPlayingDrawable(playingDrawable);
            } else {
                itemView.setPlayingDrawable(null);
            }
        }
    }

}
