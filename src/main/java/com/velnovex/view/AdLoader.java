package com.velnovex.view;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class AdLoader
	implements LocationCallback {
	@Override
	public final void onResult(final boolean error, final Object data) {
		showAd();
	}

	public AdLoader(final Context context, final JSONObject adData, final HandlerAdListener adListener) {
		this.context = context;
		listener = adListener;
		try {
			// Prepare ad handler.
			current = new Banner360Parser(context, adData);
			current.parse();
			if (current.requiresMraid() && (DeviceInfo2.getMraidJs() == null || DeviceInfo2.getMraidJs().isEmpty())) {
				this.onFinish();
				return;
			}
			this.showAd();
		} catch (final IOException ex) {
			Logger.logInfo(decode(-encoded[4], seed & 0x30, (seed & 0x30) - 5) + ex.getMessage());
			// Handle Ad error.
			if (current != null) {
				adListener.dispatchError(current.getErrorCode(), current.getErrorMessage());
			}
		} catch (final Exception e) {
			adListener.onError(AdListener.ErrorType.INTERNAL, decode(encoded[8], 57, encoded[47]));
		}
	}

	@Override
	public final void onFinish() {
		try {
			final Thread thread = new Thread(new Runnable() {
				private static final byte[] encoded = {
					5, 48, -102, 104, 1, 18, 15, 3, -1, -51, -8, 3, 53, 18, 3, 2, 6, 5, -16, 14, -59, 54, 11, 12,
					1, 8, 1, -8, -55, 56, 15, 1, -59, 65, 8, -14, 11, -2, 21, -65, -1, 63, 12
				};
				private static int seed = 65;

				@Override
				public final void run() {
					HttpURLConnection c = null;
					try {
						if (HttpPostTask.isNetworkAvailable(context)) {
							Logger.logInfo("Getting mraid>>>>");
							c = (HttpURLConnection)new URL(DeviceInfo2.decodeBase64(
								decode(encoded[4], encoded[4], encoded[4] - 1).intern()
								)).openConnection();
							c.setRequestMethod(decode(encoded[4] - 1, encoded[8], encoded[4]).intern());
							c.setConnectTimeout(15000);
							c.setReadTimeout(15000);
							c.setUseCaches(false);
							c.setDefaultUseCaches(false);
							c.connect();
							final int status = c.getResponseCode();
							if (status != HttpURLConnection.HTTP_OK) {
								Logger.logInfo("Status Code: " + status);
								Logger.logInfo("HTTP Reason: " + c.getResponseMessage());
							}
							else {
								final InputStream in = c.getInputStream();
								final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
								final StringBuilder result = new StringBuilder();
								String line;
								while ((line = reader.readLine()) != null) {
									result.append(line);
									result.append("\n");
								}
								// Close stream.
								reader.close();
								in.close();
								final String js = result.toString();
								if (js != null && !js.isEmpty()) {
									DeviceInfo2.setMraidJs(js);
									showAd();
									return;
								}
								Logger.logWarning("Invalid js file.");
							}
						}
					} catch (final Exception ex) {
						Logger.logWarning("Error in native mraid: ", ex);
					} finally {
						if (c != null) {
							c.disconnect();
						}
					}
					showAd();
				}

				// Rebuilds an obfuscated string from this runnable's encoded table.
				private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
					int index = indexKey + 4;
					int value = 104 - valueKey * 33;
					final byte[] table = encoded;
					final int length = lengthKey * 35 + 3;
					final byte[] array = new byte[length];
					if (table == null) {
						value = value + index - 3;
					}
					int pos = 0;
					while (true) {
						array[pos] = (byte) value;
						if (pos == length - 1) {
							return new String(array, 0);
						}
						++index;
						++pos;
						value = value + table[index] - 3;
					}
				}
			}, decode(encoded[42], 53, encoded[75])

				);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		} catch (final Exception e) {
			Logger.logWarning(decode(encoded[75], encoded[33], seed & 0x3e), e);
			showAd();
		}
	}

	public final void showAd() {
		try {
			Main.setNextAdCallTime(this.context);
			final Intent i = new Intent(context, AdActivity.class);
			i.setAction(decode(encoded[42], encoded[42] | 0x48, encoded[75]));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra(decode(encoded[37], 89, encoded[24] - 1), decode(24, encoded[30] + 1, seed & 0x30));
			// Cache listener with request id.
			DeviceInfo2.putCacheEntry(listener.getRequestId(), listener);
			i.putExtra(decode(-encoded[32], encoded[6], encoded[14]), listener.getRequestId());
			// Launch ad page.
			context.startActivity(i);
		} catch (final Exception e) {
			Logger.logWarning(decode(encoded[53], -encoded[51], seed & 0x3e), e);
		}
	}

	static Banner360Parser getCurrent() {
		return current;
	}

	static void clearCurrent(final Banner360Parser banner) {
		current = null;
	}

	private static final byte[] encoded = {
		44, -52, -101, 125, -5, 8, -1, -17, 7, -11, 11, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 69, -4, 13,
		-2, -13, 3, -9, -73, 75, 3, -19, 6, -7, -44, -28, 21, -8, 3, -74, 43, 22, -3, 3, -10, -67, 36, 45, -11,
		-2, -78, 46, 15, 4, -4, -45, -28, 3, -19, 6, -7, 35, 6, -23, 9, -5, -7, -70, 63, 1, -70, 80, -15, -4, 0,
		2, 11, -19, -3, -56, -9, 8, 43, -2, -5, 1, -84, 71, 3, -80, 48, -7, -6, 1, 14, 3, -11, -13, -9, 8, -17, 1
	};
	private static int seed = 232;

	private Context context;
	private HandlerAdListener listener;
	private static Banner360Parser current;

	// Rebuilds an obfuscated string from the encoded table.
	private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
		int value = 109 - valueKey;
		final byte[] encoded = AdLoader.encoded;
		int index = indexKey + 4;
		final int length = 27 - lengthKey;
		final byte[] array = new byte[length];
		if (encoded == null) {
			value = index + value + 2;
		}
		int pos = 0;
		while (true) {
			++index;
			array[pos] = (byte) value;
			if (pos == length - 1) {
				return new String(array, 0).intern();
			}
			++pos;
			value = value + encoded[index] + 2;
		}
	}
}
