package it.draribex.af_radio;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A TextWatcher that does nothing, for subclasses to override only the callbacks they need. The
 * view it watches is kept for them.
 */
public class MyTextWatcher implements TextWatcher {
    protected View view;

    public MyTextWatcher(View view) {
        this.view = view;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }
}
