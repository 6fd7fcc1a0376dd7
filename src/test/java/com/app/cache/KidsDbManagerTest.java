package com.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.kids.history.db.HistoryDbTasks;
import com.app.kids.history.model.HistoryType;
import com.app.kids.program.RecordDb;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class KidsDbManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void startProgram() {
        RouteOpener.start(); // binds the kids database's tables
    }

    /** What the history page's tab of this type lists, through its own query. */
    private static Object listed(int type) throws InterruptedException {
        final Object[] listed = new Object[1];
        HistoryDbTasks.queryRecords(type, new EventParams.Feedback() {
            public <T> void processFeedback(int taskType, String info, boolean success, T data) {
                listed[0] = data;
            }
        });
        assertTrue(RouteOpener.waitFor(() -> listed[0] != null));
        return listed[0];
    }

    private static RecordDb.HistoryRecord record(String sid, String title, String type) {
        RecordDb.HistoryRecord record = new RecordDb.HistoryRecord();
        record.sid = sid;
        record.title = title;
        record.type = type;
        return record;
    }

    @Test
    public void historyThePlayerSavesIsStoredAndListedByTheHistoryPage() throws Exception {
        RecordDb.HistoryRecord played = record("tvs_panda", "Panda Song", "kids");
        played.viewDuration = 42;

        KidsDbManager.getInstance().saveHistoryRecord(played, true);

        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getHistoryRecord("tvs_panda", null) != null));
        assertEquals("Panda Song", KidsDbManager.getInstance().getHistoryRecord("tvs_panda", null).title);

        // watched again: the one row and the one listed entry take the new position
        RecordDb.HistoryRecord again = record("tvs_panda", "Panda Song", "kids");
        again.viewDuration = 90;
        KidsDbManager.getInstance().saveHistoryRecord(again, true);
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getHistoryRecord("tvs_panda", null).viewDuration == 90));
        RecordDb.HistoryCache cache = (RecordDb.HistoryCache) listed(HistoryType.TYPE_WATCH_HISTORY);
        assertEquals(1, cache.records.size());
        assertEquals(90, cache.records.get(0).viewDuration);

        KidsDbManager.getInstance().saveHistoryRecord(played, false);
        assertTrue("row deleted", RouteOpener.waitFor(() -> KidsDbManager.getInstance().getHistoryRecord("tvs_panda", null) == null));
    }

    @Test
    public void aCollectedProgramIsStoredAndListedUnderCollectsNotSubjects() throws Exception {
        KidsDbManager.getInstance().saveCollectRecord(record("tvs_tiger", "Tiger Tales", "kids"), true);

        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getCollectRecord("tvs_tiger", 0, null) != null));
        List<?> collects = (List<?>) listed(HistoryType.TYPE_USER_COLLECT);
        assertEquals(1, collects.size());
        assertEquals("Tiger Tales", ((RecordDb.HistoryRecord) collects.get(0)).title);
        assertEquals(0, ((List<?>) listed(HistoryType.TYPE_TOPIC_COLLECT)).size());
    }
}
