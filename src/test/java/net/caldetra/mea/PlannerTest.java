package net.caldetra.mea;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MyScheduleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlannerTest extends MeaTestBase {

    /** J19: a session added from its details is listed in the planner and synced; an own appointment is added; export by mail */
    @Test
    public void addedSessionIsListedAndSyncedAndAnAppointmentIsAdded() {
        enterEventAs("anna.berger@example.com");
        skipBeaconPopup();
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/302");
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Add"));
        clickText("Add");
        try { waitFor(() -> userData().contains("{\"blocks\":[{\"block_id\":\"302\",\"action\":\"add\"}]}")); } catch (AssertionError e) { throw new AssertionError("DEBUGPL " + userData() + " " + current() + screenTexts() + " " + cms.requests().toString().replaceAll(".*(.{3000})$", "$1"), e); }

        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/planner");
        waitFor(() -> current() instanceof MyScheduleFragment && screenTexts().contains("Workshop: Building Great Event Apps"));
        assertTrue(screenTexts().contains("Room A"));

        // own appointments can be made for days to come
        ((ViewGroup) current().getView().findViewById(R.id.dayContainer)).getChildAt(1).performClick();
        step();
        clickText("Create");
        waitFor(() -> current() instanceof CustomScheduleFragment);
        ((EditText) current().getView().findViewById(R.id.editTitle)).setText("Meet the Nordlicht team");
        current().getView().findViewById(R.id.addEventButton).performClick();
        waitFor(() -> current() instanceof MyScheduleFragment && screenTexts().contains("Meet the Nordlicht team"));
        CustomEvent appointment = DatabaseController.getDaoSession().getCustomEventDao().loadAll().get(0);
        assertEquals(Format.DAY_FORMAT.format(new Date(System.currentTimeMillis() + 86400000L)), appointment.getDate());

        current().getView().findViewById(R.id.rightMultiPurposeLayout).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text.indexOf("Workshop: Building Great Event Apps") < text.indexOf("Meet the Nordlicht team"));
    }

    private List<String> userData() {
        return cms.requests().stream().filter(r -> r.get("method").asText().equals("POST") && r.get("path").asText().startsWith("/conference/api/user-data/12/"))
                .map(r -> r.get("body").asText()).collect(Collectors.toList());
    }

    private void enterEventAs(String email) {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("To login"));
        clickText("To login");
        waitFor(() -> current() instanceof LoginFragment);
        ((TextView) activity.findViewById(R.id.loginMailInput)).setText(email);
        ((TextView) activity.findViewById(R.id.loginPasswordInput)).setText("secret123");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> current() instanceof ConventionFragment && screenTexts().contains("Caldetra Tech Summit"));
        clickText("Caldetra Tech Summit");
        waitFor(() -> current() instanceof DashboardFragment);
    }
}
