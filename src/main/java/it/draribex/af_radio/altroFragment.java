/*
 * Settings screen whose controls write straight into the "afradio_prefs" preferences that
 * SplashScreen reads at startup. Two checkboxes and the PIN field store pin_avvio, pin and
 * conferma_azioni as they change. A spinner lists every impianto from MyDatabase; picking one
 * stores its name, number and id under the same keys SplashScreen fills, then rinominaPulsanti
 * relabels the host activity's buttons from that row's "§"-separated relay string. The other two
 * buttons open Centrali or cambioLingua and finish the host activity.
 */
package it.draribex.af_radio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class altroFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.altro_fragment, container, false);

        // Declared final because the checkbox listener hides, shows and clears this field.
        final EditText txtPin = (EditText) view.findViewById(R.id.txtPin);
        CheckBox chkPinAvvio = (CheckBox) view.findViewById(R.id.chkPinAvvio);
        CheckBox chkConfermaAzioni = (CheckBox) view.findViewById(R.id.chkConfermaAzioni);

        // The listener is attached before the stored values are applied further down, so
        // setChecked there can trigger it; in that case it only writes back the value that was
        // just read.
        chkPinAvvio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                txtPin.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("pin_avvio", isChecked);
                editor.commit();

                // Turning the option off also erases the stored PIN; setText("") then triggers the
                // text watcher, which writes the same empty value again.
                if (!isChecked){
                    editor.putString("pin", "");
                    editor.commit();

                    txtPin.setText("");
                }
            }
        });

        chkConfermaAzioni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("conferma_azioni", isChecked);
                editor.commit();
            }
        });

        // Every edit stores the whole current text, so pin always mirrors the field, including the
        // empty string after it is cleared.
        txtPin.addTextChangedListener(new MyTextWatcher(view) {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("pin", s.toString());
                editor.commit();
            }

        });

        SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);

        chkPinAvvio.setChecked(sp.getBoolean("pin_avvio", false));
        txtPin.setText(sp.getString("pin", ""));
        // conferma_azioni counts as enabled when it has never been stored, while pin_avvio counts
        // as disabled.
        chkConfermaAzioni.setChecked(sp.getBoolean("conferma_azioni", true));

        MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
        db.open();

        final Spinner cbxImpianti = (Spinner) view.findViewById(R.id.cbxImpianti);
        Cursor c = db.fetchImpianti();
        // The array is sized from the row count, and spinnerMap keeps, for each spinner position,
        // the idImpianto text of that row; with rows id 1 and id 4, position 0 maps to "1" and
        // position 1 to "4". Labels take the form "name [number]".
        String[] catString = new String[c.getCount()];
        int idx = 0;
        final HashMap<Integer, String> spinnerMap = new HashMap<Integer, String>();

        while (c.moveToNext()) {
            spinnerMap.put(idx, c.getString(c.getColumnIndex("idImpianto")));
            catString[idx] = c.getString(c.getColumnIndex("nomeImpianto")) + " [" + c.getString(c.getColumnIndex("numeroImpianto")) +"]";

            idx++;
        }
        c.close();
        db.close();

        // The same spinner layout is used for the closed view and for the dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner, catString);
        adapter.setDropDownViewResource(R.layout.spinner);

        cbxImpianti.setAdapter(adapter);

        // The label must be built exactly like the ones in the loop above. For example, "Impianto 1"
        // with an empty phone gives "Impianto 1 []". When there is no match, getPosition returns
        // -1. Rows with the same name and number resolve to the first one.
        int spinnerPosition = adapter.getPosition(sp.getString("nome_centrale", "Impianto 1") + " [" + sp.getString("telefono_centrale", "") + "]");
        cbxImpianti.setSelection(spinnerPosition);

        // The host activity is finished after the new screen starts, so it is not left on the back
        // stack beneath it.
        Button btnCentrali = (Button) view.findViewById(R.id.btnCentrali);
        btnCentrali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),Centrali.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        Button btnLingua = (Button) view.findViewById(R.id.btnLingua);
        btnLingua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),cambioLingua.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Spinner also reports the selection made by setSelection above, so this handler runs once
        // when the view is built as well as on each user choice.
        cbxImpianti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (cbxImpianti != null) {
                    TextView selectedText = (TextView) cbxImpianti.getSelectedView();
                    if (selectedText != null) {
                        selectedText.setTextColor(Color.WHITE);
                    }

                    String idImp = spinnerMap.get(cbxImpianti.getSelectedItemPosition());

                    SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                    String ultimoStato = sp.getString("ultimo_stato_centrale", getLocaleString(R.string.statoimpianto));

                    // The stored int is turned into text to match the map's values, for example
                    // "3" against 3. The last status is cleared only when a different impianto is
                    // picked, so a status from the previous one is not shown.
                    if (!idImp.equals(String.valueOf(sp.getInt("id_centrale", 0)))){
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("ultimo_stato_centrale", "");
                        editor.commit();
                    }

                    MyDatabase db = new MyDatabase(getContext());
                    db.open();

                    // The selected row is read again so the name, number and id stored in the
                    // preferences come from the database and not from the label text.
                    Cursor c2 = db.fetchSingoloImpianto(Integer.parseInt(idImp));
                    c2.moveToNext();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("nome_centrale", c2.getString(c2.getColumnIndex("nomeImpianto")));
                    editor.commit();

                    editor.putString("telefono_centrale", c2.getString(c2.getColumnIndex("numeroImpianto")));
                    editor.commit();

                    editor.putInt("id_centrale", c2.getInt(c2.getColumnIndex("idImpianto")));
                    editor.commit();

                    c2.close();
                    db.close();

                    //rinomino i pulsanti
                    rinominaPulsanti();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return view;
    }

    /**
     * Resolves id in the stored language (default "it") through a separate Resources object built
     * from the host activity's assets and display metrics; here it supplies the fallback text for
     * ultimo_stato_centrale.
     */
    public String getLocaleString(int id){
        SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        String lingua = sp.getString("lingua","it");

        Configuration config = getResources().getConfiguration();
        config.locale = new Locale(lingua);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources localizedResources = new Resources(getActivity().getAssets(), metrics, config);

        return localizedResources.getString(id);
    }

    /**
     * Returns at once when the fragment is not attached, since the activity, its preferences and
     * its views are all needed. The buttons are looked up in the host activity's whole view
     * hierarchy, so any that are not in the current layout are skipped. id_centrale defaults to 1
     * here, unlike the 0 used in SplashScreen.
     */
    public void rinominaPulsanti() {
        if (getActivity() == null){ return; }

        SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);

        //recupero la stringa della struttura dal database
        MyDatabase db = new MyDatabase(getActivity().getApplicationContext());

        //recupero l'id centrale corrente
        int idCurrentImpianto = sp.getInt("id_centrale", 1);

        //recupero i dati dell'impianto
        db.open();

        Cursor cli2 = db.fetchSingoloImpianto(idCurrentImpianto);
        cli2.moveToNext();
        String releImpianto2 = cli2.getString(cli2.getColumnIndex("releImpianto"));

        cli2.close();
        db.close();

        // Items 0 and 1 label the two centrale buttons and items 2 to 17 label Radio1 to Radio16.
        // With the default string "1§2§1§2§3§…§16", Centrale1 shows "1", Centrale2 shows "2" and
        // Radio16 shows "16". String.split drops trailing empty strings, so a relay string that
        // ends in empty labels yields fewer than 18 items.
        String[] items = releImpianto2.split("§");

        Button btnCentrale1 = (Button) getActivity().findViewById(R.id.btnCentrale1);
        if (btnCentrale1 != null) {
            btnCentrale1.setText(items[0]);
        }

        Button btnCentrale2 = (Button) getActivity().findViewById(R.id.btnCentrale2);
        if (btnCentrale2 != null){
            btnCentrale2.setText(items[1]);
        }

        Button btnRadio1 = (Button) getActivity().findViewById(R.id.btnRadio1);
        if (btnRadio1 != null) {
            btnRadio1.setText(items[2]);
        }

        Button btnRadio2 = (Button) getActivity().findViewById(R.id.btnRadio2);
        if (btnRadio2 != null) {
            btnRadio2.setText(items[3]);
        }

        Button btnRadio3 = (Button) getActivity().findViewById(R.id.btnRadio3);
        if (btnRadio3 != null) {
            btnRadio3.setText(items[4]);
        }

        Button btnRadio4 = (Button) getActivity().findViewById(R.id.btnRadio4);
        if (btnRadio4 != null) {
            btnRadio4.setText(items[5]);
        }

        Button btnRadio5 = (Button) getActivity().findViewById(R.id.btnRadio5);
        if (btnRadio5 != null) {
            btnRadio5.setText(items[6]);
        }

        Button btnRadio6 = (Button) getActivity().findViewById(R.id.btnRadio6);
        if (btnRadio6 != null) {
            btnRadio6.setText(items[7]);
        }

        Button btnRadio7 = (Button) getActivity().findViewById(R.id.btnRadio7);
        if (btnRadio7 != null) {
            btnRadio7.setText(items[8]);
        }

        Button btnRadio8 = (Button) getActivity().findViewById(R.id.btnRadio8);
        if (btnRadio8 != null) {
            btnRadio8.setText(items[9]);
        }

        Button btnRadio9 = (Button) getActivity().findViewById(R.id.btnRadio9);
        if (btnRadio9 != null) {
            btnRadio9.setText(items[10]);
        }

        Button btnRadio10 = (Button) getActivity().findViewById(R.id.btnRadio10);
        if (btnRadio10 != null) {
            btnRadio10.setText(items[11]);
        }

        Button btnRadio11 = (Button) getActivity().findViewById(R.id.btnRadio11);
        if (btnRadio11 != null) {
            btnRadio11.setText(items[12]);
        }

        Button btnRadio12 = (Button) getActivity().findViewById(R.id.btnRadio12);
        if (btnRadio12 != null) {
            btnRadio12.setText(items[13]);
        }

        Button btnRadio13 = (Button) getActivity().findViewById(R.id.btnRadio13);
        if (btnRadio13 != null) {
            btnRadio13.setText(items[14]);
        }

        Button btnRadio14 = (Button) getActivity().findViewById(R.id.btnRadio14);
        if (btnRadio14 != null) {
            btnRadio14.setText(items[15]);
        }

        Button btnRadio15 = (Button) getActivity().findViewById(R.id.btnRadio15);
        if (btnRadio15 != null) {
            btnRadio15.setText(items[16]);
        }

        Button btnRadio16 = (Button) getActivity().findViewById(R.id.btnRadio16);
        if (btnRadio16 != null) {
            btnRadio16.setText(items[17]);
        }
    }
}
