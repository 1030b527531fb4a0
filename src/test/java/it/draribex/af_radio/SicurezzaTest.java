/*
 * Feeds a hand-built SMS into the app and checks the security tab's status. pdu encodes a sender
 * and text as a raw delivered-message PDU, and receiveSms broadcasts it the way incoming SMS
 * arrive. The test checks that RECEIVE_SMS was requested and that only the unit's number changes
 * txtStato and ultimo_stato_centrale.
 */
package it.draribex.af_radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The unit's last status, from its text messages. */
@RunWith(RobolectricTestRunner.class)
public class SicurezzaTest {

    /** An SMS-DELIVER PDU in UCS-2, as the network hands it to the phone. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        out.write(0x00);                                   // no service centre
        out.write(0x04);                                   // SMS-DELIVER
        // The address length counts digits, not bytes: 12 for +393331234567.
        out.write(digits.length());
        // The type byte depends on whether the sender starts with +.
        out.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Digits are written in swapped pairs: for 393331234567 the first pair 3,9 becomes hex
            // 0x93. An odd count gets an F appended first.
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);                                   // protocol
        out.write(0x08);                                   // UCS-2
        out.write(new byte[]{0x62, 0x21, 0x61, 0x71, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // With the UCS-2 scheme the length is in bytes: "Impianto inserito" has 17 chars, giving
        // 34.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static void receiveSms(String sender, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{pdu(sender, text)});
        // format tells getMessagesFromIntent how to parse the pdus.
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unitMessageBecomesTheShownStatus() {
        MainActivity main = App.main();
        TextView txtStato = main.findViewById(R.id.txtStato);
        assertEquals(main.getString(R.string.statoimpianto), txtStato.getText().toString());
        assertEquals(Manifest.permission.RECEIVE_SMS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        App.prefs().edit().putString("telefono_centrale", "3331234567").commit();
        // The sender has +39 and the stored number does not, yet the message is accepted.
        receiveSms("+393331234567", "Impianto inserito");
        assertEquals("Impianto inserito", txtStato.getText().toString());
        assertEquals("Impianto inserito", App.prefs().getString("ultimo_stato_centrale", null));

        // A message from another sender leaves both the shown and the stored status unchanged.
        receiveSms("+393339999999", "Altro messaggio");
        assertEquals("Impianto inserito", txtStato.getText().toString());
        assertEquals("Impianto inserito", App.prefs().getString("ultimo_stato_centrale", null));
    }
}
