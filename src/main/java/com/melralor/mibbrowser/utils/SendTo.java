/*
 * Builds a plain-text printer status report in a buffer and hands it to a mail app chosen by the
 * user. createMail clears the buffer and writes the greeting, and each add method appends its
 * section in the order it is called. send appends the closing footer, then starts an ACTION_SEND
 * chooser carrying the addresses, subject and body. When no app can handle it, a toast shows the
 * string resource msg_no_mail_app.
 */
package com.melralor.mibbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendTo {
    /**
     * Passed as EXTRA_EMAIL; stays null until createMail sets it.
     */
    private String[] m_addresses;
    private String m_subject = "No title";
    /**
     * Each line goes in through _writeln and ends with "\n".
     */
    private final StringBuffer m_body = new StringBuffer();
    private final Context m_cnt;

    public SendTo(Context cnt) {
        m_cnt = cnt;
    }

    /**
     * Clears the body, so one instance can be reused; call it before the add methods, or their
     * sections have no greeting above them.
     */
    public void createMail(String[] addrs, String subject) {
        m_addresses = addrs;
        m_subject = subject;

        m_body.delete(0, m_body.length());
        _writeln("Dear Sir/Madam,");
        _writeln("");
        _writeln("We would like to send you a mail report for operating status of your printer.");
        _writeln("");
        _writeln("=======================");
    }

    public void addDeviceInfo(String name, String status, String adm, String location, String MAC)
    {
        _writeln("\ufffd\ufffd " + "Device information");
        _writeln("    Name          : " + name);
        _writeln("    Device status : " + status);
        _writeln("    Administrator : " + adm);
        _writeln("    Location      : " + location);
        _writeln("    MAC           : " + MAC);
        _writeln("    Report date   : " + _getDate());
        _writeln("");

    }

    public void addSummaryTable(int total, int duplex) {
        _writeln("\ufffd\ufffd " + "Printer status");
        _writeln("    This is summary report for your device");
        _writeln("      \ufffd\ufffd\ufffd@Total printed/scanned pages: " + String.valueOf(total));
        _writeln("      \ufffd\ufffd\ufffd@Total Duplex pages: " + String.valueOf(duplex));
        _writeln("");
    }

    /**
     * Each total adds its own pair: c=3 and bw=5 print "Total copied pages: 8", and the large-size
     * pair is summed the same way.
     */
    public void addCopyTable(int c, int bw, int cl, int bwl) {
        _writeln("Detail for each functions:");
        _writeln("\ufffd\ufffd Copy function:");
        _writeln("    Total copied pages: " + String.valueOf(c+bw));
        _writeln("      Consists of:");
        _writeln("        + Black/White pages: " + String.valueOf(bw));
        _writeln("        + Full colours pages: " + String.valueOf(c));

        _writeln("    Total copied pages in Large size:" + String.valueOf(cl+bwl));
        _writeln("      Consists of:");
        _writeln("        + Black/White pages: " + String.valueOf(bwl));
        _writeln("        + Full colours pages: " + String.valueOf(cl));
    }

    /**
     * Same layout and sums as addCopyTable, labelled as printed pages.
     */
    public void addPrintTable(int c, int bw, int cl, int bwl) {
        _writeln("\ufffd\ufffd Print function:");
        _writeln("    Total printed pages: " + String.valueOf(c+bw));
        _writeln("      Consists of:");
        _writeln("        + Black/White pages: " + String.valueOf(bw));
        _writeln("        + Full colours pages: " + String.valueOf(c));

        _writeln("    Total printed pages in Large size:" + String.valueOf(cl+bwl));
        _writeln("      Consists of:");
        _writeln("        + Black/White pages: " + String.valueOf(bwl));
        _writeln("        + Full colours pages: " + String.valueOf(cl));
    }

    public void addScanTable(int c, int cl) {
        _writeln("\ufffd\ufffd Scan/Fax function:");
        _writeln("    Total scanned pages              : " + String.valueOf(c));
        _writeln("    Total scanned pages in Large size: " + String.valueOf(cl));
        _writeln("");
        _writeln("");
    }

    /**
     * Each entry is split on ';' and written only when it has exactly three fields, e.g.
     * "1;E01;Paper jam" becomes "    1  E01   Paper jam" because %5s right-aligns the first field.
     * Empty entries are skipped, and a null array writes only the header.
     */
    public void addSysLogsTable(String[] data) {
        _writeln("\ufffd\ufffd Errors & Warnings"); 
        _writeln("  No  , Code  , Description");
        if (data != null) {
            for (String l : data) {
                if (!l.isEmpty()) {
                    String[] ll = l.split(";");
                    if (ll.length == 3) {
                        String msg = String.format(Locale.US, "%5s  %s   %s", ll[0], ll[1], ll[2]);
                        _writeln(msg);
                    }
                }
            }
        }
    }

    /**
     * Called from send, so the footer comes after every section added before it.
     */
    private void _endMail() {
        _writeln("=======================");
        _writeln("");
        _writeln("If you have any queries, please feel free to contact us:");
        _writeln("    Mail: support@acme-tech.example");
        _writeln("    Tel: 000.000.000");
        _writeln("");
        _writeln("Thank you so much for use our services");
        _writeln("Best Regards.,");
        _writeln("ACME-TECH.EXAMPLE");
    }

    private void _writeln(String line) {
        m_body.append(line);
        m_body.append("\n");
    }

    private String _getDate() {
        // The literal 'GMT' is followed by the zone offset from Z, such as +0700.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'Z", Locale.US);
        return fmt.format(new Date());
    }

    public void send() {
        _endMail();
        Intent i = new Intent(android.content.Intent.ACTION_SEND); 
        // The message/rfc822 type steers the chooser towards apps that handle mail.
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_EMAIL , m_addresses);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, m_subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT   , m_body.toString());

        try {
            // createChooser shows the picker even when a default app exists.
            m_cnt.startActivity(Intent.createChooser(i, "Send mail..."));
        }
        catch (android.content.ActivityNotFoundException e) {
            // Thrown when no installed activity can handle the send intent; the failure is logged
            // and shown to the user instead of propagating.
            Debug.error("ERROR " + m_cnt.getString(R.string.msg_no_mail_app));
            Toast.makeText(m_cnt, R.string.msg_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

}
