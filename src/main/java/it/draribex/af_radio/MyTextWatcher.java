package it.draribex.af_radio;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A TextWatcher that does nothing, for subclasses to override only the callbacks they need.
 */
public class MyTextWatcher implements TextWatcher {

    public MyTextWatcher(View view) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }
}
