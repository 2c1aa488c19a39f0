package com.velnovex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;

final class DownloadHandler implements DownloadListener {
	@Override
	public final void onDownloadStart(final String url, final String userAgent,
		final String contentDisposition, final String mimetype, final long contentLength) {
		final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
		System.out.println(decode(encoded[7], 45, encoded[6]) + mimetype);
		final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		final DownloadManager downloadManager = (DownloadManager)this.activity
			.getSystemService(decode(encoded[20], seed & 0x14e, -encoded[86]));
		if (mimetype != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(decode(encoded[16], seed & 0x2e, (seed & 0x2e) | 0x11));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(filename + decode(-encoded[89], encoded[6], -encoded[26]));
			builder.setPositiveButton(decode(encoded[6], encoded[6] | 0x2f, encoded[93]), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(final DialogInterface dialog, final int which) {
					final File file = new File(
						Environment.getExternalStorageDirectory() + "/Download",
						filename
						);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationUri(Uri.fromFile(file));
					downloadManager.enqueue(request);
				}
			});
			builder.setNegativeButton(decode(encoded[36], encoded[36] | 0x22, (encoded[36] | 0x22) - 5), new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			final Uri source = Uri.parse(url);

			final Intent intent = new Intent(
				decode(encoded[92], -encoded[12], -encoded[50]),
				source
				);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			this.activity.startActivity(intent);
		}
	}

	public DownloadHandler(final BrowserActivity activity) {
		super();
		this.activity = activity;
	}

	private final Activity activity;

	private static final byte[] encoded = {
		109, 34, 113, -80, -84, 17, 0, 3, 79, -63, 0, 72, -65, -8, -5, 12, 5, 0, 17, 0, 2, 4, 71, -81, 8, 82, -86,
		13, -3, 6, 85, -65, 2, -14, 16, 9, 1, -40, -5, 12, 5, 0, 17, 0, -2, -2, 10, 60, 3, 3, -25, 13, -21, -8,
		-5, 12, 5, 0, 17, 0, -27, -10, 14, 1, -4, -10, 13, -11, 6, 9, 8, 57, -56, -2, -3, 18, -6, -3, 73, -48, 1,
		-14, 14, -3, 4, 67, -37, 16, 7, -15, 7, -1, 11, 40, -49, -2, 12, 14, 40
	};
	private static int seed = 245;

	// Rebuilds an obfuscated string from the encoded table.
	private static String decode(final int lengthKey, final int valueKey, final int indexKey) {
		int value = valueKey + 32;
		final int length = lengthKey * 2 + 4;
		int index = 89 - indexKey;
		final byte[] encoded = DownloadHandler.encoded;
		final byte[] array = new byte[length];
		if (encoded == null) {
			value = index - value + 3;
		}
		for (int pos = 0; ; ++pos) {
			++index;
			array[pos] = (byte) value;
			if (pos == length - 1) {
				return new String(array, 0).intern();
			}
			value = value - encoded[index] + 3;
		}
	}
}
