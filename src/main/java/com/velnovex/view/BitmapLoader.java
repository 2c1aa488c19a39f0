package com.velnovex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class BitmapLoader extends AsyncTask {
	public BitmapLoader(final String url, final LocationCallback<Bitmap> callback) {
		this.url = url;
		this.callback = callback;
		new StringBuilder().append(decode(-encoded[67], encoded[9], 36)).append(url);
		Logger.noOp();
	}

	private Bitmap download() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(this.url).openConnection();
			connection.setRequestMethod(decode(encoded[0] - 1, encoded[17], -encoded[52]));
			connection.setChunkedStreamingMode(0);
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.connect();
			final int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Logger.logWarning(
					decode(-encoded[67], encoded[26], encoded[26] | 0x25)
						+ responseCode
						+ decode(-encoded[39], encoded[36], encoded[26])
						+ connection.getResponseMessage()
					);
				return null;
			}
			final InputStream in = connection.getInputStream();
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (final Exception ex) {
			Logger.logError(decode(encoded[26], encoded[26] | 0x1d, (encoded[26] | 0x1d) + 2), ex);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		return download();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Bitmap bitmap = (Bitmap)result;
		if (bitmap != null) {
			this.callback.onResult(false, bitmap);
		} else {
			this.callback.onResult(true, null);
		}
	}

	final String url;

	final LocationCallback<Bitmap> callback;

	private static final byte[] encoded = {
		19, -25, -24, 17, -25, -17, -5, 6, -5, 5, 73, -39, -47, -2, 1, -5, 68, 10, -82, 2, 5, 2, -20, 12, 67, -86,
		0, -9, 87, -67, -8, 4, -10, -7, 76, -78, 9, -21, 13, -15, 54, 24, 0, -17, 6, -16, -2, 16, -8, 0, 41, 24,
		-38, 10, -8, 0, 67, -55, 1, 4, 16, 24, -46, -2, 2, 78, -69, -14, 9, -3, 41, 24
	};
	private static int seed = 65;

	// Rebuilds an obfuscated string from the encoded table.
	private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
		final int length = 39 - lengthKey * 2;
		final byte[] encoded = BitmapLoader.encoded;
		final byte[] array = new byte[length];
		int index = 62 - indexKey * 2;
		int value;
		int delta;
		int pos = 0;
		if (encoded == null) {
			value = index;
			delta = length;
		}
		else {
			value = 109 - valueKey;
			array[pos++] = (byte) value;
			if (pos == length) {
				return new String(array, 0).intern();
			}
			delta = encoded[index];
		}
		while (true) {
			value = value - delta - 2;
			++index;
			array[pos++] = (byte) value;
			if (pos == length) {
				return new String(array, 0).intern();
			}
			delta = encoded[index];
		}
	}
}
