/*
 * Sends log messages to Android's Log at tagged severities, adding the calling class, method and
 * line for fatal, error, warning and assert output. Fatal and error messages are also queued in a
 * static list, as are stack traces from uncaught exceptions once the handler is registered. A
 * write with queued lines starts a background thread that moves them into a bounded in-memory
 * buffer, newest first. That buffer can be posted line by line to a server as form fields, and it
 * is cleared only after every line has gone through. Dbg and normal messages go only to Log.
 */
package com.melralor.mavlibs;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Debug {
    /**
     * Severity levels: the lower the number, the more severe, from fatal at 1 to detail at 5.
     */
    public static final int DBG_LEVEL_FATAL     = 1;    /* Fatal errors, exception            */
    public static final int DBG_LEVEL_ERROR     = 2;    /* Error, bad but everything it's ok  */
    public static final int DBG_LEVEL_WARN      = 3;    /* Warn                               */
    public static final int DBG_LEVEL_NORMAL    = 4;    /* Normal logs                        */
    public static final int DBG_LEVEL_DBG       = 5;    /* Detail                             */

    private static final int DEBUG_LEVEL = Debug.DBG_LEVEL_DBG;


    private static final String SOURCE_VERSION =
            "$Revision: 100 $ - $Date: 2015-01-12 09:35:40 +0700 (Mon, 12 Jan 2015) $";


    /**
     * Reusing Configuration.TAG puts all Log output and the log file-name prefix under one tag.
     */
    private static final String TAG = Configuration.TAG;


    /**
     * Logs the formatted message and its call site between banner lines at error priority, then
     * queues both lines with the server-report flag set.
     */
    public static void fatal(String s, Object... args) {
        String stMsg = _format("[FATAL]" + s, args);
        String stPoint = _format("   at %s", _getDebugPoint());
        Log.e(TAG, "[FATAL]###########################################");
        Log.e(TAG, stMsg);
        Log.e(TAG, stPoint);
        Log.e(TAG, "[FATAL]###########################################");

        new WritingTask().write(true, new String[] {stMsg, stPoint});
    }


    /**
     * Like fatal but without banners, and the queued lines carry the server-report flag cleared.
     */
    public static void error(String s, Object... args) {
        String stMsg = _format("[ERR]" + s, args);
        String stPoint = _format("   at %s", _getDebugPoint());
        Log.e(TAG, stMsg);
        Log.e(TAG, stPoint);

        new WritingTask().write(new String[] {stMsg, stPoint});
    }


    /**
     * Warnings go only to Log at warn priority with their call site; nothing is queued.
     */
    public static void warn(String s, Object... args) {
        String stMsg = _format("[WRN]" + s, args);
        String stPoint = _format("   at %s", _getDebugPoint());
        Log.w(TAG, stMsg);
        Log.w(TAG, stPoint);
    }


    /**
     * Verbose output with no call site and no queueing; dbg and normal differ only in their
     * prefix.
     */
    public static void dbg(String s, Object... args) {
        Log.v(TAG, _format("[ d ]" + s, args));
    }


    public static void normal(String s, Object... args) {
        Log.v(TAG, _format("[ - ]" + s, args));
    }


    /**
     * Logs a warning with the call site only when b is false, and returns normally; it never
     * throws, so execution continues past a failed check.
     */
    public static void Assert(boolean b) {
        if (b == false) {
            String stMsg = _format("###### ASSERT FAILED ######");
            String stPoint = _format("   at %s", _getDebugPoint());
            Log.w(TAG, stMsg);
            Log.w(TAG, stPoint);
        }
    }


    /**
     * Same as Assert(boolean), with an extra msg line when msg is not null.
     */
    public static void Assert(boolean b, String msg) {
        if (b == false) {
            String stMsg = _format("###### ASSERT FAILED ######");
            String stPoint = _format("   at %s", _getDebugPoint());
            Log.w(TAG, stMsg);
            if (msg != null) Log.w(TAG, "   msg: " + msg);
            Log.w(TAG, stPoint);
        }
    }


    /**
     * Both flags return a constant true, whatever the state.
     */
    public static Boolean isDummy() {
        return true;
    }
    
    public static Boolean isDebugEnable() {
        return true;
    }


    //------------------------------------------------------------------------------------------
    // Internal functions
    //------------------------------------------------------------------------------------------

    /**
     * Get current debugging point (filename, classname, linenumber)
     */
    private static String _getDebugPoint() {
        // On Android, frames 0 and 1 belong to the stack-walk calls, 2 to this method and 3 to the
        // public Debug method, so frame 4 is the code that called it. This holds only while a
        // public method calls _getDebugPoint directly; any extra helper in between would shift the
        // frame.
        String fullClassName = Thread.currentThread().getStackTrace()[4].getClassName();
        // Keeps the part after the last dot, so a.b.Foo becomes Foo; with no dot, lastIndexOf
        // gives -1 and the whole name is kept.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        return _format("%s.%s(%s.java:%d)", fullClassName, methodName, className, lineNumber);
    }


    public static void logHeap() {
        // Byte counts divided by 1024*1024 give megabytes, so 3145728 bytes prints as 3.000 under
        // %6.3f.
        Double allocated = Double.valueOf(android.os.Debug.getNativeHeapAllocatedSize()) / (1024*1024);
        Double available = Double.valueOf(android.os.Debug.getNativeHeapSize()) / (1024*1024);
        Double free = Double.valueOf(android.os.Debug.getNativeHeapFreeSize())/ (1024*1024);
        // These Runtime figures describe the Java heap, while the android.os.Debug values above
        // describe the native heap.
        Double mem_used = (double) Runtime.getRuntime().totalMemory()/(1024*1024);
        Double mem_max = (double) Runtime.getRuntime().maxMemory()/(1024*1024);
        Double mem_free = (double) Runtime.getRuntime().freeMemory()/(1024*1024);

        Log.d("HEAP", _format("Heap native: allocated %6.3f MB of %6.3f - free %6.3f MB",
                  allocated, available, free));
        Log.d("HEAP", _format("Memory     : allocated %6.3f MB of %6.3f - free %6.3f MB",
                mem_used, mem_max, mem_free));
    }

    private static String _format(String s, Object... args) {
        // With no args the string comes back untouched, so a literal % in an argument-free message
        // is not parsed as a format; with args, Locale.US keeps a dot as the decimal separator.
        return ((args == null || args.length <= 0) ? s : String.format(Locale.US, s, args));
    }
    
    
    /**
     * Turns an uncaught exception's full stack trace into a report-queue entry, then passes the
     * exception to the handler that was the default when this one was built, so the platform's
     * usual crash handling still runs.
     */
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler defaultUEH;

        // Keeps the previously installed handler to chain to it
        public ExceptionHandler() {
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);

            // Printing into a StringWriter turns the trace, causes included, into one string that
            // is queued as a single entry.
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();

            new WritingTask().write(true, new String[] {stacktrace});

            defaultUEH.uncaughtException(t, e);
        }
    }




    public static void registerUnExceptionHandler() {
        // The type check means repeated calls install one handler, so each crash queues its trace
        // only once.
        if (! (Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        }
    }    
    
    
    /**
     * The frames go to standard output through System.out, and only the start and end markers go
     * to Log; the list also includes getStackTrace and this method.
     */
    public static void stackTrace() {
        Log.w(TAG,"########### STACK TRACE START #############");
        for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            System.out.println(ste);
        }
        Log.w(TAG,"########### STACK TRACE END   #############");
    }



    /**
     * Each instance owns one worker, m_running, which executes this object's run method; the
     * inherited Thread itself is not started here. The queue, buffer and file name are static, so
     * all instances share them.
     */
    private static class WritingTask extends Thread implements Runnable {
        private static BufferedWriter gs_bw = null;
        /**
         * Raw lines waiting to be moved into the buffer, guarded by the list's own monitor.
         */
        private static List<String> gs_queue = new ArrayList<String>();
        /**
         * Chosen on first need and then reused, so uploads and the log file path all use the same
         * name.
         */
        private static String gs_filename = null;
        /**
         * Lines ordered newest first and capped at MAX_BUFFER_LINES_BEFORE_EXCEPTION by
         * _pushBuffer.
         */
        private static List<String> gs_stringBuffer = new ArrayList<String>();

        private OutputStreamWriter m_ow = null;
        private FileOutputStream m_fs = null;
        private final Thread m_running;
        private boolean m_bReportToServer = false;

        public WritingTask() {
            super();
            // Passing this makes the new thread call run on this instance; callers build a fresh
            // WritingTask per log call, so the thread has not been started yet.
            m_running = new Thread(this);
        }

        public synchronized void write(final String... messages) {
            write(false, messages);
        }

        /**
         * Adds each non-null, non-empty message to the shared queue and starts the worker if it is
         * not alive and the queue holds lines. A Thread can be started only once, so one instance
         * drains the queue at most once; later lines need a new WritingTask.
         */
        public synchronized void write(boolean bReportToserver, final String... messages) {
            if (messages != null) {
                m_bReportToServer = bReportToserver;
                if (gs_queue == null) gs_queue = new ArrayList<String>();
                synchronized (gs_queue) {
                    for (String msg : messages) {
                        if ((msg != null) && (! msg.isEmpty())) gs_queue.add(msg);
                    }
                }

                /* Launch new thread */
                if ((!m_running.isAlive()) && (!gs_queue.isEmpty())) {
                    m_running.start();
                }
            }
        }


        @Override
        public void run() {
            String msg;

            // The queue lock is held for the whole drain, so no writer can add lines until the
            // queue is empty again.
            synchronized (gs_queue) {
                if ((gs_queue == null) || (gs_queue.isEmpty())) return;

                /* Process the message queue */
                do {
                    // remove(0) takes the oldest queued line first, and _pushBuffer puts it at the
                    // buffer's front, so the buffer ends up newest first.
                    msg = gs_queue.remove(0);
                    _pushBuffer(msg);
                } while (! gs_queue.isEmpty());
            }
        }



        /**
         * Uses the log folder under external storage when it is mounted and under the data
         * directory otherwise, creating missing folders. It returns a File for the shared log name
         * but does not create the file.
         */
        private File _getLogFile() {
            File logDir;

            // Get log directory (SDCARD is writable or internal storage)
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                File sdDir = android.os.Environment.getExternalStorageDirectory();
                logDir = new File (sdDir, Configuration.FILELOG_PATH);
            } else {
                File sdDir = Environment.getDataDirectory();
                logDir = new File(sdDir, Configuration.FILELOG_PATH);
            }
            if (! logDir.exists()) logDir.mkdirs();

            // Get filename
            if (gs_filename == null) gs_filename = _getLogFilename();

            // Create a file object which represents our log file
            return new File(logDir, gs_filename);
        }


        /**
         * Each call reads the current time; callers keep the first result in gs_filename.
         */
        private String _getLogFilename() {
            /* Get datestamp as filename */
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            String datestamp = dateformat.format(new Date());
            // Names look like cashbook-yyyyMMdd-HHmmss.txt (24-hour clock), using the TAG prefix.
            return TAG + "-" + datestamp + ".txt";
        }




        private synchronized void _logToFile(String s, Object... args) {
        }


        /**
         * Null or empty lines are dropped. At the 512 cap the last, oldest line is removed before
         * the new one goes in at index 0, so with 512 lines a new line evicts the 512th and the
         * size stays 512.
         */
        private void _pushBuffer(String msg) {
            if ((msg == null) || (msg.isEmpty())) return;

            synchronized (gs_stringBuffer) {
                if (gs_stringBuffer.size() >= Configuration.MAX_BUFFER_LINES_BEFORE_EXCEPTION) {
                    gs_stringBuffer.remove(gs_stringBuffer.size()-1);
                }
                gs_stringBuffer.add(0, msg);
            }
        }


        /**
         * Sends the contents of the error log to the server reporting stats
         */
        private synchronized void _sendBufferToServer() {
            // Each buffered line is sent as its own form-encoded POST with the fields filename and
            // stacktrace, all through one client and one request object.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Configuration.SERVERLOG_URL);
            @SuppressWarnings("UnusedAssignment")
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            // Shares the cached log-file name, creating it here if no file path has been asked for
            // yet.
            if (gs_filename == null) gs_filename = _getLogFilename();

            synchronized (gs_stringBuffer) {

                for (String  msg : gs_stringBuffer) {
                    // One line a post: the pairs of the line before are not sent again.
                    nvps.clear();
                    nvps.add(new BasicNameValuePair("filename", gs_filename));
                    nvps.add(new BasicNameValuePair("stacktrace", msg));
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                        httpClient.execute(httpPost);
                    } catch (ClientProtocolException e) {
                        // On the first failure the method returns with the buffer untouched, so
                        // lines already sent stay buffered and are posted again on a later call.
                        return;
                    } catch (IOException e) {
                        return;
                    }
                }

                // Cleared only after every line was posted; the buffer lock is held throughout, so
                // no line can be pushed during the upload.
                gs_stringBuffer.clear();
            }
        }

    }


}
