/*
 * Shows device counters from the ReportValues singleton in four tables: a grand total, copy, print
 * and scan. The values and the refresh time are read once, when _displayView runs from onCreate.
 * The system-log button opens ActivityDeviceStatus and closes this screen. The send-to button
 * passes this activity to ActivityDeviceStatus.SendTo, but only while the SNMP stack is idle.
 */
package com.melralor.mibbrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.ReportValues;
import com.melralor.mibbrowser.view.TableTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityReports extends ActivityBase implements View.OnClickListener {
	/**
	 * Shared SNMP stack, checked only so that sending is refused while it is busy.
	 */
	private final SNMPStack m_snmp = SNMPStack.getInstance();
	private Button m_btnSysLog;
	private Button m_sendTo;
	private TableTextView m_tblTotal;
	private TableTextView m_tblCopy;
	private TableTextView m_tblPrint;
	private TableTextView m_tblScan;
	private TextView m_tvRefreshDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_readParameters();
		_initView();
		_displayView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void _initView() {
		setContentView(R.layout.activity_reports);
		
		m_tblTotal = (TableTextView)findViewById(R.id.tblViewTotal);
		m_tblCopy = (TableTextView)findViewById(R.id.tblViewCopy);
		m_tblPrint = (TableTextView)findViewById(R.id.tblViewPrint);
		m_tblScan = (TableTextView)findViewById(R.id.tblViewScan);
		m_btnSysLog = (Button)findViewById(R.id.btnSysLog);
		m_sendTo = (Button)findViewById(R.id.btnSendTo);
		m_tvRefreshDate = (TextView)findViewById(R.id.tvRefreshTime);
	}
	
	private void _displayView() {
		ReportValues rpt = ReportValues.getInstance();
		
		// Each counter is turned into an int with toInt() before the tables are built.
		_createSummaryTable(rpt.total_count.toInt(), rpt.total_duplex.toInt());
		
		_createCopyTable(rpt.copy_total_with_colors.toInt(),
				rpt.copy_total_with_BW.toInt(),
				rpt.copy_total_lsize_with_color.toInt(),
				rpt.copy_total_lsize_with_BW.toInt());

		_createPrintTable(rpt.print_total_with_colors.toInt(),
				rpt.print_total_with_BW.toInt(),
				rpt.print_total_lsize_with_color.toInt(),
				rpt.print_total_lsize_with_BW.toInt());

		_createScanTable(rpt.scan_total_fax.toInt(),
				rpt.scan_total_scans.toInt() + rpt.scan_total_fax_read.toInt(),
				rpt.scan_total_fax_lsize.toInt(),
				rpt.scan_total_scans_lsize.toInt());

        // Locale.US keeps the time digits and format fixed whatever the device locale is.
        final SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.US);
		m_tvRefreshDate.setText(getString(R.string.refesh_time, fmt.format(rpt.getUpdatedDate())));
		
		m_btnSysLog.setOnClickListener(this);
		m_sendTo.setOnClickListener(this);
		
		_invalidateData();
	}
	
	private void _invalidateData() {
	}

	private void _createSummaryTable(int nTotal, int nTotalDuplex) {
	    String[] strTableHeader = getResources().getStringArray(R.array.header_of_total_table);
	    // setHeader takes the column titles and the row layout, and must come before addRow; the
	    // rows below supply one string per header column.
	    m_tblTotal.setHeader(strTableHeader, R.layout.row_layout_of_total_table);

	    m_tblTotal.addRow(new String[] {
                "Total",
                _tos(nTotal)
        });

	    m_tblTotal.addRow(new String[] {
                "Total Duplex",
                _tos(nTotalDuplex)
        });
	}

	private void _createCopyTable(int nTotalcolor, int nTotalBW, int nLargeColor, int nLargeBW) {
	    String[] strTableHeader = getResources().getStringArray(R.array.header_of_copy_n_print_table);
	    m_tblCopy.setHeader(strTableHeader, R.layout.row_layout_of_copy_n_print_table);

	    // Columns are label, colour, black-and-white and their sum; for example 120 colour and 80
	    // black-and-white copies show a total of 180. Large sums can overflow int.
	    m_tblCopy.addRow(new String[] {
	    		"Total",
	    		_tos(nTotalcolor),
	    		_tos(nTotalBW),
	    		_tos(nTotalcolor + nTotalBW)
        });

	    m_tblCopy.addRow(new String[] {
	    		"Large Size",
	    		_tos(nLargeColor),
	    		_tos(nLargeBW),
	    		_tos(nLargeColor + nLargeBW)
        });
	}
	
	private void _createPrintTable(int nTotalPrintColor, int nTotalPrintBW, int nLargePrintColor, int nLargePrintBW) {
	    String[] strTableHeader = getResources().getStringArray(R.array.header_of_copy_n_print_table);
	    m_tblPrint.setHeader(strTableHeader, R.layout.row_layout_of_copy_n_print_table);

	    m_tblPrint.addRow(new String[] {
	    		"Total",
	    		_tos(nTotalPrintColor),
	    		_tos(nTotalPrintBW),
	    		_tos(nTotalPrintColor + nTotalPrintBW)
        });

	    m_tblPrint.addRow(new String[] {
	    		"Large Size",
	    		_tos(nLargePrintColor),
	    		_tos(nLargePrintBW),
	    		_tos(nLargePrintColor + nLargePrintBW)
        });
	}

	private void _createScanTable(int nTotalPrint, int nTotalScans, int nLargePrint, int nLargeScan) {
	    String[] strTableHeader = getResources().getStringArray(R.array.header_of_scan_table);
	    // The scan table has three columns, so its rows carry no computed total.
	    m_tblScan.setHeader(strTableHeader, R.layout.row_layout_of_scan_table);
	    
	    m_tblScan.addRow(new String[] {
	    		"Total",
	    		_tos(nTotalPrint),
	    		_tos(nTotalScans)
	    });
	    m_tblScan.addRow(new String[] {
	    		"Large Size",
	    		_tos(nLargePrint),
	    		_tos(nLargeScan)
        });
	}

	private String _tos(int n) {
		return String.valueOf(n);
	}
	
	private void _readParameters() {
	}

	@Override
	protected void onResume() {
		_invalidateData();
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSysLog) {
			Intent intent = new Intent(this, ActivityDeviceStatus.class);
			startActivity(intent);
			// finish() removes this screen, so going back from the device status screen does not
			// return here.
			finish();
		} else {
			// Any click other than the system-log button is treated as send-to; a send is started
			// only while no SNMP work is running, and otherwise a long toast explains why.
			if (m_snmp.isRunning()) {
				Toast.makeText(this, R.string.msg_cannot_do_othe_task_while_loading, Toast.LENGTH_LONG).show();
			} else {
				ActivityDeviceStatus.SendTo(this);
			}
		}
	}
}
