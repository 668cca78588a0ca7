/*
 * Phone-keypad text field whose getRawText strips the formatting from the typed number.
 */
package com.obtevan.reval.customcontrols.phoneinput;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * EditText for a phone number. getRawText gives what the user typed without formatting: the
 * digits (Arabic-Indic digits as ASCII) and a leading '+'.
 */
public class PhoneNumberEditText extends AppCompatEditText {

    public PhoneNumberEditText(Context context) {
        this(context, null);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public String getRawText() {
        StringBuilder raw = new StringBuilder();
        // Leading and trailing whitespace is trimmed, and null text reads as empty.
        String text = getText() == null ? "" : getText().toString().trim();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.digit gives the value of any Unicode decimal digit, and forDigit writes it
            // as an ASCII digit. A '+' is kept only before the first digit: '+971 (50) 123'
            // becomes '+97150123', and later plus signs are dropped.
            if (Character.isDigit(c))
                raw.append(Character.forDigit(Character.digit(c, 10), 10));
            else if (c == '+' && raw.length() == 0)
                raw.append(c);
        }
        return raw.toString();
    }
}
