/*
 * Builds the connection settings dialog, where the user enters a host IPv4 address and a port.
 * Cancel only closes it. Save parses the port, stores both values in the shared Settings instance,
 * notifies the caller's listener with the Save button view, then closes the dialog. The IP field
 * gets its input filter and text watcher from IPv4AddressPreference.
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Settings;
import com.melralor.mibbrowser.view.IPv4AddressPreference;

/**************************************************************
 * Builder class to create the dialog for net. connectivity
 *
 ***************************************************************/
public class StartupDialogBuilder {
    /**
     * Protected constructor; the builder is meant to be used through the static create method.
     */
    protected StartupDialogBuilder() {
    }

    // -------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------
    public static Dialog create(Context cnt, final View.OnClickListener saveClickListener) {
        final Dialog dlg = new Dialog(cnt);

        dlg.setTitle(R.string.settings);
        dlg.setContentView(R.layout.dialog_startup_config);

        // Only touches outside the dialog are disabled; it closes through Cancel or a successful
        // Save.
        dlg.setCanceledOnTouchOutside(false);
        dlg.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });


        dlg.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the Host IP
                EditText etHostIP = (EditText) dlg.findViewById(R.id.etHostIP);
                // The host IP is saved as typed; the only checks on it are the filter and watcher
                // attached below.
                String hostIP = etHostIP.getEditableText().toString();

                // get the Host Port
                EditText etHostPort = (EditText) dlg.findViewById(R.id.etHostPort);
                String stPort = etHostPort.getEditableText().toString();
                // The port field must hold a decimal integer, e.g. "161" gives 161. Anything else
                // is refused with a message, and the dialog stays open with nothing saved.
                int port;
                try {
                    port = Integer.valueOf(stPort);
                } catch (NumberFormatException e) {
                    Toast.makeText(v.getContext(), R.string.msg_not_a_number, Toast.LENGTH_LONG).show();
                    return;
                }

                // save the settings
                Settings settings = Settings.getInstance().init(v.getContext());

                settings.setHostIP(hostIP);
                settings.setHostPort(port);

                // notify the caller
                saveClickListener.onClick(v);

                // Dismissal happens only on a successful save; a bad port returns earlier and
                // leaves the dialog open.
                dlg.dismiss();
            }
        });

        // setup IP
        final EditText etIPv4Address = (EditText) dlg.findViewById(R.id.etHostIP);
        // Both the filter and the watcher come from IPv4AddressPreference, so this field follows
        // the same input rules as that preference.
        etIPv4Address.setFilters(new InputFilter[]{IPv4AddressPreference.IPv4AddressTextFilter});
        etIPv4Address.addTextChangedListener(IPv4AddressPreference.IPv4AddressTextWatcher);
        return dlg;
    }

}
