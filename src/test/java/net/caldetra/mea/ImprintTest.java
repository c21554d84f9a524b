package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.ImprintFragment;
import net.caldetra.mea.view.fragments.LibraryDetailsFragment;

public class ImprintTest extends ContentTestBase {

    /** J37: the imprint shows imprint, privacy and realization texts; a library of the licences opens its details */
    @Test
    public void imprintTextsAndLibraryDetails() {
        open("imprint");
        waitFor(() -> current() instanceof ImprintFragment);
        waitForText("Caldetra Tech Summit is organised by Caldetra Events GmbH");
        assertShows("Your profile is only shown to other Summit participants");
        clickText("Segmented control realization");
        waitForText("Contact text");
        clickText("Segmented control libraries");
        waitForText("Glide");
        clickText("Glide");
        waitFor(() -> current() instanceof LibraryDetailsFragment);
        assertShows("Bump Technologies");
    }
}
