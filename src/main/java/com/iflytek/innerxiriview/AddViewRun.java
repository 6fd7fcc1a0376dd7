/*
 * Posted by AnimationViewItem after an add finishes: for downward or single-top adds it drops the
 * five oldest entries once there are more than 25 children, then calls End().
 */
package com.iflytek.innerxiriview;

class AddViewRun implements Runnable {
final AnimationViewItem item;
    
    AddViewRun(AnimationViewItem client) {
        this.item = client;
    }
                public void run() 
                {
					if(item.mIsDown || item.mIsSingleTop)
					{
						// keep the dialog list from growing without bound
						if(item.container.mLinearLayout.getChildCount()>25)
						{
							item.container.mLinearLayout.removeViews(0,5);
						}
					}
					item.End();
                }
            };
