/*
 * Shows full-screen ads in one activity, choosing a branch in onCreate from the intent action and
 * an ad-type extra: a permission request, an interstitial web view, an app wall dialog, a video
 * layout or an overlay dialog. The listener does not travel in the intent; launcher caches it in
 * DeviceInfo2 under its request id, and onCreate looks it up again by that id. Loading progress
 * comes back as messages on the shared handler, which views receive in their constructors, while
 * the interstitial and overlay branches also post a 30-second timeoutTask that the ready messages
 * cancel. onDestroy reports the close, clears stored ad data and the loader's current ad, and
 * tears down the web view. Every literal string comes from decodeString over the byte table.
 */
package com.velnovex.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdActivity extends Activity {

	/**
	 * Only decodeString reads this table, but single entries are also passed as arguments to
	 * decodeString calls, so changing one byte can change the decoded text and also which span of
	 * the table another string reads.
	 */
	private static final byte[] stringTable = { 113, -104, -20, -97, 21, 11,
			-2, 9, -21, 2, 11, -6, -68, 74, 11, -82, 80, 0, -77, 37, 34, 15,
			2, -1, -2, 11, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0,
			-67, 88, -14, 2, 4, -6, -68, 66, 4, 1, 6, 6, -6, -70, 74, 6, -7,
			10, -78, 74, -5, 13, 0, -63, 8, -16, 14, -5, -10, 25, -23, 4, 27,
			-11, 18, 3, -28, 11, 12, 1, -75, 55, 20, -4, 2, 11, -78, 34, 36,
			-67, 69, 2, 15, 2, -1, -2, 11, -19, 0, -2, 11, 2, -14, 10, -8, 14,
			16, 1, 8, -21, 12, 1, -10, 4, -20, 21, 27, -11, 18, 3, 4, -21, 12,
			1, 1, -21, 12, 19, 2, -50, 36, -67, 70, 14, 1, -2, 4, 46, 1, -2, 4,
			-81, 74, 6, -77, 34, 36, -34, 35, 18, -10, 14, -12, 12, 6, -88, 67,
			0, 3, 9, -74, 81, 3, -12, 15, 1, 14, -9, 15, -2, -5, -4, -53, 67,
			-10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27,
			13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, 36, -13, 4,
			6, 6, -6, -56, 1, 1, 1, 36, -67, 77, 4, -7, -70, 68, 6, -2, -1, 9,
			-74, 71, -4, 9, 4, 36, -34, 35, 18, -10, 14, -12, 12, 6, -62, -25,
			87, -20, 12, -2, -4, -2, 20, -10, 6, -6, -70, 83, 4, -6, 7, -10, 5,
			-7, -68, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, 6, -68, 0, 1, 52,
			-20, 3, 12, 5, -10, 7, 0, -77, 74, 11, -82, 80, 0, -77, 37, 34, 15,
			2, -1, -2, 11, 0, 11, 20, -4, 2, 11, -78, 77, -2, 11, 2, -14, 10,
			-8, 14, -55, -25, 36, -34, 35, 18, -10, 14, -1, 6, -62, -25, 86, -2,
			-5, -49, -25, -10, 14, -4, -3, 11, 1, -9, 7, 0, -14, 15, 23, 36,
			-34, 35, 18, -10, 14, -12, 12, 6, -88, 80, 0, -41, 34, 15, 2, -1,
			-2, 11, 31, -13, 14, -81, 73, -6, 19, -82, 72, 12, -16, 14, 7, -14,
			0, -67, 66, 3, 1, 3, 15, 1, -82, 85, -4, -78, -20, 19, 2, -20, 3, 4,
			36, -34, 35, 18, -10, 14, -12, 12, 6, -62, -25, 14, -9, 15, -2, -5,
			-4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15,
			1, 13, -24, 4, 6, -8, 27, -18, 4, -11, -1, 20, -10, 7, 0, -6, 11,
			36, -13, 4, 6, 6, -6, -70, 15, 1, 1, 1, 4, 17, 6, -8, -10, -6, 11,
			-14, 4, 20, -4, 2, 11, -78, 66, 4, 36, -6, 7, -10, 5, -7, -68, 81,
			-10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 79, 2, 6, -83,
			84, 3, -4, 1, 0, 4, 3, -14, 0, -67, 80, 0, -77, 85, -11, 2, 11, -82,
			87, -16, 14, 2, -9, 7, 0, -51, -25, -2, -10, 21, -2, 21 };
	/**
	 * Only read, as arithmetic input to decodeString arguments such as seed & 176 or seed + 2;
	 * nothing in this class assigns it.
	 */
	private static int seed = 106;

	private FrameLayout rootLayout;
	private ProgressDialog progressDialog;
	private AdConfig.AdType adType;
	private String adTypeName;
	/**
	 * Static, so it is shared by every instance: onCreate sets it true, onDestroy sets it false,
	 * and isActive exposes it.
	 */
	private static boolean active = false;
	private VpaidLayout vpaidLayout;
	private OverlayDialog overlayDialog;
	private AppWallDialog appWallView;
	private WebView mraidView;
	private Intent intent;
	private HandlerAdListener adListener;
	AdChoice adChoiceView;
	int counter = 0;

	Dialog errorDialog;

	/**
	 * Set first thing in timeoutTask, so a ready message (5777) that arrives after the timeout
	 * does not show the overlay on an activity that is already finishing.
	 */
	private boolean timedOut = false;

	/**
	 * MraidView, VpaidLayout and OverlayDialog get this handler and post to it: -4 reports an
	 * INTERNAL error and closes, -3 closes silently, 0 ends loading and shows the AdChoice icon,
	 * 5777 shows the overlay. Any exception in a case ends the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -4: // loading failed
					try {
						if (errorDialog != null)
							errorDialog.dismiss();
						if (progressDialog != null)
							progressDialog.dismiss();
						finish();
						if (adListener != null)
							adListener.onError(AdListener.ErrorType.INTERNAL,
									"Error occurred while loading ad.");
					} catch (Exception e) {
					}
					break;

				case -3: // close
					try {
						if (errorDialog != null)
							errorDialog.dismiss();
						if (progressDialog != null)
							progressDialog.dismiss();
						finish();
					} catch (Exception e) {
						// Even if a dismiss throws, the close request is still honoured.
						finish();
					}
					break;

				case 0: // ad loaded
					try {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (adChoiceView != null) {
							adChoiceView.setVisibility(View.VISIBLE);
						}
						if (adListener != null)
							adListener.onAdLoaded();
						// Cancelling here keeps a load that succeeded from being reported as a
						// NETWORK error once the 30 seconds run out.
						removeCallbacks(timeoutTask);
					} catch (Exception e) {
						finish();
					}
					break;
				case 5777: // ready to show the overlay
					if (!timedOut) {
						if (overlayDialog != null) {
							overlayDialog.show();
						}
						handler.removeCallbacks(timeoutTask);
					}
					break;
				}
			} catch (Exception e) {
				Logger.logError("Exception in handler: " + e.getMessage());
				finish();
			}
		}
	};
	/**
	 * Passed both to AdChoiceIcon.getInstance and to the AdChoice view; it only logs clicks and
	 * ignores expand and collapse.
	 */
	private AdChoice.AdChoiceListener infoListener = new AdChoice.AdChoiceListener() {

		@Override
		public void onStateChanged(boolean expanded) {

		}

		@Override
		public void onInfoClicked() {
			Logger.logInfo("Info icon clicked");
		}
	};

	/**
	 * Posted with a 30,000 ms delay by the interstitial and overlay branches, and removed by
	 * messages 0 and 5777 and in onDestroy. If it runs, it closes any dialogs, reports a NETWORK
	 * error and finishes.
	 */
	Runnable timeoutTask = new Runnable() {

		@Override
		public final void run() {
			timedOut = true;
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (overlayDialog != null && overlayDialog.isShowing()) {
					overlayDialog.dismiss();
				}
				if (adListener != null) {
					adListener.onError(AdListener.ErrorType.NETWORK,
							"Network timeout, loading canceled...");
				}
				finish();
			} catch (Exception e) {
				Logger.ignoreError("Error occurred while removing ad", e);
			}
		}
	};

	// =========================================== Methods
	// ===========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, so this runs before any
			// branch adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			active = true;

			intent = getIntent();
			String intentAction = intent.getAction();
			// The extra keys are decoded strings and must match the keys launcher writes, or the
			// type name and listener come back missing.
			adTypeName = intent.getStringExtra(decodeString(
					stringTable[26] + 1, 449, seed & 176));
			// The interstitial, app wall, video and overlay branches call onAdLoading on this
			// result without checking it; any exception there is caught at the bottom of onCreate
			// and ends in finish.
			adListener = DeviceInfo2.getCacheEntry(intent
					.getStringExtra(decodeString(stringTable[26] - 1, 93, 43)));

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			// Permission branch. Below API 23 the thrown exception is caught below, logged, and
			// the activity finishes. If the first permission is missing, both are requested with
			// code 111 and onRequestPermissionsResult finishes the activity. If it is already
			// granted, the activity finishes at once.
			if (intentAction.equals(decodeString(-stringTable[353], 324,
					stringTable[26] + 1))) {
				decodeString(stringTable[56], 226, stringTable[17]);
				Logger.noOp();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					throw new UnsupportedOperationException(
							decodeString(
									stringTable[17],
									stringTable[17] | 0x1d1,
									stringTable[455])
									+ Build.VERSION.SDK_INT);
				}
				if (checkSelfPermission(decodeString(stringTable[65],
						stringTable[65] | 0x180, seed & 176)) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(
							new String[] {
									decodeString(stringTable[65],
											stringTable[65] | 0x180,
											seed & 176),
									decodeString(stringTable[77], 160, 32) }, 111);
				} else {
					finish();
				}
				return;

			} else if (intentAction.equals(decodeString(48, 454, 44))
					&& adTypeName.equalsIgnoreCase(decodeString(
							-stringTable[128], 436, stringTable[77]))) {
				adType = AdConfig.AdType.interstitial;
				adListener.onAdLoading();

				requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A loader fullscreen mode of 1 also hides the status bar. Any other value keeps
				// it.
				if (AdLoader.getCurrent().getFullscreenMode() == 1) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				// Shown before the web view exists. Messages 0, -4 and -3, timeoutTask or onPause
				// dismiss it.
				progressDialog = ProgressDialog.show(this, null, decodeString(
						-stringTable[353], 438, stringTable[5]));
				rootLayout = new FrameLayout(this);
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				rootLayout.setLayoutParams(params);
				mraidView = new MraidView(this, AdLoader.getCurrent(), handler,
						adListener);
				params.gravity = Gravity.CENTER;
				mraidView.setLayoutParams(params);
				rootLayout.addView(mraidView);

				// The AdChoice icon is added but kept GONE until message 0 reports the ad loaded.
				// If building it fails, only a warning is logged and the ad goes on without the
				// icon.
				try {
					if (AdChoiceIcon.getInstance(this, infoListener)
							.isLoaded()) {
						adChoiceView = new AdChoice(this, infoListener);
						// Set gravity
						final FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						choiceParams.gravity = Gravity.TOP | Gravity.LEFT;
						adChoiceView.setLayoutParams(choiceParams);
						adChoiceView.setVisibility(View.GONE);

						rootLayout.addView(adChoiceView);
					}
				} catch (Exception e) {
					Logger.logWarning(decodeString(stringTable[21],
							stringTable[4], stringTable[29]));
				}
				setContentView(rootLayout);

				// 30 * 1000 = 30,000 ms, the window given to the web view to send message 0.
				handler.postDelayed(timeoutTask, 30 * 1000);
				return;

			} else if (intentAction.equals(decodeString(44, 100, 32))
					&& adTypeName.equalsIgnoreCase(decodeString(
							-stringTable[520], 335, stringTable[17]))) {
				adType = AdConfig.AdType.appwall;
				// Without a network the branch does not return, so it falls through to the finish
				// at the end of onCreate, and the listener is never told.
				if (HttpPostTask.isNetworkAvailable(this)) {
					adListener.onAdLoading();
					progressDialog = ProgressDialog.show(this, null,
							decodeString(seed & 191, 200, stringTable[5]));
					appWallView = new AppWallDialog(this, progressDialog,
							adListener);
					return;
				}
			} else if (intentAction.equals(decodeString(stringTable[26], 381,
					-stringTable[171]))) {
				progressDialog = ProgressDialog.show(this, null, decodeString(
						-stringTable[353], 438, stringTable[5]));
				adType = AdConfig.AdType.video;
				// The overwritten name is what onBackPressed later compares against, so back
				// presses during the video are ignored.
				adTypeName = decodeString(-stringTable[128], seed + 2,
						stringTable[4]);
				try {
					adListener.onAdLoading();
					active = true;
					getWindow().setFormat(PixelFormat.TRANSLUCENT);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Uri videoUri = intent.getData();
					StringBuilder logMessage = new StringBuilder();
					logMessage.append(decodeString(stringTable[19],
							stringTable[19] | 0x110, stringTable[17]))
							.append(videoUri);
					Logger.noOp();
					// USER_LANDSCAPE exists only from API 18, so older devices get the fixed
					// landscape orientation.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					XmlParser vast = ParserFactory.getParser();
					// VpaidLayout must be the content view before load() is called, so the order
					// of these steps matters.
					vpaidLayout = new VpaidLayout(this, vast, handler,
							videoUri, null, progressDialog, adListener);
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					params2.setMargins(0, 0, 0, 0);
					vpaidLayout.setLayoutParams(params2);
					setContentView(vpaidLayout);
					vpaidLayout.load();
					return;
				} catch (Exception e) {
					// adType is already video here, so although no onError is sent, onDestroy will
					// still call onAdClosed.
					Logger.logError(
							decodeString(stringTable[26] - 1, 458,
									stringTable[4]), e);
					finish();
					return;
				}

			} else if (intentAction.equals(decodeString(44, 58, stringTable[26]))
					&& (adTypeName.equals(decodeString(-stringTable[327], 517,
							stringTable[65]))
							|| adTypeName
									.equals(decodeString(-stringTable[128],
											520,
											stringTable[74]))
							|| adTypeName.equals(decodeString(-stringTable[128],
									268, stringTable[74])) || adTypeName
								.equals(decodeString(-stringTable[128],
										292, stringTable[74])))) {
				// Overlay branch, accepted for any of four type names. Display mode 1 uses a
				// full-screen theme, any other value a dialog theme. The dialog is not shown here
				// but only once message 5777 arrives, and the timeout covers the wait.
				adListener.onAdLoading();
				adType = AdConfig.AdType.overlay;
				if (OverlayDialog.getDisplayMode() == 1) {
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (overlayDialog == null) {
						overlayDialog = new OverlayDialog(this,
								android.R.style.Theme_NoTitleBar_Fullscreen,
								adListener, handler);
					}
				} else if (overlayDialog == null) {
					overlayDialog = new OverlayDialog(this,
							android.R.style.Theme_DeviceDefault_Dialog,
							adListener, handler);
				}
				handler.postDelayed(timeoutTask, 30 * 1000);
				return;
			}
		} catch (Exception e) {
			Logger.logWarning(decodeString(
					-stringTable[353], 387, stringTable[17]),
					e);
		}
		// Reached by an unknown action, a type name that does not match its action, an app wall
		// with no network, or any exception caught above.
		finish();
	}

	@Override
	protected void onStart() {
		// Each video ad listener gets onActivityStarted(1), and onDestroy sends the matching
		// onActivityDestroyed(1).
		super.onStart();
		// Notify all video ad listeners of the start
		StringBuilder logMessage = new StringBuilder();
		logMessage.append(decodeString(stringTable[19], 294, stringTable[4]))
				.append(AdView.getVideoAdListeners().size());
		Logger.noOp();
		for (IVast.VideoAdListener currentListener : AdView
				.getVideoAdListeners()) {
			if (currentListener != null) {
				currentListener.onActivityStarted(1);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		try {
			// When the user leaves the app, only overlay ads are closed: the dialog is dismissed
			// and the activity finishes. Other ad types stay open.
			if (adTypeName != null
					&& (adTypeName.equals(decodeString(-stringTable[327], 517,
							stringTable[65]))
							|| adTypeName
									.equals(decodeString(-stringTable[128],
											520,
											stringTable[74]))
							|| adTypeName.equals(decodeString(-stringTable[128],
									268, stringTable[74])) || adTypeName
								.equals(decodeString(-stringTable[128],
										292, stringTable[74])))) {
				if (overlayDialog != null) {
					overlayDialog.dismiss();
				}
				finish();
			}
		} catch (Exception e) {
			finish();
		}
		super.onUserLeaveHint();
	}
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onPause() {
		// Dismisses the progress dialog and detaches and empties the video layout each time the
		// activity pauses.
		super.onPause();
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				if (vpaidLayout != null) {
					((ViewGroup) vpaidLayout.getParent())
							.removeView(vpaidLayout);
					vpaidLayout.removeAllViews();
					Logger.logInfo(decodeString(stringTable[68], stringTable[46],
							stringTable[73]));
				}
			} catch (Exception e) {
				Logger.ignoreError(decodeString(stringTable[360], seed + 4,
						stringTable[73]), e);
			}
		} catch (Exception e) {

		}
	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back ends the activity only for the app wall,
		// which dismisses its dialogs first. Overlay, interstitial, video, any other name and a
		// null name all ignore the key.
		try {
			if (adTypeName != null
					&& (adTypeName.equals(decodeString(-stringTable[327], 517,
							stringTable[65]))
							|| adTypeName
									.equals(decodeString(-stringTable[128],
											520,
											stringTable[74]))
							|| adTypeName.equals(decodeString(-stringTable[128],
									268, stringTable[74])) || adTypeName
								.equals(decodeString(-stringTable[128],
										292, stringTable[74])))) {
				return;
			} else if (adTypeName != null
					&& adTypeName.equals(decodeString(-stringTable[520], 335,
							stringTable[17]))) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (appWallView != null) {
					appWallView.dismiss();
				}
				finish();
			} else if (adTypeName != null
					&& adTypeName.equals(decodeString(-stringTable[128], 436,
							stringTable[77]))) {
				// prevent back
				return;
			} else if (adTypeName != null) {
				if (adTypeName.equals(decodeString(-stringTable[128],
						seed + 2, stringTable[4]))) {
					return;
				}
				return;
			}
		} catch (Exception e) {
			Logger.logWarning(
					decodeString(stringTable[340], 131,
							stringTable[29]), e);
		}
	}

	@Override
	protected void onDestroy() {
		// onAdClosed is sent only when a display branch set adType. The permission branch never
		// does, so it closes without that callback.
		try {
			decodeString(stringTable[20] - 1, 336, stringTable[17]);
			Logger.noOp();
			active = false;
			for (IVast.VideoAdListener currentListener : AdView
					.getVideoAdListeners()) {
				if (currentListener != null) {
					currentListener.onActivityDestroyed(1);
				}
			}

			if (adType != null && adListener != null) {
				adListener.onAdClosed();
			}

			// When the smartwall flag is set, the smartwall data is deleted and the flag reset
			// instead of data for this activity's own type.
			Main main = Main.main;
			if (main != null && adType != null) {
				if (main.isSmartwallAd()) {
					main.deleteJson(AdConfig.AdType.smartwall);
					main.setSmartWallAd(false);
				} else {
					main.deleteJson(adType);
				}
			} else {
				decodeString(stringTable[87], 210, stringTable[17]);
				Logger.noOp();
			}
			AdLoader.clearCurrent(null);
			// Detached from its parent first, then stopped, cleared, paused and emptied, and the
			// field is nulled so no later call reaches it.
			if (mraidView != null) {
				ViewGroup parent = (ViewGroup) mraidView.getParent();
				if (parent != null) {
					parent.removeView(mraidView);
				}
				// The WebView is detached before it is stopped, cleared and paused, so nothing
				// keeps running after the activity is gone. Only this view is paused: pauseTimers
				// would stop the timers of every WebView in the app.
				mraidView.stopLoading();
				mraidView.clearCache(true);
				mraidView.clearHistory();
				mraidView.onPause();
				mraidView.removeAllViews();
				mraidView = null;
			}
			// An overlay has no mraidView, and its timeout is cancelled here too.
			handler.removeCallbacks(timeoutTask);

		} catch (Exception e) {
			Logger.ignoreError(decodeString(stringTable[360] - 1, 270,
							stringTable[29]), e);
		} catch (Throwable e) {
			Logger.ignoreError(decodeString(stringTable[360] - 1, stringTable[23],
							stringTable[34]), e);
		}
		super.onDestroy();
	}

	/**
	 * The intents that open this activity's permission, video and overlay branches, built from the
	 * same expressions that onCreate matches. The listener is found again by its request id.
	 */
	static Intent launcher(Context context, AdConfig.AdType type, Uri video, HandlerAdListener listener) {
		// NEW_TASK lets a non-activity context start this. A null type picks the permission
		// action, video picks the video action and data URI, and every other type opens the
		// overlay branch under the first overlay type name.
		Intent launch = new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (type == null) {
			launch.setAction(decodeString(-stringTable[353], 324, stringTable[26] + 1));
		} else if (type == AdConfig.AdType.video) {
			launch.setAction(decodeString(stringTable[26], 381, -stringTable[171])).setData(video);
		} else {
			launch.setAction(decodeString(44, 58, stringTable[26]));
			launch.putExtra(decodeString(stringTable[26] + 1, 449, seed & 176),
					decodeString(-stringTable[327], 517, stringTable[65]));
		}
		// The listener is cached before its id is put in the intent, so onCreate finds it under
		// that id.
		DeviceInfo2.putCacheEntry(listener.getRequestId(), listener);
		return launch.putExtra(decodeString(stringTable[26] - 1, 93, 43), listener.getRequestId());
	}

	static boolean isActive() {
		return active;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// For code 111, each permission that was not granted sends PERMISSION_DENIED with its
		// name. For example, granting one of two permissions and denying the other gives one
		// onError. Empty arrays, as from a cancelled request, send nothing. The activity finishes
		// in every case, whatever the code.
		switch (requestCode)
			{
		case 111:
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					new StringBuilder().append(
							decodeString(seed >>> 2, 355, stringTable[81]))
							.append(permissions[i]);
					Logger.noOp();
				} else {
					if (adListener != null) {
						adListener.onError(
								AdListener.ErrorType.PERMISSION_DENIED,
								permissions[i]);
					}
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);

			break;
		}
		finish();
	}

	// Builds a string from the running sums of the table entries
	private static String decodeString(int head, int adMediaType, int duration0) {
		byte[] table = stringTable;
		int value = duration0 + 65;
		int length = 53 - head;
		int index = adMediaType + 4;
		byte[] result = new byte[length];
		int position;
		if (table == null) {
			value = value + index - 1;
			position = 0;
		} else {
			position = 0;
		}
		while (true) {
			index++;
			int next = position + 1;
			result[position] = (byte) value;
			if (next == length) {
				return (new String(result, 0).intern());
			}
			value = value + table[index] - 1;
			position = next;
		}
	}

}
