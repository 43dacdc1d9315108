/*
 * Text field that installs itself as its only input filter and rejects any edit whose resulting
 * text would not be a plain path of letters, digits, underscore, dot, dash and slash.
 */
package com.melralor.mibbrowser.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class FilePathEditText extends EditText implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                              Spanned dest, int dstart, int dend) {
        // Deletions (end equals start) pass unchecked.
        if (end > start) {
            String destTxt = dest.toString();
            // Builds the text as it would be after the edit: for dest "ab" with "/" typed at the
            // end, this gives "ab/".
            String resultingTxt = destTxt.substring(0, dstart) + 
                                  source.subSequence(start, end) + 
                                  destTxt.substring(dend);
            // Returning an empty string drops the typed text, while null keeps it.
            if (!resultingTxt.matches ("[a-zA-Z0-9_.\\-\\/]+")) { 
                return "";
            } else if (resultingTxt.matches (
                    "(.*\\.{3,}.*)|(.*\\/{2,}.*)")) { 
                return "";
            } else if (resultingTxt.matches (
                    ".*[a-zA-Z0-9_-]+\\.{2,}.*")) { 
                return "";
            }
        }
        return null;
    }
    public FilePathEditText (Context context, AttributeSet attrs) {
        super (context, attrs);
        setFilters (new InputFilter[] { this });
    }
}
