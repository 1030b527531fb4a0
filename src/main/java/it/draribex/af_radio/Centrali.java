/*
 * Shows every stored plant as a button and lets the user add one, or rename, renumber or delete
 * one through a long-press menu. Each change opens MyDatabase, writes, closes it and then calls
 * popolaLista, which rebuilds all buttons from the table, so the list mirrors the stored rows
 * after every edit. When the edited or deleted plant is the one whose id is stored under
 * id_centrale in the afradio_prefs preferences (1 if unset), the cached name, number or whole
 * active selection there is rewritten too. Both the on-screen back button and the system back key
 * open MainActivity and finish this activity.
 */
package it.draribex.af_radio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Centrali extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centrali);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Leaves by starting MainActivity and finishing, the same path onBackPressed takes, so
        // this screen is removed rather than kept under MainActivity.
        final Button btnBack = (Button) findViewById(R.id.btnIndietro);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Centrali.this, MainActivity.class);
                startActivity(i);
                Centrali.this.finish();
            }
        });

        // The list is built in onCreate after setContentView, because popolaLista looks up lytMain
        // in that layout.
        popolaLista();

        final Button btnNuovaCentrale = (Button) findViewById(R.id.btnNuovaCentrale);
        btnNuovaCentrale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nuovoImpianto();
            }
        });

    }

    /**
     * Rebuilds the plant list from scratch: opens the database, walks every row of fetchImpianti,
     * adds one full-width button per row to lytMain, then closes the cursor and the database.
     * Every dialog below calls it after its write, so it must stay cheap to repeat and must not
     * rely on buttons from an earlier call.
     */
    public void popolaLista() {
        MyDatabase db = new MyDatabase(getApplicationContext());
        db.open();
        final Cursor cursor = db.fetchImpianti();

        final LinearLayout linearly = (LinearLayout) findViewById(R.id.lytMain);
        // Clearing first keeps repeated calls from stacking a second copy of each button.
        linearly.removeAllViews();

        while (cursor.moveToNext()) {
            int buttonId = cursor.getInt(cursor.getColumnIndex("idImpianto"));
            // The label joins name and number, e.g. name Home and number 12345 give Home [12345].
            String buttonName = (cursor.getString(cursor.getColumnIndex("nomeImpianto"))) + " [" + (cursor.getString(cursor.getColumnIndex("numeroImpianto"))) + "]";
            final Button button = new Button(this);
            Toolbar.LayoutParams lparam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(lparam);
            button.setText(buttonName);
            // The button id is the row's idImpianto, so view ids follow the table's autoincrement
            // values.
            button.setId(buttonId);

            // A snapshot of the row travels with the button as its tag, so the menu actions get
            // id, name and number without a new query; it stays current only because every change
            // rebuilds the buttons.
            IMPIANTO im = new IMPIANTO();
            im.idImpianto = cursor.getInt(cursor.getColumnIndex("idImpianto"));
            im.nomeImpianto = cursor.getString(cursor.getColumnIndex("nomeImpianto"));
            im.numeroImpianto = cursor.getString(cursor.getColumnIndex("numeroImpianto"));
            im.releImpianto = cursor.getString(cursor.getColumnIndex("releImpianto"));

            button.setTag(im);

            button.setPadding(5, 5, 5, 5);
            // An alpha of 1 out of 255 makes this grey almost fully transparent.
            button.setBackgroundColor(Color.argb(1, 194, 186, 181));

            // A long press opens menu_impianto anchored to this button and hands the chosen item
            // to the rename, renumber or delete dialog for the tagged plant; returning true
            // consumes the press, so the short-click toast does not fire as well.
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (button.getId() == view.getId()) {
                        final IMPIANTO impianto = (IMPIANTO) button.getTag();
                        final PopupMenu popup = new PopupMenu(Centrali.this, button);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_impianto, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                int menuId = item.getItemId();
                                switch (menuId) {
                                    case R.id.btnRinominaImpianto:
                                        rinominaImpianto(impianto);
                                        break;
                                    case R.id.btnCambiaNumero:
                                        numeroCentrale(impianto);
                                        break;
                                    case R.id.btnElimina:
                                        eliminaCentrale(impianto);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                    return true;
                }
            });

            // A short tap only shows the infoonclick hint; editing is reached through the long
            // press.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (button.getId() == view.getId()) {
                        Toast.makeText(getBaseContext(), getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            linearly.addView(button);
        }

        // The cursor is closed before the database it was read from.
        cursor.close();
        db.close();
    }

    /**
     * Asks for a name and a number in a two-field dialog and, on save, inserts a new row carrying
     * the fixed default relay string, then rebuilds the list. Only the name is required; an empty
     * number is stored as an empty string.
     */
    public void nuovoImpianto() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(getString(R.string.nuovacentrale));

        Context cx = getBaseContext();
        LinearLayout lytDialog = new LinearLayout(cx);
        lytDialog.setOrientation(LinearLayout.VERTICAL);


        final EditText txtNomeImpianto = new EditText(this);
        txtNomeImpianto.setInputType(InputType.TYPE_CLASS_TEXT);

        txtNomeImpianto.setText("");
        txtNomeImpianto.setHint(getString(R.string.nomeimpianto));

        lytDialog.addView(txtNomeImpianto);


        final EditText txtNumero = new EditText(this);
        // The phone input class brings up a dial-pad style keyboard for the number.
        txtNumero.setInputType(InputType.TYPE_CLASS_PHONE);

        txtNumero.setText("");
        txtNumero.setHint(getString(R.string.numeroimpianto));

        lytDialog.addView(txtNumero);

        builder.setView(lytDialog);

        builder.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String nomeImpianto = txtNomeImpianto.getText().toString();
                String numeroImpianto = txtNumero.getText().toString();

                // A blank name, including one of spaces only, is refused with a toast; the
                // standard dialog button still closes the dialog, so the typed values are lost and
                // the user must reopen it.
                if (nomeImpianto.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.nomeimpiantoerror), Toast.LENGTH_SHORT).show();
                    return;
                }

                MyDatabase db = new MyDatabase(getBaseContext());
                db.open();
                //INSERISCO LA CONFIGURAZIONE DEI RELE DI DEFAULT
                db.insertImpianto(nomeImpianto, numeroImpianto, "1§2§1§2§3§4§5§6§7§8§9§10§11§12§13§14§15§16");
                db.close();
                // Refreshing after the database is closed makes the new row appear as a new
                // button.
                popolaLista();
            }
        });

        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dialog is created rather than shown through the builder so the show listener can
        // reach its buttons: getButton returns them only once the dialog is showing, which is when
        // their text turns white.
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

    /**
     * Opens a one-field dialog prefilled with the plant's current name. On save, a non-blank name
     * is written to the row and the list is rebuilt; when this plant is the active one,
     * nome_centrale in afradio_prefs is also set to the new name.
     */
    public void rinominaImpianto(final IMPIANTO impianto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(getString(R.string.rinominacentrale));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getString(R.string.nomeimpianto));
        input.setText(impianto.nomeImpianto);

        builder.setView(input);

        builder.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String txtValue = input.getText().toString();
                if (txtValue.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.nomeimpiantoerror), Toast.LENGTH_SHORT).show();
                    return;
                }
                MyDatabase db = new MyDatabase(getBaseContext());
                db.open();
                db.updateNomeImpianto(impianto.idImpianto, txtValue);
                db.close();
                popolaLista();

                SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                // id_centrale falls back to 1 when never set, so with no stored choice, renaming
                // plant 1 also updates the cached name.
                int idCentraleValue = sharedPref.getInt("id_centrale", 1);

                if (idCentraleValue == impianto.idImpianto) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("nome_centrale", txtValue);
                    // commit writes the preference synchronously before the handler returns.
                    editor.commit();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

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

    /**
     * Edits the plant's phone number the same way the rename dialog edits the name, but with no
     * blank check, so the number can be cleared. When the plant is the active one,
     * telefono_centrale in afradio_prefs receives the new value.
     */
    public void numeroCentrale(final IMPIANTO impianto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(impianto.numeroImpianto);
        input.setHint(getString(R.string.numeroimpianto));
        builder.setView(input);

        builder.setTitle(getString(R.string.cambianumero));

        input.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

        builder.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String txtValue = input.getText().toString();
                MyDatabase db = new MyDatabase(getBaseContext());
                db.open();
                db.updateNumeroImpianto(impianto.idImpianto, txtValue);
                db.close();
                popolaLista();

                SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                int idCentraleValue = sharedPref.getInt("id_centrale", 1);

                // Only the active plant's number is cached in preferences; every other plant's
                // number lives only in the table.
                if (idCentraleValue == impianto.idImpianto) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("telefono_centrale", txtValue);
                    editor.commit();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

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

    /**
     * Refuses to delete the last plant; otherwise it asks for confirmation, deletes the row and
     * rebuilds the list. If the deleted plant was the active one, the first row that fetchImpianti
     * returns becomes the active plant in afradio_prefs (name, number and id), and the stored last
     * status is reset to the statoimpianto text.
     */
    public void eliminaCentrale(final IMPIANTO impianto) {

        MyDatabase db = new MyDatabase(getApplicationContext());
        db.open();
        final Cursor cursor = db.fetchImpianti();
        //_ CONTROLLO PER NON FAR CANCELLARE ALL'UTENTE TUTTE LE CENTRALI
        if (cursor.getCount() == 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.impossibilecancellare), Toast.LENGTH_LONG).show();
            cursor.close();
            db.close();
            return;
        }
        // The count check uses its own connection, closed before the dialog appears, so none stays
        // open while the user decides.
        cursor.close();
        db.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle(getString(R.string.eliminacentrale));
        builder.setMessage(getString(R.string.confermaeliminaimpianto) + " " + impianto.nomeImpianto + "?");

        builder.setPositiveButton(getString(R.string.conferma), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MyDatabase db = new MyDatabase(getBaseContext());
                db.open();
                // The row is removed first, so the later fetch cannot pick the plant being
                // deleted.
                db.cancellaImpianto(impianto.idImpianto);
                db.close();
                popolaLista();

                //_CONTROLLO PER VEDERE SE AVEVO CANCELLATO L'IMPIANTO ATTIVO
                SharedPreferences sharedPref = getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
                int idCentraleValue = sharedPref.getInt("id_centrale", 1);

                // Example: with id_centrale 3 and rows 1 and 5 left after deleting 3, the first
                // row fetched (there is no ordering clause) becomes the new active plant, and its
                // id replaces 3.
                if (idCentraleValue == impianto.idImpianto) {
                    //_CANCELLO ANCHE LO STATO PRECEDENTE
                    db.open();
                    // The same MyDatabase object, closed just above, is opened again for this
                    // read.
                    final Cursor cursor = db.fetchImpianti();
                    //_MUOVO IL CURSORE ALL'INIZIO XKE IL RECORD E' IMPOSTATO PRIMA DEL PRIMO
                    cursor.moveToNext();
                    // Because of the single-row check above, another row normally remains here to
                    // be read as the new active plant.
                    String centraleDefault = cursor.getString(cursor.getColumnIndex("nomeImpianto"));
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("nome_centrale", centraleDefault);
                    editor.commit();
                    String telefonoDefault = cursor.getString(cursor.getColumnIndex("numeroImpianto"));
                    editor.putString("telefono_centrale", telefonoDefault);
                    editor.commit();
                    int idCentraleDefault = cursor.getInt(cursor.getColumnIndex("idImpianto"));
                    editor.putInt("id_centrale", idCentraleDefault);
                    editor.commit();
                    // Resetting ultimo_stato_centrale to the statoimpianto text leaves no status
                    // saved for the removed plant.
                    editor.putString("ultimo_stato_centrale", getString(R.string.statoimpianto));
                    editor.commit();
                    cursor.close();
                    db.close();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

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


    /**
     * The system back key follows the same route as btnIndietro: open MainActivity and finish this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Centrali.this, MainActivity.class);
        startActivity(i);
        Centrali.this.finish();
    }

}
