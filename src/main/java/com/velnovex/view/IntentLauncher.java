package com.velnovex.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentLauncher {
	static void openUri(final Context context, final String uri) throws Exception {
		final Intent intent = new Intent(
			decode(30, -encoded[109], -encoded[109] | 0x61),
			Uri.parse(decode(49, encoded[11], encoded[11] | 0x90) + uri)
			);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static final void openInApp(final Context context, final String uri) throws Exception {
		if (uri.startsWith(decode(-encoded[208], encoded[12], encoded[12] | 0x48))
			|| uri.startsWith(decode(-encoded[208], encoded[31], 169))) {
			try {
				final String packageName = decode(32, -encoded[4], 210);
				final String className = decode(32, 31, 176);
				final Intent intent = new Intent(
					decode(30, -encoded[109], 258),
					Uri.parse(uri)
					);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addCategory(decode(30, 28, 88));
				intent.setClassName(packageName, className);
				context.startActivity(intent);
				return;
			} catch (final Exception e) {
				Logger.logWarning(decode(-encoded[8], encoded[1], encoded[32]));
				try {
					final Intent intent = new Intent(
						decode(30, -encoded[109], 258)
						);
					intent.setComponent(ComponentName.unflattenFromString(
						decode(32, 50, encoded[5])
						));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.addCategory(decode(30, 28, 88));
					intent.setData(Uri.parse(uri));
					context.startActivity(intent);
					return;
				} catch (final Exception ex) {
					Logger.logWarning(decode(encoded[11], -encoded[287], 228));
				}
			}
		}
		final Intent intent = new Intent(
			decode(30, -encoded[109], 258),
			Uri.parse(uri)
			);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	static void shareText(final Context context, final String subject, final String text) throws Exception {
		final Intent shareIntent = new Intent(decode(30, -encoded[109], 258));
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType(decode(encoded[14], -encoded[63], -encoded[63] | 0x80));
		shareIntent.putExtra(decode(30, encoded[12], 252), text);
		shareIntent
			.putExtra(
				decode(encoded[151] + 1, encoded[31], encoded[73]),
				subject
				);
		context.startActivity(shareIntent);
	}

	private static final byte[] encoded = { //
		95, 20, -123, -80, -15, -1, 60, -54, -16, 7, -17, 0, 3, 2, 51, -56, -8, -13, 0, -1, 5, 51, -55, -15, -1, 60, -60,
		-11, -3, 5, -8, 4, 52, -54, -16, 7, -17, 0, 3, 2, 51, -54, -18, -3, -6, 66, -56, -8, -13, 0, -1, 5, 52, -34,
		-23, -11, -8, -36, 2, 9, -11, 72, -69, -19, 0, -11, 1, 11, -16, 79, -81, -4, -8, 81, -73, -12, -9, 4, 7, 51,
		-15, -3, 1, 51, 8, -3, 3, -9, 17, -6, -16, 8, -24, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9, 12, -12, -9, 67,
		-56, -1, -22, 12, -5, -11, -6, -10, 72, -33, 8, -23, 4, 8, -8, 0, -16, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9,
		12, -12, -9, 67, -54, -5, -20, 8, -9, -2, 61, -25, -8, 5, -14, 12, -10, 47, 5, 7, 51, -54, -16, 7, -17, 0, 3,
		2, 52, -58, -8, -12, 64, -65, -3, -9, 67, -73, 3, -9, -15, -3, 1, -6, 54, 8, -3, -15, -1, 60, -54, -16, 7, -17,
		0, 3, 2, 51, -55, -19, 0, -11, 1, 11, -16, 65, -23, -51, 0, -11, 1, 11, -16, 46, -37, -20, 8, -16, 10, -14,
		-8, -15, -1, 60, -54, -16, 7, -17, 0, 3, 2, 51, -55, -19, 0, -11, 1, 11, -16, -40, -13, 0, -1, 5, 66, -69,
		-19, 0, -11, 1, 11, -16, 79, -81, -4, -8, 81, -73, -12, -9, 4, 7, 51, -6, -3, -17, 10, -17, -3, -16, 7, -17, 0,
		3, 2, 51, -62, -8, -9, 12, -12, -9, 67, -54, -5, -20, 8, -9, -2, 61, -43, 10, 1, -21
	};
	private static int seed = 71;

	// Rebuilds an obfuscated string from the encoded table.
	private static String decode(final int valueKey, final int lengthKey, final int indexKey) {
		final int length = lengthKey + 4;
		final byte[] encoded = IntentLauncher.encoded;
		int value = valueKey + 67;
		int index = indexKey + 4;
		final byte[] array = new byte[length];
		if (encoded == null) {
			value = length - index - 3;
		}
		int pos = 0;
		while (true) {
			++index;
			array[pos] = (byte) value;
			if (++pos == length) {
				return new String(array, 0).intern();
			}
			value = value - encoded[index] - 3;
		}
	}
}
