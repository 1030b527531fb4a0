/*
 * Covers start-up and the main screen: SplashScreen asking for location, the first launch seeding
 * one unit, the PIN branch through LoginActivity, the retry dialog after a denial, PIN checking,
 * and the link between tabs and pager. App.launch runs the splash screen with the permission
 * granted and returns the intent it starts.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, PIN login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startGrantedSeedsFirstUnitAndOpensMain() {
        assertEquals(MainActivity.class.getName(), App.launch().getComponent().getClassName());

        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.fetchImpianti();
        // A fresh database gets exactly one unit, Impianto 1. It is also stored in the prefs as
        // the current unit, with id 1.
        assertEquals(1, c.getCount());
        c.moveToNext();
        assertEquals("Impianto 1", c.getString(c.getColumnIndex("nomeImpianto")));
        c.close();
        db.close();
        assertEquals("Impianto 1", App.prefs().getString("nome_centrale", null));
        assertEquals(1, App.prefs().getInt("id_centrale", 0));
    }

    @Test
    public void startWithPinOpensLogin() {
        App.prefs().edit().putBoolean("pin_avvio", true).commit();
        // With pin_avvio set, launch goes to LoginActivity instead of MainActivity.
        assertEquals(LoginActivity.class.getName(), App.launch().getComponent().getClassName());
    }

    @Test
    public void startDeniedShowsRetryDialogThatAsksAgain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        App.answerPermission(splash, false);
        // A denied location request shows the abilitazionelocation dialog and starts nothing.
        assertEquals(splash.getString(R.string.abilitazionelocation), App.dialogMessage());
        assertEquals(null, App.nextStarted(splash));

        shadowOf(splash).getLastRequestedPermission(); // forget the first request
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button asks for ACCESS_COARSE_LOCATION again.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void loginChecksPin() {
        App.prefs().edit().putBoolean("pin_avvio", true).putString("pin", "1234").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, App.launch()).setup().get();
        // LoginActivity makes its own permission request, which is granted before the PIN is
        // typed.
        App.answerPermission(login, true);
        EditText txtPin = login.findViewById(R.id.txtPin);

        txtPin.setText("9999");
        login.findViewById(R.id.btnAccedi).performClick();
        // A wrong PIN shows pinerrato and starts nothing.
        assertEquals(login.getString(R.string.pinerrato), ShadowToast.getTextOfLatestToast());
        assertEquals(null, App.nextStarted(login));

        txtPin.setText("1234");
        // The keyboard's done action checks the PIN just as the btnAccedi click does.
        txtPin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(MainActivity.class.getName(), App.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void mainShowsThreeTabsKeptInStepWithPager() {
        MainActivity main = App.main();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Domotica", tabs.getTabAt(1).getText().toString());
        assertNotNull(main.getSupportActionBar());

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // setCurrentItem updates the selected tab without a looper idle, while a tab select needed
        // the idle before the pager moved.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
