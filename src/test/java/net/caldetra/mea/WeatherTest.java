/*
 * Opens the weather screen and checks its heading, subtitle and that a temperature is shown.
 */
package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.WeatherFragment;

import static org.junit.Assert.assertTrue;

public class WeatherTest extends ContentTestBase {

    /** the weather screen shows the forecast the CMS returns */
    @Test
    public void forecastShown() {
        open("weather");
        waitFor(() -> current() instanceof WeatherFragment);
        waitForText("Weather in Berlin");
        assertShows("Forecast for the Summit days");
        // The pattern wants digits, optional whitespace and a degree sign in one text, as in "21
        // °C"; the failure message lists every text.
        assertTrue(screenTexts().toString(), screenTexts().stream().anyMatch(t -> t.matches(".*\\d+\\s*°.*")));
    }
}
