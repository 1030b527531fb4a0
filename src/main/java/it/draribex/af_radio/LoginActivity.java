/*
 * Gates the app behind a PIN stored under pin in afradio_prefs, after first obtaining coarse
 * location permission. onCreate either asks for the permission or, when it is already granted,
 * runs mainActions, which applies the saved language and wires the PIN check to the login button
 * and the keyboard action. A denied request leads to requestLocation, whose dialog loops back to
 * the request or ends the process. A correct PIN starts MainActivity while this activity stays in
 * the stack, and onResume clears the field whenever it returns.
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
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 0;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Without the grant, mainActions waits for the permission callback, so until then the PIN
        // button has no listener.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
        } else {
            mainActions();
        }
    }//fine onCreate*************************************************************************************************
    
    /**
     * Applies the stored language (it when unset) and reads the stored PIN once; both listeners
     * compare against that captured value, so it is refreshed only when mainActions runs again.
     */
    public void mainActions()
    {
        SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        String language = sharedPref.getString("lingua", "it");

        setLocale(language);

        final EditText txtPin = (EditText) findViewById(R.id.txtPin);
        final String pinAvvioTextValue = sharedPref.getString("pin", "");

        final Button btnLogin = (Button) findViewById(R.id.btnAccedi);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both sides are trimmed, so an entry of " 1234 " matches a stored 1234.
                if (pinAvvioTextValue.trim().equals(txtPin.getText().toString().trim())) {

                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    // Login is not finished, so returning from MainActivity comes back here, where
                    // onResume empties the field.
                    startActivity(i);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.pinerrato), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (pinAvvioTextValue.trim().equals(txtPin.getText().toString().trim())) {

                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.pinerrato), Toast.LENGTH_SHORT).show();

                }
                // Returning false lets the keyboard's default handling for the action continue.
                return false;
            }
        });

    }//fine mainActions*************************************************************************************************

    //_LEGGO I LABEL IN BASE ALLA LINGUA CON CUI VIENE AVVIATA L'APP
    public String getLocaleString(int resId) {

        //_RECUPERO LA LINGUA SCELTA DALL'UTENTE DALLE SHAREDPREF
        SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        String lingua = sharedPref.getString("lingua", "it");

        // Builds a separate Resources object from the app assets, the current display metrics and
        // a configuration whose locale is the stored language, then reads resId from it; e.g.
        // lingua en selects English resources where they exist.
        Configuration config = getResources().getConfiguration();
        config.locale = new Locale(lingua);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = new Resources(getAssets(), metrics, config);
        return resources.getString(resId);
    }

    /**
     * Changes the locale of the activity's resources; the layout was already inflated in onCreate,
     * so only strings loaded afterward, such as the toasts, use the new language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Runs each time the screen comes back, so a PIN typed earlier is not left in the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        //PULISCO IL CAMPO
        EditText txtPin = (EditText) findViewById(R.id.txtPin);
        txtPin.setText("");

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, then empties the
        // field.
        moveTaskToBack(true);
        onRestart();
        EditText txtPin = (EditText) findViewById(R.id.txtPin);
        txtPin.setText("");

    }



    /**
     * An empty result array, which a cancelled request produces, is handled like a denial and
     * reopens the explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mainActions();


                }else {

                    requestLocation();
                }
        }
    }


    /**
     * Explains why location is needed. Retry sends the request again, so the result returns to
     * onRequestPermissionsResult and the loop continues until the permission is granted; close
     * finishes the activity and ends the process with exit code 0.
     */
    public void requestLocation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, R.style.AlertDialogCustom));

        builder.setMessage(LoginActivity.this.getString(R.string.abilitazionelocation));

        builder.setPositiveButton(getString(R.string.riprova), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);

            }
        });

        builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                LoginActivity.this.finish();
                System.exit( 0 );

            }
        });

        // Creating the dialog before showing it lets the show listener whiten both button texts
        // once they exist.
        final AlertDialog alrt = builder.create();

        //CAMBIO COLORE BOTTONI
        alrt.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alrt.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alrt.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
        alrt.show();

    }

}//fine********************************************************************************************************
