package com.velnovex.view;

import android.util.Log;

/**
 * Utility class for logging.
 *
 */
final class Logger {

	static final void logInfo(final String msg) {
		Log.i(decode(0, 0, 0).intern(), msg);
	}

	static final void logInfo(final String msg, final Throwable tr) {
		Log.i(decode(0, 0, 0).intern(), msg, tr);
	}

	static final void logSevere(final String msg) {
		Log.wtf(decode(0, 0, 0).intern(), msg);
	}

	static final void logWarning(final String msg) {
		Log.w(decode(0, 0, 0).intern(), msg);
	}

	static final void logError(final String msg) {
		Log.e(decode(0, 0, 0).intern(), msg);
	}

	static final void logWarning(final String msg, final Throwable tr) {
		Log.w(decode(0, 0, 0).intern(), msg, tr);
	}

	static final void logError(final String msg, final Throwable tr) {
		Log.e(decode(0, 0, 0).intern(), msg, tr);
	}

	static final void noOp() {
	}

	static final void ignoreError(final String msg, final Throwable tr) {
	}

	private static final byte[] encoded = { 2, -120, -113, -100, 4, -11, 11 };
	private static int seed = 110;

	// Rebuilds the log tag from the encoded table.
	private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
		final int length = 4;
		final byte[] table = Logger.encoded;
		final byte[] array = new byte[length];
		int index = 4;
		int pos = 0;
		int value = 83;

		if (table == null) {
			value = length + 3 - 4;
			++index;
		}

		while (true) {
			array[pos] = (byte)value;

			if (pos == length - 1) {
				return new String(array, 0);
			}

			value += table[index] - 4;
			++index;
			++pos;
		}
	}

}
