package com.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.app.basic.detail.module.detailInfo.baseInfo.DetailButtonView;
import com.app.kids.history.db.HistoryDbTasks;
import com.app.kids.history.model.HistoryType;
import com.app.kids.program.RecordDb;
import com.hm.playsdk.helper.CrashRecordHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

/** The kids database as the pages use it: the player's history and the detail page's collect button. */
@RunWith(RobolectricTestRunner.class)
public class KidsDbManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void forgetTheRecords() {
        KidsDbManager.getInstance().clearHistoryRecords();
        KidsDbManager.getInstance().clearCollectRecords();
    }

    /** The detail page of a program, opened as a link does (after the licence page's turn, with the player's activity up). */
    private static Activity openDetail(Activity caller, String sid) throws Exception {
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setLinkValue(sid).build()));
        return Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theDetailPagePlaysTheEpisodeThatThePlayerLastKeptInTheHistory() throws Exception {
        Activity caller = RouteOpener.startPastLicence();
        // what the player keeps when an episode ends
        RecordDb.HistoryRecord watched = new RecordDb.HistoryRecord();
        watched.sid = "p102";
        watched.title = "Panda Bakery";
        watched.episodeSid = "p102e3";
        CrashRecordHelper.reportPlayEnd(watched);
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getHistoryRecord("p102", null) != null));

        openDetail(caller, "p102");
        // the page's player is handed the kept episode, the third, not the first
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() != null && "p102e3".equals(PlayInfoCenter.getPlayInfo().getSid())));
        assertEquals("Flour Everywhere", PlayInfoCenter.getPlayInfo().getTitle());
    }

    @Test
    public void theDetailPagesCollectButtonKeepsTheProgramAndAPressAgainDropsIt() throws Exception {
        Activity caller = RouteOpener.startPastLicence();
        View root = openDetail(caller, "p103").getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> root.findViewById(3) instanceof DetailButtonView
                && "Save".equals(((DetailButtonView) root.findViewById(3)).getBtnText())));

        root.findViewById(3).performClick();
        assertEquals("Saved", ((DetailButtonView) root.findViewById(3)).getBtnText());
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getCollectRecord("p103", 0, null) != null));

        root.findViewById(3).performClick();
        assertEquals("Save", ((DetailButtonView) root.findViewById(3)).getBtnText());
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getCollectRecord("p103", 0, null) == null));
    }

    /** Deleting all subject collects and then every collect leaves no program saved in what the detail page reads. */
    @Test
    public void clearingTheSubjectCollectsAndThenAllCollectsLeavesNoProgramSaved() throws Exception {
        RouteOpener.startPastLicence();
        RecordDb.HistoryRecord saved = new RecordDb.HistoryRecord();
        saved.sid = "p103";
        saved.type = "kids";
        KidsDbManager.getInstance().saveCollectRecord(saved, true);
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getCollectRecord("p103", 0, null) != null));

        Object[] reply = {null, null};
        HistoryDbTasks.deleteAllRecords(HistoryType.TYPE_TOPIC_COLLECT, RouteOpener.feedback(reply, 0));
        assertTrue(RouteOpener.waitFor(() -> reply[0] != null));
        KidsDbManager.getInstance().clearCollectRecords();
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getCollectRecord("p103", 0, null) == null));

        // the detail page's collect button asks this way
        KidsDbManager.getInstance().getCollectRecord("p103", 0, RouteOpener.feedback(reply, 1));
        assertTrue(RouteOpener.waitFor(() -> reply[1] != null));
        assertNull(((Object[]) reply[1])[0]);
        MemoryCacheHelper.getInstance().clearAll(); // the subject list is left unset: the next task loads the cache anew
    }

    /** A collect update from the server (the new episode of each item) reaches a saved subject as well as saved programs. */
    @Test
    public void aCollectUpdateReachesASavedSubject() throws Exception {
        RouteOpener.startPastLicence();
        RecordDb.HistoryRecord subject = new RecordDb.HistoryRecord();
        subject.sid = "s1";
        subject.type = "subject";
        Object[] reply = {null, null, null};
        KidsDbManager.getInstance().addData("collectRecord", subject, RouteOpener.feedback(reply, 0));
        assertTrue(RouteOpener.waitFor(() -> reply[0] != null));
        RecordDb.ProgramRecord update = new RecordDb.ProgramRecord(); // as the collect update parser fills it
        update.sid = "s1";
        update.category = "5";
        KidsDbManager.getInstance().updateData("collectRecord", update, RouteOpener.feedback(reply, 1));
        assertTrue(RouteOpener.waitFor(() -> reply[1] != null));

        // the topic collects' page asks this way
        KidsDbManager.getInstance().getCollectRecordByObject("subject", 0, RouteOpener.feedback(reply, 2));
        assertTrue(RouteOpener.waitFor(() -> reply[2] != null));
        assertEquals("5", ((ArrayList<RecordDb.HistoryRecord>) ((Object[]) reply[2])[0]).get(0).updateEpisode);
        MemoryCacheHelper.getInstance().clearAll();
    }
}
