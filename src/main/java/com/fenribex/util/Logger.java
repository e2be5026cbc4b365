/*
 * Static facade over log4j. configureLog4j sets up a rolling file appender in the app's logs
 * directory plus LogCat, and e and i forward messages to log4j loggers named by tag. Each e and i
 * call first reads the "logging" flag from the default shared preferences and returns early unless
 * it is true, so output is off by default. One static configurator holds the settings across
 * configure calls.
 */
package com.fenribex.util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenribex.MainApplication;
import com.fenribex.storage.Storage;

import java.io.File;

/**
 * <p>
 * Utility class to easily provide logging
 * </p>
 * <p>
 * Project: FenriBex
 * </p>
 */
public class Logger {

    private static final LogConfigurator configurator = new LogConfigurator();

    private static void configure(String fileName, String pattern, int backups, long maxFileSize) {
        if (fileName != null) {
            configurator.setFileName(fileName);
            configurator.setMaxFileSize(maxFileSize);
            configurator.setFilePattern(pattern);
            configurator.setMaxBackupSize(backups);
        } else {
            // When there is no logs directory, only LogCat output is set up.
            configurator.setUseFileAppender(false);
        }
        configurator.setUseLogCatAppender(true);
        configurator.configure();
    }

    public static void configureLog4j() {
        File logsDir = Storage.getLogsStorageDirectory();
        String logFileName = logsDir == null ? null : new File(logsDir,	"log4j.log").getAbsolutePath();
        // Keeps 10 backup files of at most 1 MB (1024 * 1024 bytes) each, and each line carries
        // date, logger name, level and message.
        configure(
            logFileName,
            "%d - [%c] - %p : %m%n",
            10,
            1024L * 1024L);
    }

    public static void e(String tag, String message) {
        if(!enabled()) {
            return;
        }
		org.apache.log4j.Logger.getLogger(tag).error(message);
	}

	public static void e(String tag, String message, Throwable t) {
        if(!enabled()) {
            return;
        }
		org.apache.log4j.Logger.getLogger(tag).error(message, t);
	}

	private static boolean enabled() {
		try {
			// The flag is read on every call, so changing the preference takes effect at once. Any
			// exception while reading it counts as disabled.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
			return sp.getBoolean("logging", false);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void i(String tag, String message) {
        if(!enabled()) {
            return;
        }
		org.apache.log4j.Logger.getLogger(tag).info(message);
	}

	/**
	 * Writes one frame per line, each followed by a newline. A null array gives an empty string.
	 */
	public static String toString(StackTraceElement[] ste) {
		if(ste == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(StackTraceElement el : ste) {
			sb.append(el.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

}
