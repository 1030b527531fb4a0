/*
 * Tests the units screen reached from the settings tab's btnCentrali: adding units through a
 * two-field dialog, renaming, changing the number and deleting through each unit button's
 * long-press menu, and going back to MainActivity. lytMain holds one button per unit, so its child
 * count and button texts reflect the stored list. The prefs keys show which unit is current.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The units screen. */
@RunWith(RobolectricTestRunner.class)
public class CentraliTest {
    private Centrali centrali;
    private LinearLayout lytMain;

    @Before
    public void setUp() {
        MainActivity main = AltroTest.mainOnTab(2);
        main.findViewById(R.id.btnCentrali).performClick();
        centrali = Robolectric.buildActivity(Centrali.class, App.nextStarted(main)).setup().get();
        lytMain = centrali.findViewById(R.id.lytMain);
    }

    private void nuova(String nome, String numero) {
        centrali.findViewById(R.id.btnNuovaCentrale).performClick();
        EditText txtNome = App.dialogInput();
        txtNome.setText(nome);
        ((EditText) ((LinearLayout) txtNome.getParent()).getChildAt(1)).setText(numero);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Menu items used below are 0 for rename, 1 for number and 2 for delete. A null text skips
     * typing, as the delete confirmation has no input.
     */
    private void menu(int unit, int item, String text) {
        App.menu(centrali, lytMain.getChildAt(unit), item);
        if (text != null) App.dialogInput().setText(text);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private String unit(int i) {
        return ((Button) lytMain.getChildAt(i)).getText().toString();
    }

    @Test
    public void newUnitsAreListedAndBlankNamesRefused() {
        // A name made only of a space is refused with a toast, and the list keeps just the seeded
        // unit.
        nuova(" ", "3330000000");
        assertEquals(centrali.getString(R.string.nomeimpiantoerror), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lytMain.getChildCount());

        nuova("Casa", "3339876543");
        assertEquals(2, lytMain.getChildCount());
        assertEquals("Impianto 1 []", unit(0));
        assertEquals("Casa [3339876543]", unit(1));
    }

    @Test
    public void renameAndNumberOfTheCurrentUnitUpdateThePrefs() {
        // An empty new name is refused and the label stays as it was.
        menu(0, 0, "");
        assertEquals(centrali.getString(R.string.nomeimpiantoerror), ShadowToast.getTextOfLatestToast());
        assertEquals("Impianto 1 []", unit(0));

        menu(0, 0, "Ufficio");
        menu(0, 1, "3331112223");
        assertEquals("Ufficio [3331112223]", unit(0));
        assertEquals("Ufficio", App.prefs().getString("nome_centrale", null));
        // Editing the current unit also rewrites nome_centrale and telefono_centrale.
        assertEquals("3331112223", App.prefs().getString("telefono_centrale", null));
    }

    @Test
    public void deletingTheCurrentUnitMakesTheFirstCurrent() {
        // Deleting the only unit is refused with impossibilecancellare.
        App.menu(centrali, lytMain.getChildAt(0), 2);
        assertEquals(centrali.getString(R.string.impossibilecancellare), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lytMain.getChildCount());

        nuova("Casa", "3339876543");
        // Deleting current unit 1 makes the remaining unit current: id 2 with its name and number.
        // The stored status is reset to the statoimpianto text, not to an empty string.
        menu(0, 2, null);
        assertEquals(1, lytMain.getChildCount());
        assertEquals("Casa [3339876543]", unit(0));
        assertEquals(2, App.prefs().getInt("id_centrale", 0));
        assertEquals("Casa", App.prefs().getString("nome_centrale", null));
        assertEquals("3339876543", App.prefs().getString("telefono_centrale", null));
        assertEquals(centrali.getString(R.string.statoimpianto), App.prefs().getString("ultimo_stato_centrale", null));
    }

    @Test
    public void backAndIndietroOpenMain() {
        centrali.findViewById(R.id.btnIndietro).performClick();
        assertEquals(MainActivity.class.getName(), App.nextStarted(centrali).getComponent().getClassName());
        // nextStarted consumes each intent, so this check sees only the one started by the back
        // key.
        centrali.onBackPressed();
        assertEquals(MainActivity.class.getName(), App.nextStarted(centrali).getComponent().getClassName());
    }
}
