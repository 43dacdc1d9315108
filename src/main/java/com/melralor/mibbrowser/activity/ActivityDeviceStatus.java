/*
 * Shows a device's status and system logs, as read over SNMP into the shared ReportValues
 * singleton, and lets the user open reports or mail the data. onCreate resets the report, sets
 * both table headers, hides or wires the two buttons, then starts a load with the progress bar
 * showing; onResume, which follows, starts another. Each load reports back through onComplete,
 * which hides the progress bar, re-enables Refresh and posts _postInvalidateData to the UI thread.
 * That step shows any error toast, records whether the load succeeded, stamps the refresh time and
 * refills both tables. Both buttons refuse to act while the SNMP stack is running.
 */
package com.melralor.mibbrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.ReportValues;
import com.melralor.mibbrowser.model.Settings;
import com.melralor.mibbrowser.utils.SendTo;
import com.melralor.mibbrowser.view.TableTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityDeviceStatus extends ActivityBase implements View.OnClickListener, ReportValues.OnCompleteListener {

	private TableTextView m_tblDevInfo;
	private TableTextView m_tblsysLogs;
	private Button m_btnReport;
	private ProgressBar m_progressBar;
	private TextView m_tvRefreshTime;
	private Button m_btnSendTo;
	/**
	 * Starts true; after each completed load it holds whether that load succeeded, and Send To is
	 * refused while it is false.
	 */
	private Boolean m_bSuccess = true;

	private final SNMPStack m_snmp = SNMPStack.getInstance();
	/**
	 * Both the stack and the report are process-wide singletons, so other screens see the same
	 * values this one shows.
	 */
	private final ReportValues m_report = ReportValues.getInstance(); 
	/**
	 * Null until onCreateOptionsMenu runs, which is why onComplete checks it before use.
	 */
	private MenuItem m_refreshMenuItem;
	/**
	 * Kept so a new message replaces the text of the toast already shown instead of queuing
	 * another one.
	 */
	private Toast m_toast = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        _readParameters();
        _init();
        _initView();
        _displayView();
    }

    /**
     * Resets the shared report before the first load is started in _displayView.
     */
    private void _init() {
    	ReportValues.getInstance().init();
	}

	@Override
	protected void onDestroy() {
	    // Cancels every task on the shared SNMP stack before the activity goes away.
	    m_snmp.cancelAll();
		super.onDestroy();
	}	
	
	private void _initView() {
    	setContentView(R.layout.activity_device_status);
    	m_tblDevInfo = (TableTextView)findViewById(R.id.tblViewDevInfo);
    	m_tblsysLogs = (TableTextView)findViewById(R.id.tblViewSysLogs);
    	m_btnReport = (Button)findViewById(R.id.btnReports);
    	m_progressBar = (ProgressBar)findViewById(R.id.progressBar);
    	m_tvRefreshTime = (TextView)findViewById(R.id.tvRefreshTime);
    	m_btnSendTo = (Button) findViewById(R.id.btnSendTo);
    }

    /**
     * Headers are set before the load starts so the rows added on completion match the row
     * layouts.
     */
    private void _displayView() {
    	_createDeviceInfoTable();
    	_createSystemLogsTable();

    	// In the printer-standard version both buttons are hidden and get no listener, so they can
    	// never reach onClick.
    	if(Settings.SUPPORTED_VERSION.PRINTER_STANDARD == Settings.VERSION){
    		m_btnReport.setVisibility(View.INVISIBLE);
        	m_btnSendTo.setVisibility(View.INVISIBLE);
    	}else{
    		m_btnReport.setOnClickListener(this);
        	m_btnSendTo.setOnClickListener(this);
    	}
        
    	_invalidateData();
    }
    
    /**
     * The visible progress bar also serves as the "load running" flag that onCreateOptionsMenu
     * reads to decide whether Refresh is enabled.
     */
    private void _invalidateData() {
    	m_progressBar.setVisibility(View.VISIBLE);
    	m_report.getValues(this, null);
	}
    
	private void _createDeviceInfoTable() {
    	String[] header = getResources().getStringArray(R.array.header_of_dev_info_table);
		m_tblDevInfo.setHeader(header, R.layout.row_layout_of_dev_info_table);
	}
    
	private void _createSystemLogsTable() {
    	String[] header = getResources().getStringArray(R.array.header_of_sys_logs_table);
		m_tblsysLogs.setHeader(header, R.layout.row_layout_of_sys_logs_table);
	}
	
	/**
	 * Each non-empty log line becomes one row, split on ';' into cells; for example "a;b;c" gives
	 * three cells, while "a;b;" gives two, because String.split drops trailing empty strings.
	 */
	private void _setDataToSystemTable() {
		TableTextView tbl = m_tblsysLogs;
		tbl.clear();
		for ( String l : m_report.logs) {
			if ( ! l.isEmpty() ) {
				String [] ll = l.split(";");
				tbl.addRow(ll);
			}
		}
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
		// Opening reports also finishes this screen, so going back from reports does not return
		// here.
		if (v.getId() == R.id.btnReports) {
        	if (m_snmp.isRunning()) {
        		Toast.makeText(this, R.string.msg_cannot_do_othe_task_while_loading, Toast.LENGTH_LONG).show();
        		return;
        	}			
			Intent intent = new Intent(this, ActivityReports.class);
	        startActivity(intent);
			finish();
		}else if (v.getId() == R.id.btnSendTo) {
        	if (m_snmp.isRunning()) {
        		Toast.makeText(this, R.string.msg_cannot_do_othe_task_while_loading, Toast.LENGTH_LONG).show();
        		return;
        	}
        	
        	// Mailing data from a failed load is refused; loading is checked first, so the two
        	// toasts never both show.
        	if ( ! m_bSuccess ) {
        		Toast.makeText(this, R.string.msg_cannot_send_mail_if_load_field_case, Toast.LENGTH_LONG).show();
        		return;
        	}
        	
        	SendTo(this);
		}
	}

    /**
     * Replaces {device} with the device name, {date} with the current "yyyy-MM-dd" date and {time}
     * with "HH:mm 'GMT'Z", such as "14:05 GMT+0100"; an empty input is returned unchanged.
     */
    private static String _replaceMacros(String in) {
    	ReportValues rpt = ReportValues.getInstance(); 
    	String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    	String time = new SimpleDateFormat("HH:mm 'GMT'Z", Locale.US).format(new Date());
    	String ret = in;
    	if ( !in.isEmpty() ) {
			ret = ret.replaceAll("\\{device\\}", rpt.deviceName.toString());
			ret = ret.replaceAll("\\{date\\}", date);
			ret = ret.replaceAll("\\{time\\}", time);    		
    	}
    	return ret;
    }
    
	/**
	 * Static so other screens can mail the current report with any Context; it reads the report's
	 * values as they stand, whatever the status of the last load, and fills the mail in the order
	 * subject, device info, summary, print, copy, scan, logs, then send.
	 */
	public static void SendTo(Context cnt) {
    	SendTo s = new SendTo(cnt);
    	Settings settings = Settings.getInstance();
    	ReportValues rpt = ReportValues.getInstance();
    	
    	String subject = _replaceMacros(settings.getMailSubject());
    	s.createMail(settings.getMailAddresses(), subject);
    	s.addDeviceInfo(rpt.deviceName.toString(), rpt.deviceStatus.toString(), rpt.admin.toString(), rpt.location.toString(), rpt.MAC.toString());
    	s.addSummaryTable(rpt.total_count.toInt(), rpt.total_duplex.toInt());
    	s.addPrintTable(rpt.print_total_with_colors.toInt(), rpt.print_total_with_BW.toInt(), rpt.print_total_lsize_with_color.toInt(), rpt.print_total_lsize_with_BW.toInt());
    	s.addCopyTable(rpt.copy_total_with_colors.toInt(), rpt.copy_total_with_BW.toInt(), rpt.copy_total_lsize_with_color.toInt(), rpt.copy_total_lsize_with_BW.toInt());
    	s.addScanTable(rpt.scan_total_scans.toInt(), rpt.scan_total_scans_lsize.toInt());
    	s.addSysLogsTable(rpt.logs);
    	s.send();
	}
	
	/**
	 * SUCCESS shows no toast, ERR_NO_SUCH_NAME and TIMEOUT each show a fixed message, and any
	 * other status shows the report's last error; the time stamp and both tables are refilled in
	 * every case, with whatever the report holds.
	 */
	private void _postInvalidateData(final SNMPStack.RESULT_STATUS sts) {
		this.runOnUiThread(new Runnable(){
			public void run(){
				switch(sts) {
				case SUCCESS:
					break;
				case ERR_NO_SUCH_NAME:
					_showToast(getString(R.string.msg_is_not_printer));
					break;
				case TIMEOUT:
					_showToast(getString(R.string.msg_timeout_unable_load_data));
					break;
				default:
					_showToast(getString(R.string.msg_other_error, m_report.getLastError()));
					break;
				}
				
				m_bSuccess = (sts == SNMPStack.RESULT_STATUS.SUCCESS);

				SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm:ss", Locale.US);

				String time = getString(R.string.refesh_time, dateFmt.format(m_report.getUpdatedDate()));
				m_tvRefreshTime.setText(time);
				
				Debug.Assert(sts == SNMPStack.RESULT_STATUS.SUCCESS, "status=" + sts.toString());
				int[] ip = Settings.getInstance().getHostIP();
				// Joins the four stored octets with dots and appends the port after a colon.
				String snmp_host = String.format(Locale.US, "%d.%d.%d.%d:%s", ip[0], ip[1], ip[2], ip[3], Settings.getInstance().getHostPort());
				TableTextView tbl = m_tblDevInfo;
				tbl.clear();
				
				tbl.addRow(new String[]{_tos(R.string.device_name), m_report.deviceName.toString()});
				tbl.addRow(new String[]{_tos(R.string.device_status), m_report.deviceStatus.toString()});
				tbl.addRow(new String[]{_tos(R.string.printer_status), m_report.printStatus.toString()});
				tbl.addRow(new String[]{_tos(R.string.administrator), m_report.admin.toString()});
				tbl.addRow(new String[]{_tos(R.string.location), m_report.location.toString()});
				tbl.addRow(new String[]{_tos(R.string.mac_address), m_report.MAC.toString()});
				tbl.addRow(new String[]{_tos(R.string.snmp_host), snmp_host});
				_setDataToSystemTable();								
			}
		});
	}
	
	private String _tos(int res) {
		return getString(res);
	}

	
	/**
	 * Reuses one toast so rapid messages replace each other rather than stacking up.
	 */
	private void _showToast(String msg) {
		if ( m_toast == null) {
			m_toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		} else {
			m_toast.setText(msg);
		}
		m_toast.show();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports, menu);
	    m_refreshMenuItem = menu.findItem(R.id.action_refresh);
	    // Refresh stays disabled while a load runs (its progress bar shows); onComplete enables it
	    // again. A load that ended before the menu was built leaves it enabled.
	    m_refreshMenuItem.setEnabled(m_progressBar.getVisibility() != View.VISIBLE);
		return true;
	}

	/**
	 * Every item, known or not, is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
		    {
	        	Intent intent = new Intent(this, ActivityPrefSettings.class);
		        startActivity(intent);
		        break;
		    }
			case R.id.action_refresh:
		    {
		        Toast.makeText(this, R.string.msg_refreshing, Toast.LENGTH_SHORT).show();
		        // Disabled here and re-enabled in onComplete, so a second refresh cannot be
		        // started while one is running.
		        m_refreshMenuItem.setEnabled(false);
		        m_progressBar.setVisibility(View.VISIBLE);
		    	m_report.getValues(this, null);
		        break;
		    }
			case R.id.action_about:
		    {
		    	AboutDialogBuilder.create(this).show();
		    	break;
		    }
		    default:
		    {
		        break;
		    }
		}

		return true;
	}

	/**
	 * Called once for each getValues request started by this activity, with the final status of
	 * that load.
	 */
	@Override
	public void onComplete(SNMPStack.RESULT_STATUS sts, Object userdata) {
        m_progressBar.setVisibility(View.INVISIBLE);
        // The menu may not be built yet; onCreateOptionsMenu then reads the progress bar.
        if (m_refreshMenuItem != null)
            m_refreshMenuItem.setEnabled(true);
		_postInvalidateData(sts);
	}
	
}
