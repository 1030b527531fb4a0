/*
 * Drives the settings tab (index 2) through Robolectric: the PIN and confirm checkboxes, the unit
 * spinner and the two buttons that open other screens. Each test builds MainActivity through the
 * full launch in App.main, then checks the widgets and the afradio_prefs keys they write.
 * mainOnTab and selectTab are also used by CentraliTest and LinguaTest.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AltroTest {

    static MainActivity mainOnTab(int tab) {
        MainActivity main = App.main();
        selectTab(main, tab);
        return main;
    }

    static void selectTab(MainActivity main, int tab) {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Idling the main looper lets the tab change reach the pager before the test looks up that
        // page's views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinAndConfirmFollowTheirBoxes() {
        MainActivity main = mainOnTab(2);
        CheckBox chkPinAvvio = main.findViewById(R.id.chkPinAvvio);
        EditText txtPin = main.findViewById(R.id.txtPin);
        // A fresh app starts with the PIN field hidden. One click shows the field and sets
        // pin_avvio, and typed text is saved as pin straight away.
        assertEquals(View.INVISIBLE, txtPin.getVisibility());

        chkPinAvvio.performClick();
        assertEquals(View.VISIBLE, txtPin.getVisibility());
        txtPin.setText("4321");
        assertTrue(App.prefs().getBoolean("pin_avvio", false));
        assertEquals("4321", App.prefs().getString("pin", null));

        // A second click clears the flag, the stored pin and the field's text.
        chkPinAvvio.performClick();
        assertFalse(App.prefs().getBoolean("pin_avvio", true));
        assertEquals("", App.prefs().getString("pin", null));
        assertEquals("", txtPin.getText().toString());

        main.findViewById(R.id.chkConfermaAzioni).performClick();
        // A single click leaves conferma_azioni false, so the option starts enabled.
        assertFalse(App.prefs().getBoolean("conferma_azioni", true));
    }

    @Test
    public void chosenUnitBecomesCurrentAndStaysChosen() {
        MainActivity main = App.main();
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The relay string has 18 fields separated by §. The inserted unit gets id 2 because the
        // launch already seeded Impianto 1 as id 1.
        db.insertImpianto("Casa", "3339876543", "A§B§c1§c2§c3§c4§c5§c6§c7§c8§c9§c10§c11§c12§c13§c14§c15§c16");
        db.close();
        App.prefs().edit().putString("ultimo_stato_centrale", "Inserito").commit();
        selectTab(main, 2);

        Spinner cbxImpianti = main.findViewById(R.id.cbxImpianti);
        // Spinner entries read "name [number]". The seeded unit has no number yet, hence the empty
        // brackets.
        assertEquals("Impianto 1 []", cbxImpianti.getSelectedItem());
        cbxImpianti.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, App.prefs().getInt("id_centrale", 0));
        assertEquals("3339876543", App.prefs().getString("telefono_centrale", null));
        assertEquals("Casa", App.prefs().getString("nome_centrale", null));
        // Picking Casa makes it current in the prefs, clears the status stored just before, and
        // relabels btnCentrale1 with the string's first field, A.
        assertEquals("", App.prefs().getString("ultimo_stato_centrale", null));
        assertEquals("A", ((Button) main.findViewById(R.id.btnCentrale1)).getText().toString());

        selectTab(main, 0);
        selectTab(main, 2);
        // The spinner is looked up again after leaving the tab and coming back, and it must show
        // Casa again from id_centrale.
        cbxImpianti = main.findViewById(R.id.cbxImpianti);
        assertEquals("Casa [3339876543]", cbxImpianti.getSelectedItem());
        assertEquals(2, App.prefs().getInt("id_centrale", 0));
    }

    @Test
    public void buttonsOpenUnitsAndLanguage() {
        MainActivity main = mainOnTab(2);
        main.findViewById(R.id.btnCentrali).performClick();
        assertEquals(Centrali.class.getName(), App.nextStarted(main).getComponent().getClassName());

        // A new MainActivity is built for the second button, so each button's started activity is
        // checked on its own activity.
        main = mainOnTab(2);
        main.findViewById(R.id.btnLingua).performClick();
        assertEquals(cambioLingua.class.getName(), App.nextStarted(main).getComponent().getClassName());
    }
}
