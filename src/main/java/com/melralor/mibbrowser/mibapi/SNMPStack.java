/*
 * Sends SNMP GET, GETNEXT, GETBULK and SET requests to the agent configured in Settings on
 * background AsyncTasks and hands each outcome to a listener as an SNMPResponse. The get, getNext
 * and getBulk calls go through _doCommand, which starts at most MAX_GET_THREADS tasks at once and
 * parks the rest in a static queue; each finishing task refills free slots from that queue in
 * onPostExecute. The set call starts its task directly, outside the queue and the running count.
 * Each task copies its settings in onPreExecute, sends over the community path or the USM path in
 * doInBackground, and turns the returned bindings into MibValue objects with a RESULT_STATUS.
 */
package com.melralor.mibbrowser.mibapi;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.model.Settings;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.IntegerValue;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;
import com.melralor.mibbrowser.value.ReferenceValue;
import com.melralor.mibbrowser.value.StringValue;
import com.melralor.mibbrowser.value.TimeTickValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPStack {
    /**
     * Used as the GETBULK max-repetitions count when the caller gives none.
     */
    public static final int       DEFAULT_BULK_MAX_ITEMS = 200;
    /**
     * Upper bound on tasks held in s_taskRunning; further get-type requests wait in s_taskQueue.
     */
    private static final int      MAX_GET_THREADS    = 8;

    /**
     * The constant names travel as strings through AsyncTask.execute and are matched back
     * case-insensitively in doInBackground, so renaming one changes the wire between the two.
     */
    private enum EN_CMD {
        GET,
        GETNEXT,
        GETBULK,
        SET
    }

    public enum RESULT_STATUS{
        FAILED,
        SUCCESS,
        ERR_AUTHORIZATION_ERROR,
        ERR_BAD_VALUE,
        ERR_COMMIT_FAILED,
        ERR_INCONSISTENT_NAME,
        ERR_INCONSISTENT_VALUE,
        ERR_NO_ACCESS,
        ERR_NO_CREATION,
        ERR_NO_SUCH_NAME,
        ERR_NOT_WRITEABLE,
        ERR_READ_ONLY,
        ERR_RESOURCE_UNAVAILABLE,
        ERR_TOO_BIG,
        ERR_UNDO_FAILED,
        ERR_WRONG_ENCODING,
        ERR_WRONG_LENGTH,
        ERR_WRONG_TYPE,
        ERR_WRONG_VALUE,
        TIMEOUT
    }

    /**
     * Retries after the first send, so one request can go out up to three times, each waiting half
     * the configured timeout.
     */
    private static final int NUMBER_OF_RETRIES    = 2;
    /**
     * Maps a PDU error-status code to a RESULT_STATUS; codes with no entry leave the response
     * status at FAILED.
     */
    private static final SparseArray<RESULT_STATUS> s_mapErrorCodes = new SparseArray<>();

    static {
        s_mapErrorCodes.put(PDU.noError, RESULT_STATUS.SUCCESS);
        s_mapErrorCodes.put(PDU.genErr,RESULT_STATUS.FAILED);
        s_mapErrorCodes.put(PDU.authorizationError, RESULT_STATUS.ERR_AUTHORIZATION_ERROR);
        s_mapErrorCodes.put(PDU.badValue,RESULT_STATUS.ERR_BAD_VALUE);
        s_mapErrorCodes.put(PDU.commitFailed,RESULT_STATUS.ERR_COMMIT_FAILED);
        s_mapErrorCodes.put(PDU.inconsistentName,RESULT_STATUS.ERR_INCONSISTENT_NAME);
        s_mapErrorCodes.put(PDU.inconsistentValue,RESULT_STATUS.ERR_INCONSISTENT_VALUE);
        s_mapErrorCodes.put(PDU.noAccess,RESULT_STATUS.ERR_NO_ACCESS);
        s_mapErrorCodes.put(PDU.noCreation,RESULT_STATUS.ERR_NO_CREATION);
        s_mapErrorCodes.put(PDU.noSuchName,RESULT_STATUS.ERR_NO_SUCH_NAME);
        s_mapErrorCodes.put(PDU.notWritable,RESULT_STATUS.ERR_NOT_WRITEABLE);
        s_mapErrorCodes.put(PDU.readOnly,RESULT_STATUS.ERR_READ_ONLY);
        s_mapErrorCodes.put(PDU.resourceUnavailable,RESULT_STATUS.ERR_RESOURCE_UNAVAILABLE);
        s_mapErrorCodes.put(PDU.tooBig,RESULT_STATUS.ERR_TOO_BIG);
        s_mapErrorCodes.put(PDU.undoFailed,RESULT_STATUS.ERR_UNDO_FAILED);
        s_mapErrorCodes.put(PDU.wrongEncoding,RESULT_STATUS.ERR_WRONG_ENCODING);
        s_mapErrorCodes.put(PDU.wrongLength,RESULT_STATUS.ERR_WRONG_LENGTH);
        s_mapErrorCodes.put(PDU.wrongType,RESULT_STATUS.ERR_WRONG_TYPE);
        s_mapErrorCodes.put(PDU.wrongValue,RESULT_STATUS.ERR_WRONG_VALUE);
    }

    public interface SNMPResponseListener{
        /**
         * Called on the thread that runs onPostExecute, once per completed, non-cancelled task;
         * the returned value is not read here.
         */
        Boolean onResponse(SNMPResponse resp);
    }

    /**
     * Filled by doInBackground; status starts at FAILED and is overwritten by the PDU error status
     * and then by each variable binding in turn.
     */
    public class SNMPResponse{
        public EN_CMD           cmd;
        public String           oid_request;
        /**
         * Holds the OID of the last binding that parsed without an exception syntax, which for
         * GETBULK is the last row returned.
         */
        public String           oid_response;
        public String           msgError;
        /**
         * May hold null entries for bindings whose syntax _mibValueParser does not handle.
         */
        public ArrayList<MibValue> values;
        public Object           userdata;
        public RESULT_STATUS    status;
        public SNMPResponse(){
            super();
            this.values = new ArrayList<>();
        }
    }

    private static SNMPStack s_ins = null;
    /**
     * Lazily creates the single instance; synchronized so two first callers do not build two
     * stacks.
     */
    synchronized public static SNMPStack getInstance(){
        if( s_ins == null ){
            s_ins = new SNMPStack();
        }
        return s_ins;
    }

    /**
     * Shared by all tasks and copied into a task only when its onPreExecute runs, so a queued
     * GETBULK uses whatever value is set at the moment it is dequeued, not when it was requested.
     */
    private int m_nBulkItems = DEFAULT_BULK_MAX_ITEMS;
    /**
     * Static lists shared by every task: the queue holds deferred get-type requests, the running
     * list holds tasks counted against MAX_GET_THREADS.
     */
    private static ArrayList<TaskInfo> s_taskQueue = new ArrayList<>();
    private static ArrayList<AsyncTask<?, ?, ?>> s_taskRunning = new ArrayList<>();

    private SNMPStack(){
        super();
    }

    public void get(String oid, SNMPResponseListener listener, Object userdata){
        _doCommand(oid, EN_CMD.GET, listener, userdata);
    }

    public void getBulk(String oid, SNMPResponseListener listener, Object userdata, int maxItems){
        // Stores the count on the instance before the task starts, since onPreExecute reads it
        // from there rather than from a parameter.
        m_nBulkItems = maxItems;
        _doCommand(oid, EN_CMD.GETBULK, listener, userdata);
    }

    public void getNext(String oid, SNMPResponseListener listener, Object userdata){
        _doCommand(oid, EN_CMD.GETNEXT, listener, userdata);
    }

    public void set(String oid, String value, SNMPResponseListener listener, Object userdata){
        // Starts immediately with oid, command name and value as the three params; it is never
        // added to s_taskRunning, yet its onPostExecute still starts queued tasks if slots are
        // free.
        MibSyncTask task = new MibSyncTask(listener, userdata);
        task.execute(oid, EN_CMD.SET.toString(), value);
    }

    public void getBulk(String oid, SNMPResponseListener listener, Object userdata){
        getBulk(oid, listener, userdata, DEFAULT_BULK_MAX_ITEMS);
    }
    /**
     * Synchronized on the instance so the size check and the add happen together for concurrent
     * callers.
     */
    private synchronized void _doCommand(String oid, EN_CMD cmd, SNMPResponseListener listener, Object userdata){
        MibSyncTask task = new MibSyncTask(listener, userdata);
        if( s_taskRunning.size() < MAX_GET_THREADS ){
            s_taskRunning.add(task);
            task.execute(oid, cmd.toString());
        }else {
            // When the same OID and command is already waiting, the existing entry is moved to the
            // front and the new task, with its listener and userdata, is not queued; otherwise the
            // new task goes to the back.
            TaskInfo ti = isExistedInQueue(oid, cmd);
            if( ti != null ){ // dua len tren
                s_taskQueue.remove(ti);
                s_taskQueue.add(0, ti);
            } else {
                s_taskQueue.add(new TaskInfo(oid, cmd, task));
            }
        }
    }

    /**
     * True while any task is either running or waiting.
     */
    public Boolean isRunning(){
        return (s_taskRunning.isEmpty() && s_taskQueue.isEmpty()) ? false : true;
    }
    /**
     * Flags each task as cancelled and closes its Snmp session if one exists, then empties both
     * lists; queued tasks are dropped without ever being started.
     */
    public void cancelAll(){
        if( !s_taskQueue.isEmpty() ){
            for (TaskInfo  task : s_taskQueue){
                task.task.cancel(false);
                ((MibSyncTask)task.task).cancel();
            }
            s_taskQueue.clear();
        }

        if( !s_taskRunning.isEmpty() ){
            for(AsyncTask<?, ?, ?> task : s_taskRunning ){
                task.cancel(false);
                ((MibSyncTask )task).cancel();
            }
            s_taskRunning.clear();
        }
    }

    /**
     * Holds a created but unstarted task together with the parameters it needs, so it can be
     * started later from onPostExecute.
     */
    private class TaskInfo {
        String oid;
        EN_CMD cmd;
        AsyncTask<?, ?, ?> task;
        public TaskInfo(String id, EN_CMD cmd, AsyncTask<?,?,?> task){
            this.oid = id;
            this.cmd = cmd;
            this.task= task;
        }
        /**
         * Starts the task with the same two params _doCommand would pass; a task of another type
         * is returned unstarted.
         */
        public AsyncTask<?, ?, ?> execute(){
            if( task instanceof MibSyncTask ){
                Debug.dbg(" ... wake up thread for oid (%s)", this.oid);
                ((MibSyncTask)task).execute(this.oid, this.cmd.toString());
            }
            return task;
        }
    }
    /**
     * One task sends a single request; params are OID, command name and, for SET only, the value
     * string.
     */
    private class MibSyncTask extends AsyncTask<String, Void, SNMPResponse> {
        private SNMPResponseListener m_listener;
        private Object m_usedata;
        /**
         * Copied from Settings in milliseconds and halved per attempt when the target is built.
         */
        private int m_nTimeout;
        private String m_oid;
        private String m_stHostAddress;
        private OctetString m_stSNMPComunity;
        /**
         * Compared against SnmpConstants.version3 to choose the USM path; any other value is
         * passed to CommunityTarget as the version.
         */
        private int m_nSnmpVersion;
        private int m_maxBulkItems;
        private OctetString m_usename;
        private OctetString m_contextName;
        private OID m_authProtocol;
        private OID m_privProtocol;
        private OctetString m_authPwd;
        private OctetString m_privPwd;
        /**
         * Kept so cancel() can close the session and drop the pending request from another thread;
         * both stay null until a send method has run.
         */
        private Snmp           m_snmp = null;
        private PDU            m_pdu  = null;

        public MibSyncTask(SNMPResponseListener listener, Object userdata){
            super();
            m_listener = listener;
            m_usedata = userdata;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that calls execute, so every setting is read once here and later
            // changes to Settings do not affect a task already started.
            Settings s = Settings.getInstance();
            int [] hostip = s.getHostIP();
            int port = s.getHostPort();
            m_stHostAddress = String.format("udp:%d.%d.%d.%d/%d",
                    hostip[0], hostip[1], hostip[2], hostip[3], port);
            m_nTimeout = s.getTimeoutMs();
            m_nSnmpVersion = s.getSNMPVersion();
            m_stSNMPComunity = new OctetString(s.getSNMPComunity());
            m_maxBulkItems = m_nBulkItems;
            m_usename = new OctetString(s.getUsename());
            m_contextName = new OctetString(s.getContextName());
            m_authProtocol = s.getAuthProtocol();
            m_privProtocol = s.getPrivacyProtocol();
            m_authPwd = new OctetString(s.getAuthPwd());
            m_privPwd = new OctetString(s.getPrivPwd());

            super.onPreExecute();
        }

        @Override
        protected SNMPResponse doInBackground(String... params) {
            // A task cancelled before it reached the background thread returns null, and the
            // listener is not called for it.
            if( isCancelled() ){
                Debug.normal("SNMP Task was cancelled: " + this.toString() );
                return null;
            }

            Thread.currentThread().setName("SNMPTask");

            // Locks both lists only to log a consistent running and total count.
            synchronized (s_taskRunning) {
                synchronized (s_taskQueue) {
                    int running = s_taskRunning.size();
                    int total = running + s_taskQueue.size();
                    Debug.normal("SNMPTask : Running %d threads in total %d threads..", running, total);
                }
            }

            this.m_oid = params[0];
            String stCmd = params[1];
            String stValue = null;
            if( params.length > 2 ){
                stValue = params[2];
            }
            // Any command string that is not GET, GETNEXT or GETBULK is treated as SET.
            EN_CMD cmd = EN_CMD.GET;
            if( stCmd.compareToIgnoreCase(EN_CMD.GET.toString()) == 0 ){
                cmd = EN_CMD.GET;
            }else if( stCmd.compareToIgnoreCase(EN_CMD.GETNEXT.toString()) == 0 ){
                cmd = EN_CMD.GETNEXT;
            }else if( stCmd.compareToIgnoreCase(EN_CMD.GETBULK.toString()) == 0 ){
                cmd = EN_CMD.GETBULK;
            }else{
                cmd = EN_CMD.SET;
            }

            SNMPResponse ret = new SNMPResponse();
            ret.oid_request = this.m_oid;
            ret.userdata = m_usedata;
            ret.status = RESULT_STATUS.FAILED;

            try {
                VariableBinding vb = null;
                if( cmd == EN_CMD.SET ){
                    // The value is sent as Integer32 only when userdata is an OIDInfo of integer
                    // or boolean type; otherwise it goes as an OctetString. A non-numeric value
                    // for an integer type throws here and the catch below reports FAILED with the
                    // exception message.
                    OIDInfo.EN_TYPE type = m_usedata instanceof OIDInfo ? ((OIDInfo) m_usedata).m_type : null;
                    vb = new VariableBinding(new OID(m_oid), type == OIDInfo.EN_TYPE.INTERGER || type == OIDInfo.EN_TYPE.BOOLEAN
                            ? new Integer32(Integer.parseInt(stValue)) : new OctetString(stValue));
                }else{
                    vb = new VariableBinding(new OID(m_oid));
                }
                ResponseEvent event = null;
                // Only version3 takes the USM path; any other version uses community
                // authentication.
                if( this.m_nSnmpVersion != SnmpConstants.version3 ){
                    event = _doCommandSnmpV1n2(cmd, new VariableBinding[]{vb});
                }else{
                    event = _doCommandSnmpV3(cmd, new VariableBinding[]{vb});
                }

                // Three outcomes: a response PDU, no response (TIMEOUT), or no event at all
                // (FAILED with Null response).
                if(  event != null ) {
                    if (event.getResponse() != null) {
                        PDU response = event.getResponse();
                        if( response.getErrorStatus() != PDU.noError ){
                            Debug.error( "Error: Request Failed, Error Status = "
                                    + response.getErrorStatus() + ", Error Index = " + response.getErrorIndex()
                                    + ", Error Status Text = " + response.getErrorStatusText());
                        }
                        // Status is reset to FAILED and then replaced from s_mapErrorCodes, so
                        // noError gives SUCCESS and an unmapped code stays FAILED.
                        ret.status = RESULT_STATUS.FAILED;
                        ret.msgError = response.getErrorStatusText();
                        if( s_mapErrorCodes.get(response.getErrorStatus()) != null ){
                            ret.status = s_mapErrorCodes.get(response.getErrorStatus());
                        }

                        // Parser data
                        for (VariableBinding vt : event.getResponse().getVariableBindings()) {
                            // An exception syntax such as noSuchObject or endOfMibView sets the
                            // status and skips the binding, so it adds no value and does not
                            // update oid_response.
                            RESULT_STATUS ec = errorCodeInNotSupport(vt);
                            if( ec != RESULT_STATUS.SUCCESS ){
                                ret.status = ec;
                                continue;
                            }
                            MibValue val = _mibValueParser(vt);
                            ret.oid_response = vt.getOid().format();
                            ret.values.add(val);
                            if( val != null ){
                                val.setOID(ret.oid_response);
                            }else{
                                // The null value has already been added to values, so callers see
                                // a null entry alongside this status.
                                ret.status = RESULT_STATUS.ERR_WRONG_VALUE;
                            }
                        }
                    }else {
                        ret.status = RESULT_STATUS.TIMEOUT;
                        ret.msgError = "Timeout, Unable connect to device";
                        Debug.error("ERROR: Request time out");
                        // onProgressUpdate adds nothing beyond the base class.
                        this.publishProgress();
                    }
                }else{
                    Debug.error("ERROR: Null response");
                    ret.msgError = "Null response";
                    this.publishProgress();
                }
            }catch (Exception e) {
                String errMsg = e.getMessage();
                Debug.error(errMsg);
                ret.msgError = errMsg;
            }

            return ret;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SNMPResponse snmpresp) {
            // Runs on the main thread; after removing itself it starts as many queued tasks as
            // there are free slots, e.g. with 5 still running it may start up to 3.
            s_taskRunning.remove(this);
            int remainThreads = MAX_GET_THREADS - s_taskRunning.size();
            while( remainThreads-- > 0 && !s_taskQueue.isEmpty() ){
                TaskInfo ti = s_taskQueue.remove(0);
                AsyncTask<?, ?, ?> task = ti.execute();
                s_taskRunning.add(task);
            }

            // Queued work is dispatched before this check so a cancelled task still frees its slot
            // for others.
            if( isCancelled() ){
                super.onPreExecute();
                return;
            }
            if( m_listener != null ){
                m_listener.onResponse(snmpresp);
            }

            super.onPostExecute(snmpresp);
        }

        /**
         * Any command not listed keeps the default PDU.GET.
         */
        private int _cmd2PduCmd(EN_CMD cmd){
            int ncmd = PDU.GET;
            switch (cmd){
                case GET: ncmd = PDU.GET;break;
                case GETNEXT: ncmd = PDU.GETNEXT;break;
                case GETBULK: ncmd = PDU.GETBULK;break;
                case  SET: ncmd = PDU.SET; break;
            }
            return ncmd;
        }

        /**
         * Builds a fresh UDP transport and Snmp session per request and closes it after the
         * synchronous call returns.
         */
        private ResponseEvent _doCommandSnmpV1n2(EN_CMD cmd, VariableBinding[] vbs) throws  IOException {
            Address targetAddress = GenericAddress.parse(this.m_stHostAddress);
            TransportMapping<?> transport = new DefaultUdpTransportMapping();
            Snmp snmp = new Snmp(transport);
            PDU pdu = new PDU();
            m_snmp = snmp;
            m_pdu = pdu;

            // A USM with a new local engine ID is added to the process-wide SecurityModels on
            // every call.
            USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(usm);

            // The transport has to listen before sending, or the response would never be received
            // and the call would end as a timeout.
            transport.listen();

            CommunityTarget comtarget = new CommunityTarget();
            comtarget.setAddress(targetAddress);
            comtarget.setRetries(NUMBER_OF_RETRIES);
            // With a 3000 ms setting each attempt waits 1500 ms, so up to three attempts take
            // about 4500 ms before the event comes back without a response.
            comtarget.setTimeout(this.m_nTimeout/2);
            comtarget.setVersion(this.m_nSnmpVersion);
            comtarget.setCommunity(this.m_stSNMPComunity);

            ResponseEvent event = null;

            switch (cmd){
                // The read commands build their binding from m_oid directly; only SET uses the
                // bindings passed in, which carry the typed value.
                case GET:
                    pdu.setType(PDU.GET);
                    pdu.add(new VariableBinding(new OID(this.m_oid)));
                    event = snmp.get(pdu, comtarget);
                    break;
                case GETNEXT:
                    pdu.setType(PDU.GETNEXT);
                    pdu.add(new VariableBinding(new OID(this.m_oid)));
                    event = snmp.send(pdu, comtarget);
                    break;
                case GETBULK:
                    pdu.setType(PDU.GETBULK);
                    pdu.add(new VariableBinding(new OID(this.m_oid)));
                    // Non-repeaters 0 means the single OID is repeated, so the agent returns up to
                    // m_maxBulkItems successive rows after it.
                    pdu.setMaxRepetitions(this.m_maxBulkItems);
                    pdu.setNonRepeaters(0);
                    event = snmp.getBulk(pdu, comtarget);
                    break;
                case SET:
                    pdu.setType(PDU.SET);
                    pdu.addAll(vbs);
                    event = snmp.send(pdu, comtarget);
                    break;
                default:
                    Debug.error("ERROR: Unknown type of command" + cmd.toString());
                    break;
            }
            snmp.close();
            return event;
        }

        /**
         * Same shape as the community path but authenticates through USM with the user from
         * Settings and a ScopedPDU carrying the context name.
         */
        private ResponseEvent _doCommandSnmpV3(EN_CMD cmd, VariableBinding[] vbs) throws TimeoutException, IOException {
            Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
            ScopedPDU pdu = new ScopedPDU();

            USM usm = new USM(SecurityProtocols.getInstance(),
                    new OctetString(MPv3.createLocalEngineID()), 0);

            SecurityModels.getInstance().addSecurityModel(usm);
            m_snmp = snmp;
            m_pdu = pdu;

            // The user is registered under its own name as the security name that the target
            // refers to below.
            snmp.getUSM().addUser(m_usename, new UsmUser(m_usename,
                    m_authProtocol,
                    m_authPwd,
                    m_privProtocol,
                    m_privPwd));

            pdu.setType(_cmd2PduCmd(cmd));
            pdu.setContextName(this.m_contextName);
            // Left empty, so SNMP4J fills in the agent's own (authoritative) engine ID.
            pdu.setContextEngineID(new OctetString());
            pdu.addAll(vbs);
            // Set for every command type, not only GETBULK.
            pdu.setMaxRepetitions(this.m_maxBulkItems);

            UserTarget utarget = new UserTarget();
            Address targetAddr = GenericAddress.parse(m_stHostAddress);
            utarget.setAddress(targetAddr);
            utarget.setVersion(SnmpConstants.version3);
            utarget.setRetries(NUMBER_OF_RETRIES);
            utarget.setTimeout(this.m_nTimeout/2 );
            int securityLevel = SecurityLevel.NOAUTH_NOPRIV;
            // The level follows which protocols are configured: no auth protocol gives
            // noAuthNoPriv, auth without privacy gives authNoPriv, both give authPriv.
            if( m_authProtocol == null ) {
                securityLevel = SecurityLevel.NOAUTH_NOPRIV;
            }else if( m_privProtocol == null ){
                securityLevel = SecurityLevel.AUTH_NOPRIV;
            }else{
                securityLevel = SecurityLevel.AUTH_PRIV;
            }
            utarget.setSecurityLevel(securityLevel);
            utarget.setSecurityName(m_usename);

            snmp.listen();
            ResponseEvent event = null;
            // GET uses the get helper; every other command, GETBULK included, goes through send
            // with the PDU type set above.
            if( cmd == EN_CMD.GET) {
                event = snmp.get(pdu, utarget);
            }else{
                event = snmp.send(pdu, utarget);
            }

            snmp.close();
            return event;
        }

        /**
         * Converts one binding into the matching MibValue and stamps it with the binding's OID; an
         * unhandled syntax is logged and returns null.
         */
        private MibValue _mibValueParser(VariableBinding variable ) {
            MibValue ret = null;
            switch(variable.getSyntax()){
                case SMIConstants.SYNTAX_INTEGER:
                    // INTEGER is read as a signed 32-bit int.
                    ret = new IntegerValue(variable.getVariable().toInt());
                    break;
                // Counters and gauges are unsigned and may pass the int range, so they keep their
                // full decimal text.
                case SMIConstants.SYNTAX_COUNTER32:
                case SMIConstants.SYNTAX_GAUGE32:
                case SMIConstants.SYNTAX_COUNTER64:
                case SMIConstants.SYNTAX_OCTET_STRING:
                case SMIConstants.SYNTAX_IPADDRESS:
                    ret = new StringValue(variable.getVariable().toString());
                    break;
                case SMIConstants.SYNTAX_NULL:
                    ret = new NullValue();
                    break;
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                    ret = new ReferenceValue(variable.getVariable().toString());
                    break;
                case SMIConstants.SYNTAX_TIMETICKS:
                    // Timeticks are read as a long count of hundredths of a second.
                    ret = new TimeTickValue(variable.getVariable().toLong());
                    break;
                default:
                    Debug.error("ERROR: Cannot recognize OID syntax=%s variable=%s ",
                            variable.getSyntax(), variable.toString());
                    break;
            }

            if( ret != null ){
                ret.setOID(variable.getOid().format());
            }
            return ret;
        }

        /**
         * Bindings carry these exception syntaxes in place of a value when the agent has no
         * object, no instance, or has walked past the end of its view; all three are reported as
         * ERR_NO_SUCH_NAME.
         */
        private RESULT_STATUS errorCodeInNotSupport(VariableBinding vt) {
            RESULT_STATUS errcode = RESULT_STATUS.SUCCESS;
            switch (vt.getSyntax()) {
                case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
                case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
                    errcode = RESULT_STATUS.ERR_NO_SUCH_NAME;
                    break;
                case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
                    errcode = RESULT_STATUS.ERR_NO_SUCH_NAME;
                    break;
                default:
                    errcode = RESULT_STATUS.SUCCESS;
                    break;
            }

            return errcode;
        }

        /**
         * Does nothing until a send method has stored the session; afterwards it closes the
         * session and cancels the pending request so a blocked send can return early.
         */
        public void cancel(){
            if( m_snmp != null ){
                try {
                    this.m_snmp.close();
                    this.m_snmp.cancel(this.m_pdu, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches on the exact OID string and the command, so the same OID with a different command is
     * a separate entry.
     */
    private TaskInfo isExistedInQueue(String id, EN_CMD cmd) {
        if( !s_taskQueue.isEmpty() ) {
            for (TaskInfo info : s_taskQueue) {
                if( info.oid.compareTo(id) == 0 && info.cmd == cmd ){
                    return info;
                }
            }
        }
        return null;
    }
}
