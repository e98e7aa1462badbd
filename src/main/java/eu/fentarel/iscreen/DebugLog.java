/*
 * Each level method writes to the Android log under one tag and, while loggingActive is true,
 * appends the message plus a newline to directory + "errorlog.txt". logSettings instead truncates
 * that file and starts it with the settings text, whatever loggingActive is. getLog and write are
 * synchronized on the class, so a read never sees half a write. File errors are only logged as
 * warnings, never thrown to the caller.
 */
package eu.fentarel.iscreen;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes to the Android log and, while error logging is active, appends each message to the log
 * file in directory, which the error report sends.
 */
public final class DebugLog {
	private static final String TAG = "IScreen";
	private static final String LOG_FILE = "errorlog.txt";

	/** Set by CustomCtx to the app's files directory, ending in "/". */
	public static String directory;
	public static boolean loggingActive = false;

	public static void log(String msg) {
		Log.w(TAG, msg);
		append(msg);
	}

	public static void verbose(String msg) {
		Log.v(TAG, msg);
		append(msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
		append(msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
		append(msg);
	}

	/** Starts a new log file with the settings text. */
	public static void logSettings(String settings) {
		write(settings, false);
	}

	/** The text of the log file, or "" if there is none. */
	public static synchronized String getLog() {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(directory + LOG_FILE));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line read gets a '\n', so the last line comes back with one even if the
				// file lacks it; a read error keeps whatever text was read before it.
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			Log.w(TAG, "Log file not readable: " + e);
		}
		return text.toString();
	}

	private static void append(String msg) {
		if (loggingActive) {
			write(msg + "\n", true);
		}
	}

	private static synchronized void write(String text, boolean append) {
		try {
			FileWriter writer = new FileWriter(directory + LOG_FILE, append);
			writer.write(text);
			writer.close();
		} catch (IOException e) {
			Log.w(TAG, "Log file not writable: " + e);
		}
	}
}
