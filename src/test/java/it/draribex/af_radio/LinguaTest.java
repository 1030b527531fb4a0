/*
 * Checks the language screen end to end. From the settings tab, btnLingua opens cambioLingua, a
 * button there stores its code under lingua, and the MainActivity it starts shows the first tab in
 * that language.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The language screen. */
@RunWith(RobolectricTestRunner.class)
public class LinguaTest {

    private static MainActivity choose(MainActivity main, int button) {
        AltroTest.selectTab(main, 2);
        main.findViewById(R.id.btnLingua).performClick();
        cambioLingua lingua = Robolectric.buildActivity(cambioLingua.class, App.nextStarted(main)).setup().get();
        lingua.findViewById(button).performClick();
        // choose returns the MainActivity built from cambioLingua's started intent, so a second
        // choice can start from it.
        return Robolectric.buildActivity(MainActivity.class, App.nextStarted(lingua)).setup().get();
    }

    private static String firstTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString();
    }

    @Test
    public void chosenLanguageIsSavedAndShown() {
        MainActivity main = choose(App.main(), R.id.btnEnglish);
        assertEquals("en", App.prefs().getString("lingua", null));
        assertEquals("Security", firstTab(main));

        main = choose(main, R.id.btnItaliano);
        assertEquals("it", App.prefs().getString("lingua", null));
        assertEquals("Sicurezza", firstTab(main));
    }
}
