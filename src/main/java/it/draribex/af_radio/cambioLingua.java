/*
 * Lets the user pick Italian or English. Either button passes a language code to scegliLingua,
 * which stores it under "lingua" in afradio_prefs, switches the resources' locale and then leaves
 * through onBackPressed. That override starts MainActivity and finishes this screen, so the main
 * screen is rebuilt with strings in the chosen language.
 */
package it.draribex.af_radio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

/**
 * Language choice: saves "lingua" in the preferences, applies it and goes back to MainActivity.
 */
public class cambioLingua extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambio_lingua);

        final Button btnItaliano = (Button) findViewById(R.id.btnItaliano);
        btnItaliano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scegliLingua("it");
            }
        });

        final Button btnEnglish = (Button) findViewById(R.id.btnEnglish);
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scegliLingua("en");
            }
        });
    }

    public void scegliLingua(String lingua) {
        SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("lingua", lingua);
        // commit writes synchronously, so the value is stored before the screen is left.
        // LinguaTest reads it straight after the click.
        editor.commit();

        // Same as SplashScreen.setLocale: later getString calls use the new language.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lingua);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        // Reuses the back-key path, so a button click and the back key both end by opening
        // MainActivity.
        onBackPressed();
    }

    /**
     * The system back key goes to MainActivity, as in Centrali.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(cambioLingua.this, MainActivity.class);
        startActivity(i);
        // Finishing keeps this screen from staying in the back stack behind the new MainActivity.
        cambioLingua.this.finish();
    }
}
