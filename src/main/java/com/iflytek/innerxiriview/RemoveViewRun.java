/*
 * Posted by AnimationViewItem 2 ms after a removal, to call that item's End() on a later handler
 * turn.
 */
package com.iflytek.innerxiriview;

class RemoveViewRun implements Runnable {
    final AnimationViewItem item;
    
    RemoveViewRun(AnimationViewItem client) {
        this.item = client;
    }
                public void run() 
                {
                  item.End();
                } 
            };
