package com.evlelor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;
import com.quadarix.android.InitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalDatabaseTest {

    private static RecordDb.FavoriteItem star(String name) throws InterruptedException {
        RecordDb.FavoriteItem found = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            found = (RecordDb.FavoriteItem) KidsDbManager.getInstance().getStarAttention("star_7", null);
            if (found == null ? name == null : found.sid.equals(name)) {
                break;
            }
            Thread.sleep(20);
        }
        return found;
    }

    @Test
    public void aFollowedStarIsAddedUpdatedAndRemovedInTheKidsDatabase() throws Exception {
        InitHelper.initPlugins();
        NormalDatabase.getInstance().registerListener();
        RecordDb.FavoriteItem followed = new RecordDb.FavoriteItem();
        followed.title = "star_7";
        followed.sid = "Panda";
        followed.imageUrl = "panda.png";

        KidsDbManager.getInstance().saveStarAttention(followed, true);
        RecordDb.FavoriteItem row = star("Panda");
        assertEquals("Panda", row.sid);
        assertEquals("panda.png", row.imageUrl);

        followed.sid = "Big Panda";
        KidsDbManager.getInstance().updateData("starAttention", followed, null);
        assertEquals("Big Panda", star("Big Panda").sid);

        KidsDbManager.getInstance().saveStarAttention(followed, false);
        assertNull(star(null));
    }
}
