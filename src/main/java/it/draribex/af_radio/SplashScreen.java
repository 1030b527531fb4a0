/*
 * Holds the app's launch until coarse location permission is granted, then prepares shared state
 * and forwards to the first real screen. onCreate either calls mainActions directly or requests
 * the permission, whose answer comes back in onRequestPermissionsResult. mainActions applies the
 * saved language and makes sure the database has at least one impianto. It also makes sure the
 * "afradio_prefs" keys nome_centrale, telefono_centrale and id_centrale describe one row, which
 * altroFragment later reads and rewrites. A refusal opens the requestLocation dialog, which either
 * asks again with the same request code or ends the process.
 */
package it.draribex.af_radio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity{
    /**
     * Request code used both for the first request and for every retry from the dialog, so each
     * answer arrives in the same case of onRequestPermissionsResult.
     */
    public final static int REQUEST_PERMISSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // When the permission is already granted, startup continues synchronously; otherwise the
        // answer is delivered later to onRequestPermissionsResult, which is the only other caller
        // of mainActions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
        }else{
            mainActions();
        }
    }

    /**
     * The order matters: the locale is applied before any activity is started so the next screen
     * uses the stored language, and the database and preferences are brought in line before that
     * screen reads them.
     */
    public void mainActions() {
        SharedPreferences sp = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);

        //recupero la lingua impostata
        String lingua = sp.getString("lingua", "it");

        //imposto la lingua
        setLocale(lingua);

        //controllo che ci sia almeno un impianto
        MyDatabase db = new MyDatabase(getApplicationContext());
        db.open();
        Cursor c = db.fetchImpianti();
        // With an empty table a default row is seeded: its relay string has 18 "§"-separated
        // labels, which altroFragment.rinominaPulsanti puts on two centrale buttons and sixteen
        // radio buttons in order. id_centrale is written as 1 without reading the new id back from
        // the database.
        if (c.getCount() == 0) {
            //creo un impianto predefinito
            db.insertImpianto("Impianto 1", "", "1§2§1§2§3§4§5§6§7§8§9§10§11§12§13§14§15§16");

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("nome_centrale", "Impianto 1");
            editor.commit();

            editor.putString("telefono_centrale", "");
            editor.commit();

            editor.putInt("id_centrale", 1);
            editor.commit();

            editor.putString("ultimo_stato_centrale", "");
            editor.commit();
        }else{
            //controllo che ci sia almeno un impianto impostato
            int idCurrentImpianto = sp.getInt("id_centrale", 0);
            // 0 is the default of getInt, so it means no impianto has ever been chosen; the first
            // row returned by fetchImpianti becomes the current one and its name, number and id
            // are copied into the preferences.
            if (idCurrentImpianto == 0){
                Cursor cli = db.fetchImpianti();
                cli.moveToNext();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("nome_centrale", cli.getString(cli.getColumnIndex("nomeImpianto")));
                editor.commit();

                editor.putString("telefono_centrale", cli.getString(cli.getColumnIndex("numeroImpianto")));
                editor.commit();

                editor.putInt("id_centrale", cli.getInt(cli.getColumnIndex("idImpianto")));
                editor.commit();

                editor.putString("ultimo_stato_centrale", "");
                editor.commit();
                cli.close();
            }else{
                // A stored id is kept, but its name and number are reloaded from its row, so edits
                // made in the database show up at the next launch; ultimo_stato_centrale is left
                // as it was.
                Cursor cli = db.fetchSingoloImpianto(idCurrentImpianto);
                cli.moveToNext();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("nome_centrale", cli.getString(cli.getColumnIndex("nomeImpianto")));
                editor.commit();

                editor.putString("telefono_centrale", cli.getString(cli.getColumnIndex("numeroImpianto")));
                editor.commit();

                editor.putInt("id_centrale", idCurrentImpianto);
                editor.commit();
                cli.close();
            }
        }
        c.close();
        db.close();

        //controllo se presente il pin
        if (sp.getBoolean("pin_avvio", false)) {
            Intent i = new Intent(SplashScreen.this, LoginActivity.class);
            startActivity(i);
            SplashScreen.this.finish();
        } else {
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            SplashScreen.this.finish();
        }
    }

    /**
     * Builds a separate Resources object whose configuration carries the stored language (default
     * "it") and resolves the id through it, so the string follows the app setting rather than only
     * the device locale.
     */
    public String getLocaleString(int id){
        SharedPreferences sp = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        String lingua = sp.getString("lingua","it");

        Configuration config = getResources().getConfiguration();
        config.locale = new Locale(lingua);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources localizedResources = new Resources(getAssets(), metrics, config);

        return localizedResources.getString(id);
    }

    /**
     * Updates the application Resources configuration in place, so later getString calls and
     * activities started afterwards resolve strings for lang; for example "it" picks the Italian
     * resources.
     */
    public void setLocale(String lang){
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // An empty grantResults array, as when the request is interrupted, is handled the
                // same as a refusal and reopens the dialog.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mainActions();
                } else {
                    requestLocation();
                }
                break;
        }

        return;
    }

    /**
     * The positive button asks for the permission again, so the cycle repeats until it is granted
     * or the user closes; the negative button cancels the dialog, finishes the activity and calls
     * System.exit(0), ending the whole process.
     */
    public void requestLocation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setMessage(getString(R.string.abilitazionelocation));
        builder.setPositiveButton(getString(R.string.riprova), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
            }
        });
        builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SplashScreen.this.finish();
                System.exit(0);
            }
        });
        final AlertDialog alrt = builder.create();
        // Button colours are applied in onShow because getButton returns the dialog's buttons only
        // once it has been created and shown.
        alrt.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alrt.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alrt.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
        alrt.show();
    }
}
