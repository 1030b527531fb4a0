/*
 * Receives SMS broadcasts and passes each message's sender and body to one static listener set by
 * bindListener. Messages that arrive before any listener is bound are dropped.
 */
package it.draribex.af_radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming text messages and hands each sender and text to the bound SmsListener.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance the system creates. Each bindListener
     * call replaces the previous listener.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) { return; }

        // getMessagesFromIntent returns one SmsMessage per PDU in the broadcast, and each one is
        // forwarded on its own.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            mListener.messageReceived(sms.getDisplayOriginatingAddress(), sms.getMessageBody());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
