/*
 * Shows the security status on the first tab. When its view is created, it displays the last
 * stored status, asks for RECEIVE_SMS if that permission is not granted, and registers itself with
 * SmsReceiver. An SMS from the number stored as telefono_centrale is saved as
 * ultimo_stato_centrale and displayed again. Messages from other senders are ignored.
 */
package it.draribex.af_radio;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Security page: shows the current unit's last status, which arrives as a text message from the
 * unit's number.
 */
public class sicurezzaFragment extends Fragment implements SmsListener {

    /**
     * Request code that identifies the RECEIVE_SMS request in the permission result.
     */
    public static final int SMS_REQUEST_PERMISSION = 1;

    TextView txtStato;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sicurezza_fragment, container, false);
        txtStato = (TextView) view.findViewById(R.id.txtStato);
        // txtStato must be assigned before mostraStato runs, because mostraStato writes to it.
        mostraStato();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, SMS_REQUEST_PERMISSION);
        }
        // The listener is bound on every view creation, so the most recently created view's
        // fragment replaces any earlier listener in SmsReceiver's static field.
        SmsReceiver.bindListener(this);
        return view;
    }

    /**
     * Shows the stored status, or the statoimpianto text when none has arrived yet.
     */
    public void mostraStato() {
        SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        // The empty default makes a missing key and a stored empty string look the same, and both
        // show the statoimpianto text.
        String stato = sp.getString("ultimo_stato_centrale", "");
        txtStato.setText(stato.equals("") ? getString(R.string.statoimpianto) : stato);
    }

    @Override
    public void messageReceived(String senderNumber, String message) {
        // The message can arrive after the fragment is detached.
        if (getActivity() == null) { return; }

        SharedPreferences sp = getActivity().getSharedPreferences("afradio_prefs", Context.MODE_PRIVATE);
        // SicurezzaTest shows that a sender of +393331234567 matches a stored 3331234567 here.
        if (PhoneNumberUtils.compare(senderNumber, sp.getString("telefono_centrale", ""))) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ultimo_stato_centrale", message);
            editor.commit();
            mostraStato();
        }
    }
}
