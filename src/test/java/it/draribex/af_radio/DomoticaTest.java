/*
 * Tests the home-automation tab. Each button's long-press menu becomes a phone call to the unit,
 * with the command as DTMF digits after the number. setUp stores a unit number, turns the confirm
 * step off and grants CALL_PHONE, and single tests re-enable or deny what they need. Also covers
 * renaming a button, which rewrites the unit's relay string in the database, and the return to
 * SplashScreen after a call.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Relays and radio outputs of the home-automation tab. */
@RunWith(RobolectricTestRunner.class)
public class DomoticaTest {
    private static final String NUMBER = "3331234";
    private MainActivity main;

    @Before
    public void setUp() {
        main = App.main();
        App.prefs().edit().putString("telefono_centrale", NUMBER).putBoolean("conferma_azioni", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    private void menu(int button, int item) {
        App.menu(main, main.findViewById(button), item);
    }

    private void assertCalled(String dtmf) {
        Intent call = App.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The digit string is URI-encoded after the number, so the commas and # are not read as
        // URI syntax.
        assertEquals(Uri.parse("tel:" + NUMBER + Uri.encode(dtmf)), call.getData());
    }

    @Test
    public void relayCommandsDialTheUnit() {
        // Each call is checked right after its menu click, because nextStarted consumes one
        // started intent per call. The cases cover menu items 0, 2 and 1 on both the centrale and
        // radio buttons.
        menu(R.id.btnCentrale1, 0);
        assertCalled(",,,2,0,*,1,#");
        menu(R.id.btnCentrale2, 2);
        assertCalled(",,,2,1,#");
        menu(R.id.btnRadio12, 1);
        assertCalled(",,,1,2,*,0,#");
    }

    @Test
    public void confirmDialogComesFirst() {
        App.prefs().edit().putBoolean("conferma_azioni", true).commit();
        // With confirmation on, the negative button dials nothing. The same menu item dials once
        // the positive button is pressed.
        menu(R.id.btnCentrale1, 1);
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(App.nextStarted(main));

        menu(R.id.btnCentrale1, 1);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertCalled(",,,2,0,*,0,#");
    }

    @Test
    public void shortNumberDialsNothing() {
        // A four-digit number is rejected with numerononvalido and no call starts. The seven-digit
        // NUMBER from setUp is accepted.
        App.prefs().edit().putString("telefono_centrale", "1234").commit();
        menu(R.id.btnCentrale1, 0);
        assertEquals(main.getString(R.string.numerononvalido), ShadowToast.getTextOfLatestToast());
        assertNull(App.nextStarted(main));
    }

    @Test
    public void callWaitsForThePermission() {
        // Without CALL_PHONE the call waits for the permission answer. A denial shows
        // abilitazionetel and drops the call, and a grant on the next request places it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        menu(R.id.btnRadio1, 0);
        assertNull(App.nextStarted(main));
        App.answerPermission(main, false);
        assertEquals(main.getString(R.string.abilitazionetel), ShadowToast.getTextOfLatestToast());
        assertNull(App.nextStarted(main));

        menu(R.id.btnRadio1, 0);
        App.answerPermission(main, true);
        assertCalled(",,,1,*,1,#");
    }

    @Test
    public void renameWritesTheUnitsLabels() {
        Button radio3 = main.findViewById(R.id.btnRadio3);
        menu(R.id.btnRadio3, 2);
        // A label of spaces only is refused, and the button keeps its text 3.
        App.dialogInput().setText("  ");
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.nomereleerror), ShadowToast.getTextOfLatestToast());
        assertEquals("3", radio3.getText().toString());

        menu(R.id.btnRadio3, 2);
        App.dialogInput().setText("Cancello");
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cancello", radio3.getText().toString());
        MyDatabase db = new MyDatabase(main);
        db.open();
        Cursor c = db.fetchSingoloImpianto(1);
        c.moveToNext();
        // The rename lands in the fifth §-separated field of unit 1's relay string.
        assertEquals("1§2§1§2§Cancello§4§5§6§7§8§9§10§11§12§13§14§15§16", c.getString(c.getColumnIndex("releImpianto")));
        c.close();
        db.close();
    }

    @Test
    public void appComesBackAfterTheCall() {
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // Going idle without having gone off-hook starts nothing. Only off-hook followed by idle,
        // a finished call, reopens the app at SplashScreen.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(App.nextStarted(main));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(SplashScreen.class.getName(), App.nextStarted(main).getComponent().getClassName());
    }
}
