/*
 * Callback that receives a message text together with its sender's number.
 */
package it.draribex.af_radio;

public interface SmsListener {

    public void messageReceived(String senderNumber, String message);
}
