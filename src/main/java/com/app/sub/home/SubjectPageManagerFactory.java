/*
 * Maps a subject mode to a page manager: mode 1 creates RankSubjectPageManager, mode 2
 * ShortVideoSubjectPageManager, and any other mode returns null, which callers must check.
 */
package com.app.sub.home;

import com.app.sub.base.BaseSubPageManager;
import com.app.sub.rank.manager.RankSubjectPageManager;
import com.app.sub.svideo.manager.ShortVideoSubjectPageManager;
import com.lib.trans.page.bus.BasePageManager;

public class SubjectPageManagerFactory {

    public static BasePageManager createPageManager(int subType, int subStyle) {
        BaseSubPageManager subViewManager = null;
        switch (subType) {
            case 1:
                subViewManager = new RankSubjectPageManager();
                break;
            case 2:
                subViewManager = new ShortVideoSubjectPageManager();
                break;
            default:
                break;
        }

        return subViewManager;

    }
}
