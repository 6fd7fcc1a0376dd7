/*
 * Binds one program row and handles its click. bindData fills in time, titles and image, then
 * compares the start time with the current time. A started program routes to its content; a future
 * one shows one of two reservation icons and toggles a subscription on each click. The toggle
 * slides the visible icon out and the other in through animateSwap and animateIn, and keeps booked
 * and the item's subscribed flag in step so a later rebind shows the same icon. reset undoes the
 * icon offsets and visibility before the holder is reused.
 */
package com.app.basic.vod.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.basic.vod.VodTemplateHelper;
import com.app.basic.vod.parser.VodSiteLoader;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.util.DateUtil;
import com.lib.view.widget.NetFocusImageView;

public class LiveTimeViewHolder extends LiveViewHolder {
    private LiveTimeItemView itemView;
    private FocusTextView timeView, titleView, subTitleView;
    private NetFocusImageView imageView, bookImage, bookedImage;
    /**
     * Subscription state of the bound program; the click listener reads and flips it, so bindData
     * must set it before any click.
     */
    boolean booked = false;

    public LiveTimeViewHolder(View itemView) {
        super(itemView);
        this.itemView = (LiveTimeItemView) itemView;
        // The ids come from the inflated program item layout, and the casts require that layout to
        // hold these widget types.
        timeView = (FocusTextView) itemView.findViewById(R.id.vod_live_time_item_time_view);
        titleView = (FocusTextView) itemView.findViewById(R.id.vod_live_time_item_title);
        imageView = (NetFocusImageView) itemView.findViewById(R.id.vod_live_time_item_img_view);
        subTitleView = (FocusTextView) itemView.findViewById(R.id.vod_live_time_item_sub_title);
        bookImage = (NetFocusImageView) itemView.findViewById(R.id.vod_live_time_item_yuyue_img_view);
        bookedImage = (NetFocusImageView) itemView.findViewById(R.id.vod_live_time_item_yuyueed_img_view);

    }

    @Override
    public void reset() {
        super.reset();
        // Returns both icons to offset 0 and hidden, the state bindData assumes. A started program
        // then shows neither icon, and a future one reveals only the icon it needs.
        bookImage.setTranslationX(0);
        bookedImage.setTranslationX(0);
        bookImage.setVisibility(View.INVISIBLE);
        bookedImage.setVisibility(View.INVISIBLE);
    }

    public void bindData(LiveItem item, final ChannelEntry channel, final int position) {
        final LiveProgramItem program = (LiveProgramItem) item;
        if (!TextUtils.isEmpty(program.title)) {
            subTitleView.setText(program.title);
        }
        if (!TextUtils.isEmpty(program.channelName)) {
            // With a channel name the title reads channel, a bar, then program name; without one
            // it is the program name alone.
            titleView.setText(program.channelName + "|" + program.programName);
        } else {
            titleView.setText(program.programName);
        }
        timeView.setText(DateUtil.formatTimeOnly(program.startTime));

        if (!TextUtils.isEmpty(program.imgUrl)) {
            // The same default background is passed for all three placeholder arguments, and the
            // corners are rounded by a radius of 8 scaled.
            Drawable drawable = VodTemplateHelper.createDefaultBackground();
            int radius = ScaleUtil.scale(8);
            imageView.displayImageWithPlaceholders(program.imgUrl, radius, drawable, drawable, drawable);
        }
        // A program that has already started opens directly; a later one toggles its reservation
        if (program.startTime - Logger.getInstance().getCurrentTime() < 0) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouterUtil.routerTo(itemView.getContext(), program);
                    BasicTrackReporter.reportTabItemClick(channel.siteCode, channel.channelId, position, program.linkType, program.linkValue, program.parentSid, program.title);
                }
            });
        } else {
            // The hidden icon is pushed 168 scaled pixels to the right, the start point of
            // animateIn, so the first swap slides it in from that same offset.
            boolean subscribe = program.subscribed;
            if (subscribe) {
                bookedImage.setVisibility(View.VISIBLE);
                bookImage.setTranslationX(ScaleUtil.scale(168));
            } else {
                bookImage.setVisibility(View.VISIBLE);
                bookedImage.setTranslationX(ScaleUtil.scale(168));
            }
            booked = subscribe;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (booked) {
                        animateSwap(bookedImage, bookImage);
                    } else {
                        animateSwap(bookImage, bookedImage);
                    }
                    // The request carries the new state, !booked, before booked is flipped. For an
                    // unbooked program booked is false, so the request asks to subscribe and
                    // booked then becomes true.
                    VodSiteLoader.requestSubscribe(VodTemplateHelper.toHistoryItem(program), !booked, program.sid);
                    booked = booked ? false : true;
                    // Written back to the item, so a rebind of this row after recycling shows the
                    // updated icon.
                    program.subscribed = booked;
                    BasicTrackReporter.reportTabItemClick(channel.siteCode, channel.channelId, position, program.linkType, program.linkValue, program.parentSid, program.title);
                }
            });
        }

    }

    private void animateSwap(final View hideView, final View showView) {
        // The old icon slides from 0 to 168 scaled pixels over 200 ms and is hidden only when that
        // ends. The new icon starts moving only then, so the two slides run one after the other.
        ObjectAnimator animator = ObjectAnimator.ofFloat(hideView, "translationX", ScaleUtil.scale(0), ScaleUtil.scale(168));
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.INVISIBLE);
                animateIn(showView);
            }
        });
        animator.start();
    }

    private void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        // The view is made visible first so its slide from 168 back to 0 can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", ScaleUtil.scale(168), ScaleUtil.scale(0));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public int getItemType() {
        return LiveAdapter.TYPE_TIME;
    }
}
