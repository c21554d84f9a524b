/*
 * Checks an event that needs access approval: picking it as a guest shows the approval modal
 * first, cancelling returns to the event list where the event can be picked again, and accepting
 * closes the modal, opens the dashboard and records the acceptance in GlobalPreferences.
 * awaitApproval matches the modal's texts joined by spaces, so the approval sentence is found even
 * when it is spread over several views.
 */
package net.caldetra.mea;


import org.junit.Test;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.ApprovalFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertTrue;

public class ApprovalTest extends MeaTestBase {

    /** an event with access approval shows the approval first; declining leads back to the events, accepting lets the user on */
    @Test
    public void approvalComesFirstAndAcceptingLetsUserOn() {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("Guest access"));
        clickText("Guest access");
        pickEvent("Caldetra Expo Autumn");
        awaitApproval();
        approval().getView().findViewById(R.id.approvalCancel).performClick();
        // After the cancel the event list is shown again, so the same event is picked a second
        // time.
        pickEvent("Caldetra Expo Autumn");
        awaitApproval();
        approval().getView().findViewById(R.id.approvalSubmit).performClick();
        // approval() is null once the modal is closed; the dashboard's countdown text must also be
        // shown.
        waitFor(() -> approval() == null && current() instanceof DashboardFragment && screenTexts().contains("Until the doors open"));
        // Accepting is stored, so the preference must now read true.
        assertTrue(GlobalPreferences.getInstance().wasApprovalAccepted());
    }

    private void awaitApproval() {
        waitFor(() -> approval() != null && String.join(" ", texts(approval().getView()))
                .contains("Access to the Expo app is limited to registered visitors."));
    }

    private ApprovalFragment approval() {
        return (ApprovalFragment) ViewController.getActiveFragmentInstance(ApprovalFragment.class);
    }
}
