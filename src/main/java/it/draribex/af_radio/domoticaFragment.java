/*
 * Shows a panel of eighteen relay buttons, two for the control unit and sixteen for radio relays,
 * whose long press turns a menu choice into a DTMF sequence and dials it, appended to the phone
 * number stored in the "afradio_prefs" preferences. Button labels come from one "§"-separated
 * string in the database row of the selected installation: rinominaPulsanti copies it onto the
 * buttons and rinominaRele rewrites one entry of it. A command flows from apriPopup or
 * apriPopupRadio to azioneChiamata, then through confermaChiamata when confirmation is on, then
 * chiama and requestCallPhonePermission. If permission must first be asked,
 * onRequestPermissionsResult places the call using the callNumber and callCode fields that chiama
 * left behind. A call-state listener, registered in onViewCreated and removed in onDestroyView,
 * starts the app's launch activity when an off-hook call returns to idle.
 */
package it.draribex.af_radio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Each button's position in the "§" list doubles as the index passed to the popups: 0 and 1 are
 * the control-unit relays and 2 to 17 are radio relays 1 to 16, so the layout, the label string
 * and the DTMF switches must agree on this order.
 */
public class domoticaFragment extends Fragment {

    public domoticaFragment() {
        // Required empty public constructor
    }

    /**
     * Number to dial, written by chiama just before the permission check so the asynchronous
     * permission callback can still reach it; empty until the first command.
     */
    public String callNumber = "";
    /**
     * DTMF suffix for the pending call, kept beside callNumber for the same reason; it is appended
     * to the number, URI-encoded, when the call intent is built.
     */
    public String callCode = "";
    /**
     * Obtained in onViewCreated and used again in onDestroyView, so onDestroyView relies on
     * onViewCreated having run first.
     */
    private TelephonyManager telephonyManager;
    /**
     * A single instance is kept so that the very object passed to listen in onViewCreated is the
     * one unregistered with LISTEN_NONE in onDestroyView.
     */
    private final PhoneCallListener phoneCallListener = new PhoneCallListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // The inflated view is only returned here; it is not yet part of the activity's hierarchy
         // while this method runs.
         View rootview=inflater.inflate(R.layout.domotica_fragment,container,false);

        // rinominaPulsanti searches the activity with getActivity().findViewById, which cannot yet
        // see rootview, so here its null checks skip every missing button; the labels are actually
        // applied when onResume calls it again after the view is attached.
        rinominaPulsanti();
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brings the app back after each call; onDestroyView removes it again.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Every button gets the same pair of listeners: a short tap only shows a hint toast, while
        // a long press opens the command popup with the button's list index.
        final Button btnCentrale1 = (Button) view.findViewById(R.id.btnCentrale1);
        btnCentrale1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopup(0,btnCentrale1);
                // Returning true marks the long press as consumed, so the short-click toast does
                // not also fire when the finger lifts.
                return true;
            }
        });
        btnCentrale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnCentrale2 = (Button) view.findViewById(R.id.btnCentrale2);
        btnCentrale2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopup(1,btnCentrale2);
                return true;
            }
        });
        btnCentrale2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        // Radio buttons go to apriPopupRadio with index one higher than their number, for example
        // btnRadio1 gets 2 and btnRadio16 gets 17, because indexes 0 and 1 belong to the
        // control-unit buttons.
        final Button btnRadio1 = (Button) view.findViewById(R.id.btnRadio1);
        btnRadio1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(2,btnRadio1);
                return true;
            }
        });
        btnRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });


        final Button btnRadio2 = (Button) view.findViewById(R.id.btnRadio2);
        btnRadio2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(3,btnRadio2);
                return true;
            }
        });
        btnRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });



        final Button btnRadio3 = (Button) view.findViewById(R.id.btnRadio3);
        btnRadio3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(4,btnRadio3);
                return true;
            }
        });
        btnRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio4 = (Button) view.findViewById(R.id.btnRadio4);
        btnRadio4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(5,btnRadio4);
                return true;
            }
        });
        btnRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio5 = (Button) view.findViewById(R.id.btnRadio5);
        btnRadio5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(6,btnRadio5);
                return true;
            }
        });
        btnRadio5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio6 = (Button) view.findViewById(R.id.btnRadio6);
        btnRadio6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(7,btnRadio6);
                return true;
            }
        });
        btnRadio6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio7 = (Button) view.findViewById(R.id.btnRadio7);
        btnRadio7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(8,btnRadio7);
                return true;
            }
        });
        btnRadio7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio8 = (Button) view.findViewById(R.id.btnRadio8);
        btnRadio8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(9,btnRadio8);
                return true;
            }
        });
        btnRadio8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        // From btnRadio9 on, the index reaches two digits in the DTMF sent: btnRadio9 uses index
        // 10 and dials "9", while btnRadio10 uses index 11 and dials "1,0".
        final Button btnRadio9 = (Button) view.findViewById(R.id.btnRadio9);
        btnRadio9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(10,btnRadio9);
                return true;
            }
        });
        btnRadio9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio10 = (Button) view.findViewById(R.id.btnRadio10);
        btnRadio10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(11,btnRadio10);
                return true;
            }
        });
        btnRadio10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio11 = (Button) view.findViewById(R.id.btnRadio11);
        btnRadio11.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(12,btnRadio11);
                return true;
            }
        });
        btnRadio11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio12 = (Button) view.findViewById(R.id.btnRadio12);
        btnRadio12.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(13,btnRadio12);
                return true;
            }
        });
        btnRadio12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio13 = (Button) view.findViewById(R.id.btnRadio13);
        btnRadio13.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(14,btnRadio13);
                return true;
            }
        });
        btnRadio13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio14 = (Button) view.findViewById(R.id.btnRadio14);
        btnRadio14.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(15,btnRadio14);
                return true;
            }
        });
        btnRadio14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnRadio15 = (Button) view.findViewById(R.id.btnRadio15);
        btnRadio15.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(16,btnRadio15);
                return true;
            }
        });
        btnRadio15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

        // btnRadio16 carries index 17, the last entry the label string must provide.
        final Button btnRadio16 = (Button) view.findViewById(R.id.btnRadio16);
        btnRadio16.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                apriPopupRadio(17,btnRadio16);
                return true;
            }
        });
        btnRadio16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),getString(R.string.infoonclick), Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops call-state callbacks once the view is gone; without it the listener would keep
        // reacting to calls, and each new onViewCreated would register the same listener again.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    }

    public void onResume(){
        super.onResume();

        // Relabels on every resume, which both applies the labels the onCreateView call could not
        // set and picks up an installation selected elsewhere while this fragment was paused.
        rinominaPulsanti();

    }


    /**
     * Reads the label string of the installation whose id is stored under "id_centrale",
     * defaulting to 1, and writes entries 0 to 17 onto the buttons in layout order.
     */
    public void rinominaPulsanti(){
        // Skipped entirely when the fragment is not attached, since both the preferences and the
        // button lookup go through the activity.
        if(getActivity()!=null) {
            SharedPreferences settings = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
            MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
            int id_centrale = settings.getInt("id_centrale",1);
            db.open();
            Cursor c = db.fetchSingoloImpianto(id_centrale);
            // The cursor is moved to its first row without checking the result, so a row for
            // id_centrale must exist.
            c.moveToNext();
            String releImpianto = c.getString(c.getColumnIndex("releImpianto"));
            c.close();
            db.close();
            // The stored string must split into at least eighteen entries for the indexing below;
            // String.split also drops trailing empty entries, so a blank last name would shorten
            // the array.
            String[] elenco = releImpianto.split("§");
            Button btnCentrale1 = (Button) getActivity().findViewById(R.id.btnCentrale1);
            // Each lookup goes through the activity rather than rootview, so a button is
            // relabelled only while the fragment's view is attached; a missing one is simply
            // skipped.
            if (btnCentrale1 != null) btnCentrale1.setText(elenco[0]);
            Button btnCentrale2 = (Button) getActivity().findViewById(R.id.btnCentrale2);
            if (btnCentrale2 != null) btnCentrale2.setText(elenco[1]);
            Button btnRadio1 = (Button) getActivity().findViewById(R.id.btnRadio1);
            if (btnRadio1 != null) btnRadio1.setText(elenco[2]);
            Button btnRadio2 = (Button) getActivity().findViewById(R.id.btnRadio2);
            if (btnRadio2 != null) btnRadio2.setText(elenco[3]);
            Button btnRadio3 = (Button) getActivity().findViewById(R.id.btnRadio3);
            if (btnRadio3 != null) btnRadio3.setText(elenco[4]);
            Button btnRadio4 = (Button) getActivity().findViewById(R.id.btnRadio4);
            if (btnRadio4 != null) btnRadio4.setText(elenco[5]);
            Button btnRadio5 = (Button) getActivity().findViewById(R.id.btnRadio5);
            if (btnRadio5 != null) btnRadio5.setText(elenco[6]);
            Button btnRadio6 = (Button) getActivity().findViewById(R.id.btnRadio6);
            if (btnRadio6 != null) btnRadio6.setText(elenco[7]);
            Button btnRadio7 = (Button) getActivity().findViewById(R.id.btnRadio7);
            if (btnRadio7 != null) btnRadio7.setText(elenco[8]);
            Button btnRadio8 = (Button) getActivity().findViewById(R.id.btnRadio8);
            if (btnRadio8 != null) btnRadio8.setText(elenco[9]);
            Button btnRadio9 = (Button) getActivity().findViewById(R.id.btnRadio9);
            if (btnRadio9 != null) btnRadio9.setText(elenco[10]);
            Button btnRadio10 = (Button) getActivity().findViewById(R.id.btnRadio10);
            if (btnRadio10 != null) btnRadio10.setText(elenco[11]);
            Button btnRadio11 = (Button) getActivity().findViewById(R.id.btnRadio11);
            if (btnRadio11 != null) btnRadio11.setText(elenco[12]);
            Button btnRadio12 = (Button) getActivity().findViewById(R.id.btnRadio12);
            if (btnRadio12 != null) btnRadio12.setText(elenco[13]);
            Button btnRadio13 = (Button) getActivity().findViewById(R.id.btnRadio13);
            if (btnRadio13 != null) btnRadio13.setText(elenco[14]);
            Button btnRadio14 = (Button) getActivity().findViewById(R.id.btnRadio14);
            if (btnRadio14 != null) btnRadio14.setText(elenco[15]);
            Button btnRadio15 = (Button) getActivity().findViewById(R.id.btnRadio15);
            if (btnRadio15 != null) btnRadio15.setText(elenco[16]);
            Button btnRadio16 = (Button) getActivity().findViewById(R.id.btnRadio16);
            if (btnRadio16 != null) btnRadio16.setText(elenco[17]);
        }
    }









    /**
     * Gestisce las comparsa e l'utilizzo del popup per il controllo dei rele della centrale
     */
    public void apriPopup(final int index, final Button btn){

        // Preferences are read once per popup and captured as finals by the menu listener, so a
        // setting changed while the popup is open does not affect that command.
        SharedPreferences settings = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        final boolean setting_conferma = settings.getBoolean("conferma_azioni",false);
        final String numeroCentrale = settings.getString("telefono_centrale","");
        PopupMenu popup = new PopupMenu(getActivity(), btn);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_domotica, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The three leading commas are dial pauses placed before the first tone, letting
                // the called unit answer before digits are sent.
                String dtmf_domotica=",,,";
                // Index 0 selects relay "2,0" and index 1 relay "2,1"; any other index adds
                // nothing, which would leave the sequence with no relay digits.
                switch (index) {
                    case 0:
                        dtmf_domotica += "2,0,";
                        break;
                    case 1:
                        dtmf_domotica += "2,1,";
                        break;
                    default:
                        dtmf_domotica +="";
                }

                // Trace for index 1: On sends ",,,2,1,*,1,#", Off sends ",,,2,1,*,0,#", and Status
                // sends ",,,2,1,#" with no "*" part; Rename dials nothing and opens the rename
                // dialog for this button instead.
                switch (item.getItemId()) {
                    case R.id.btnOnDomotica:
                        String daInviare=dtmf_domotica+"*,1,#";
                        azioneChiamata(numeroCentrale,daInviare,setting_conferma);
                        break;
                    case R.id.btnOffDomotica:
                        String daInviare2=dtmf_domotica+"*,0,#";
                        azioneChiamata(numeroCentrale,daInviare2,setting_conferma);
                        break;
                    case R.id.btnStatoDomotica:
                        String daInviare3=dtmf_domotica+"#";
                        azioneChiamata(numeroCentrale,daInviare3,setting_conferma);
                        break;
                    case R.id.btnRinominaDomotica:
                        rinominaRele(btn,index);
                        break;
                }

                // Returning true reports every menu item as handled, including ones matched by no
                // case.
                return true;
            }


        });
        //displaying the popup
        popup.show();

    }


    /**
     * Same flow as apriPopup but with the radio menu, which offers On, Off and Rename with no
     * status query.
     */
    public void apriPopupRadio(final int index, final Button btn){

        SharedPreferences settings = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        final boolean setting_conferma = settings.getBoolean("conferma_azioni",false);
        final String numeroCentrale = settings.getString("telefono_centrale","");
        PopupMenu popup = new PopupMenu(getActivity(), btn);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_domotica_radio, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String dtmf_domotica=",,,";
                // Maps indexes 2 to 17 onto radio numbers 1 to 16, sent digit by digit with a
                // pause after each: index 5 adds "4," and index 16 adds "1,5,".
                switch (index) {
                    case 2:
                        dtmf_domotica += "1,";
                        break;
                    case 3:
                        dtmf_domotica += "2,";
                        break;
                    case 4:
                        dtmf_domotica += "3,";
                        break;
                    case 5:
                        dtmf_domotica += "4,";
                        break;
                    case 6:
                        dtmf_domotica += "5,";
                        break;
                    case 7:
                        dtmf_domotica += "6,";
                        break;
                    case 8:
                        dtmf_domotica += "7,";
                        break;
                    case 9:
                        dtmf_domotica += "8,";
                        break;
                    case 10:
                        dtmf_domotica += "9,";
                        break;
                    case 11:
                        dtmf_domotica += "1,0,";
                        break;
                    case 12:
                        dtmf_domotica += "1,1,";
                        break;
                    case 13:
                        dtmf_domotica += "1,2,";
                        break;
                    case 14:
                        dtmf_domotica += "1,3,";
                        break;
                    case 15:
                        dtmf_domotica += "1,4,";
                        break;
                    case 16:
                        dtmf_domotica += "1,5,";
                        break;
                    case 17:
                        dtmf_domotica += "1,6,";
                        break;
                    default:
                        dtmf_domotica +="";
                }



                // Trace for index 12 and Off: ",,," plus "1,1," plus "*,0,#" gives ",,,1,1,*,0,#".
                switch (item.getItemId()) {
                    case R.id.btnOnDomoticaRadio:
                        String daInviare=dtmf_domotica+"*,1,#";
                        azioneChiamata(numeroCentrale,daInviare,setting_conferma);
                        break;
                    case R.id.btnOffDomoticaRadio:
                        String dainviare2=dtmf_domotica+"*,0,#";
                        azioneChiamata(numeroCentrale,dainviare2,setting_conferma);
                        break;

                    case R.id.btnRinominaDomoticaRadio:
                        rinominaRele(btn,index);
                        break;
                }

                return true;
            }


        });
        //displaying the popup
        popup.show();

    }






    /**
     * questo metodo gestisce se e come confermare l'invio del comando
     * @param _numeroCentrale numero da chiamare
     * @param _codiceDaInviare codice dtmf da inviare
     * @param confirm booleano con scelta dell'utente se confermare
     */
    public void azioneChiamata(String _numeroCentrale, String _codiceDaInviare, boolean confirm){

        // A number shorter than five characters, including the empty default, is refused with a
        // toast and nothing is dialled.
        if(_numeroCentrale.length()<5){
            Toast.makeText(getActivity().getBaseContext(),getString(R.string.numerononvalido),Toast.LENGTH_SHORT).show();
        }
        else {
            // When confirmation is off the call starts at once; otherwise the dialog in
            // confermaChiamata decides whether chiama runs.
            if(!(confirm)) {
                chiama(_numeroCentrale, _codiceDaInviare);
            }else{
                confermaChiamata(_numeroCentrale,_codiceDaInviare);
            }
        }

    }

    /**
     * questo metodo effettua la chiamata della centrale
     */
    public void chiama(String _numeroCentrale, String _codiceDaInviare){
        // Both values are stored before the permission request because, if a prompt is shown, the
        // call is finished later in onRequestPermissionsResult, which only receives the request
        // code.
        callNumber = _numeroCentrale;
        callCode = _codiceDaInviare;
        requestCallPhonePermission();
    }



    public void confermaChiamata(final String numeroCentrale, final String codiceDaInviare){
        // The dialog uses the app's AlertDialogCustom style; only the Confirm button continues to
        // chiama, and Cancel or dismissal drops the command.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setMessage(getString(R.string.confermareazione));
        builder.setPositiveButton(getString(R.string.conferma), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chiama(numeroCentrale,codiceDaInviare);
            }
        });
        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alrt =  builder.create();

        // Dialog buttons exist only once the dialog is shown, so getButton is called from the show
        // listener; called before show it would return null.
        alrt.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alrt.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alrt.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
        alrt.show();
    }


    /**
     * Loads the current label string again rather than reusing the one read at resume, so the
     * dialog starts from what the database holds now, then saves the edited entry back to the same
     * installation row.
     */
    public void rinominaRele(final Button btn, int index){
        String releImpianto;
        //creo l'oggetto contenente la matrice delle preferenze
        SharedPreferences PreferenzeUtente = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
        int id_centrale = PreferenzeUtente.getInt("id_centrale",1);
        db.open();
        // Copied into finals because the anonymous dialog listeners below can only capture final
        // locals.
        final int final_id_centrale = id_centrale;
        Cursor c = db.fetchSingoloImpianto(id_centrale);
        // As in rinominaPulsanti, the row for id_centrale must exist and its string must contain
        // an entry at index.
        c.moveToNext();
        releImpianto = c.getString(c.getColumnIndex("releImpianto"));
        c.close();
        db.close();

        final String[] elenco = releImpianto.split("§");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // Indexes 0 and 1 are the control-unit relays and get the control-unit title; every higher
        // index is a radio relay.
        if(index<=1){
            builder.setTitle(getString(R.string.rinominarelecentrale));
        }
        else{
            builder.setTitle(getString(R.string.rinominareleradio));
        }
        final EditText input = new EditText(getActivity());


        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getString(R.string.nomerele));
        // Pre-filled with the current name so the user edits it rather than retyping it.
        input.setText(elenco[index]);

        final int final_index = index;
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String t = input.getText().toString();
                // A blank or whitespace-only name is refused; keeping every entry non-empty
                // preserves the entry count, since split drops empty entries at the end of the
                // string.
                if (t.trim().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.nomereleerror), Toast.LENGTH_SHORT).show();
                } else {
                    // Only entry final_index changes, for example renaming index 2 to "Gate" in
                    // "A§B§C" gives "A§B§Gate".
                    String releImpianto = ricompilaElenco(elenco, t, final_index);
                    // A new database object is opened here because the earlier one was closed as
                    // soon as the original string had been read.
                    MyDatabase newdb = new MyDatabase(getActivity().getBaseContext());
                    newdb.open();
                    newdb.updateReleImpianto(final_id_centrale, releImpianto);
                    newdb.close();
                    // The button shows the new text immediately, without waiting for
                    // rinominaPulsanti to reload it from the database.
                    btn.setText(t);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alrt =  builder.create();

        alrt.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alrt.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alrt.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
        alrt.show();
    }


    /**
     * Joins elenco back with "§", putting nuovoValore at position index: ["A","B","C"], "X", 1
     * gives "A§X§C". An index outside the array just rejoins the list unchanged, and an empty
     * array gives "".
     */
    public String ricompilaElenco(String[] elenco, String nuovoValore, int index){
        String ritorno = "";
        for(int i=0; i<elenco.length; i++){
            if(i==index){
                ritorno+=nuovoValore;
            }
            else{
                ritorno+=elenco[i];
            }
            // The separator goes between entries only, never after the last one, so the result
            // splits back into the same number of entries.
            if(i!=elenco.length-1){
                ritorno+="§";
            }
        }
        return ritorno;
    }








    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to tell
     * this request apart from any other.
     */
    public static final int CALL_REQUEST_PERMISSION = 0;

    /**
     * Dials straight away when CALL_PHONE is already granted; otherwise asks for it, and the call
     * is completed by onRequestPermissionsResult.
     */
    private void requestCallPhonePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},CALL_REQUEST_PERMISSION);
        }
        else{
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            // The DTMF part is encoded because "#" would otherwise start a URI fragment and be cut
            // off from the dialled string; the number itself is not encoded.
            dialIntent.setData(Uri.parse("tel:" + callNumber + Uri.encode(callCode)));
            startActivity(dialIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {
            case CALL_REQUEST_PERMISSION: {
                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated like a refusal.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    // permission has been granted, proceed
                    Intent dialIntent = new Intent(Intent.ACTION_CALL);
                    // Uses the number and code stored by chiama before the request, so a later
                    // chiama call would overwrite them first.
                    dialIntent.setData(Uri.parse("tel:" + callNumber + Uri.encode(callCode)));
                    startActivity(dialIntent);
                } else {
                    // permission was denied, show alert to explain permission
                    Toast.makeText(getActivity().getBaseContext(), getString(R.string.abilitazionetel), Toast.LENGTH_LONG).show();
                }
            }
        }
    }














    /**
     * Tracks whether the phone has gone off-hook so that only an off-hook-to-idle sequence
     * relaunches the app; an idle report with no prior off-hook state is ignored.
     */
    private class PhoneCallListener extends PhoneStateListener {

        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Set on any call going off-hook while the listener is registered, whether or not the
            // call was placed by this fragment.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // phone is live
                isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                // phone is dead
                if (isPhoneCalling) {
                    // Builds the package's launch intent through the attached activity, so it
                    // depends on getActivity() still being non-null when the call ends.
                    Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                    // FLAG_ACTIVITY_CLEAR_TOP makes the launch activity come back to the front,
                    // closing any activities above it in the task instead of stacking another one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    // Cleared after relaunching so a later idle report, with no new off-hook state
                    // before it, does not start the activity again.
                    isPhoneCalling = false;
                }
            }
        }
    }

}
