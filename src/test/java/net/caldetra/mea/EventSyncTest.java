package net.caldetra.mea;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventSyncTest extends MeaTestBase {

    /** entering an event fills the agenda, persons and exhibitors; a new version on the CMS is fetched again */
    @Test
    public void enteringAnEventSyncsItsDataAndAChangedVersionIsFetchedAgain() {
        enterEventAsGuest("Caldetra Tech Summit");
        waitFor(MainMenuFragment::checkMenuCreated);
        DaoSession db = DatabaseController.getDaoSession();
        // Both counts are taken for event 12 only, so rows of other events stored on the device
        // don't count.
        assertEquals(10, db.getBlockDao().queryBuilder().where(BlockDao.Properties.Convention_id.eq(12L)).count());
        assertEquals(3, db.getExhibitorDao().queryBuilder().where(ExhibitorDao.Properties.Convention_id.eq(12L)).count());
        assertTrue(db.getPersonDao().count() > 0);
        // Each path counts only as a whole segment prefix (see requested).
        assertTrue(requested("/offline/12") && requested("/native-persons/12") && requested("/configuration/12"));

        ((ObjectNode) cms.convention(12).get("offline").get("exhibitors").get(0)).put("exhibitor_title", "Nordlicht Screens");
        // The edited exhibitor is served under a new version, which the next periodic check
        // fetches.
        cms.bumpVersion(12);
        tenMinutesLater();
        waitFor(() -> "Nordlicht Screens".equals(db.getExhibitorDao().load(401L).getName()));
    }

    /** when the CMS answers 404 for the event, the user is sent back to the event list */
    @Test
    public void aRemovedEventSendsTheUserBackToTheEventList() {
        enterEventAsGuest("Caldetra Tech Summit");
        waitFor(MainMenuFragment::checkMenuCreated);
        cms.removeConvention(12);
        // the user leaves the app and comes back to the event's dashboard
        controller.pause().stop();
        controller.restart().start().resume();
        // The 404 for the removed event comes up on the resume after the restart.
        waitFor(() -> current() instanceof ConventionFragment);
        assertTrue(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty());
    }

    private boolean requested(String path) {
        for (JsonNode r : cms.requests()) {
            // The trailing slashes match whole segments: "/offline/12" matches "/offline/12" and
            // "/offline/12/x" but not "/offline/123".
            if ((r.get("path").asText() + "/").contains(path + "/")) {
                return true;
            }
        }
        return false;
    }

    /** the app's periodic update check (every 10 minutes) comes due */
    private static void tenMinutesLater() {
        // The shadow clock moves first so the check is due, then step() runs it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        step();
    }
}
