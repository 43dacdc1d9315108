package com.melralor.mibbrowser.view;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Host-IP preference: an EditTextPreference whose field takes only what can still become a dotted
 * IPv4 address.
 */
public class IPv4AddressPreference extends EditTextPreference {

    public IPv4AddressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setFilters(new InputFilter[] { IPv4AddressTextFilter });
        getEditText().addTextChangedListener(IPv4AddressTextWatcher);
    }

    /**
     * True while the text can still become an address: digits and dots, at most four parts of at
     * most three digits, each part at most 255.
     */
    private static boolean _isPartialIPv4(CharSequence text) {
        String s = text.toString();
        if (!s.matches("\\d{0,3}(\\.\\d{0,3}){0,3}"))
            return false;
        for (String part : s.split("\\."))
            if (!part.isEmpty() && Integer.parseInt(part) > 255)
                return false;
        return true;
    }

    /**
     * Refuses an edit whose result could no longer become an IPv4 address.
     */
    public static final InputFilter IPv4AddressTextFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            return _isPartialIPv4(result) ? null : "";
        }
    };

    /**
     * Cuts the text back to its longest part that can still become an address.
     */
    public static final TextWatcher IPv4AddressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int n = s.length();
            while (n > 0 && !_isPartialIPv4(s.subSequence(0, n)))
                n--;
            if (n < s.length())
                s.delete(n, s.length());
        }
    };
}
