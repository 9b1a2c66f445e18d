/*
 * A CountDownTimer bound to one Button: once started, onTick disables it and shows the whole
 * seconds left, and onFinish restores the text saved in the constructor.
 */
package com.valnonor.sdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The code-request countdown: the button stays disabled for 60 s, showing the seconds left.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public CountDownTimerUtils(Button button) {
        super(60000, 1000);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division: 42 500 ms left gives "42s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
