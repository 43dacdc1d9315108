/*
 * Constants shared by Debug: the Android log tag and file-name prefix, the 512-line cap on
 * buffered report lines, and where logs are written and uploaded.
 */
package com.melralor.mavlibs;

class Configuration {

    public static final String TAG = "cashbook";

    /**
     * Debugging and logging control
     */
    public static final boolean LOG_TO_FILE = false;
    public static final boolean LOG_TO_SERVER = false;
    public static final int MAX_BUFFER_LINES_BEFORE_EXCEPTION = 512;
    public static final String FILELOG_PATH = "/samplevendor/mibbrowser/logs/";
    public static final String SERVERLOG_URL = "http://tracelog.example/logtraceserver/upload.php";

}
