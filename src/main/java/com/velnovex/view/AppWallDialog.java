/*
 * Turns a JSON ad response into a full-screen web page shown in a dialog, and reports the outcome
 * to a HandlerAdListener. handleResponse stores the page URL and the impression and click tracking
 * URLs in static fields, caches the callback under its request id and starts AdActivity. The
 * dialog is built with that activity and loads the stored URL in a WebView; appWallUrl must
 * already be set when the constructor runs. When the first page finishes, it shows itself, sends
 * impression tracking and calls onAdLoaded; a link tap sends click tracking instead. Page errors,
 * link taps, cancel, dismiss and the page's closewin call all end by finishing the host activity.
 */
package com.velnovex.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener,DialogInterface.OnDismissListener{

	/**
	 * Encoded bytes read only through decode. Several calls also use single entries of this table
	 * as arguments, so changing any byte can change both the decoded text and the arguments of
	 * other calls.
	 */
	private static final byte[] stringData = {99, 100, 17, -2, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2,
			4, -6, -68, 66, 4, 1, 6, 6, -6, -70, 74, 6, -7, 10, -78, 74, -5, 13, 0, -63, -2, 11, 2, -14, 10, -8, 14, 46,
			1, -2, 4, -81, 74, 6, -77, 34, 48, 1, -24, 11, 12, 1, -75, 75, 10, -3, 0, -51, -25, 16, 1, 8, -21, 12, 1,
			-10, 4, 35, -17, 1, 3, 15, 1, 10, -2, -5, 9, -11, 4, 4, -3, 3, 13, 0, 46, 1, -2, 4, -81, 74, 6, -77, 34, 48,
			1, -24, 11, 12, 1, -75, 83, -12, 15, -2, 0, 0, 6, -13, -42, -25, 38, 7, -14, 14, -3, -8, 16, -83, 68, 13, 0,
			1, -8, -1, 18, -10, 7, 0, -77, 79, 2, 6, -83, 71, 10, 7, -6, -9, -53, 10, -2, -5, 9, -74, 67, 4, -3, 3, 13,
			0, -77, 86, -2, -5, -75, 79, 8, -8, 1, 42, -2, -5, 9, -74, 67, 4, -3, 3, 13, 0, -77, 86, -2, -5, -75, 79, 8,
			-8, 1, 48, 1, -24, 11, 12, 1, -75, 86, -2, -5, -75, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8, -8,
			1, -61, 35, 18, -10, -5, 7, 12, 6, -88, 83, -12, 2, -69, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8,
			-8, 1, -61, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1,
			-67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 23, 5, 4, -16, 4, 4, -3, 3, 13, 0, 48, 1,
			8, -21, 12, 1, 2, -18, 20, 2, -1, 48, 1, 8, -21, 12, 1, -75, 81, -14, 18, -16, 13, 7, -82, 79, 8, -8, 1, 5,
			4, 6, -2, -5, 37, 4, -13, 4, -3, 3, 13, 0, -77, 86, -2, -5, -75, 79, 8, -8, 1, 38, 9, -20, 12, -2, -4, -67,
			66, 4, -67, 83, -12, -1, 3, 5, 14, -16, 0, -53, 30, -5, -49, -25, 10, -2, -5, 9, -11, 23, -2, -5, 4, 17, 6,
			-8, -10, 36, -67, 74, 6, -77, 85, -14, 15, 2, -83, 78, 3, -10, 2, -54, -13, 52, 19, 10, -9, 6, 6, -6, -70,
			74, -1, 8, 2, 4, -12, 0, -41, 37, 4, -79, 86, -2, -5, -75, 79, 8, -8, 1, -7, 15, 1, -17, 7, -1, -2, -5, 48,
			1, 8, -21, 12, 1, -75, 70, 14, 1, -2, 4, 2, 5, -4, 7, 0, 16, 1, 8, -21, 12, 1, -12, 11, 5, 4};
	/**
	 * Combined with bit-or masks to form decode offsets. It is static and not final, so changing
	 * it changes every string built from it.
	 */
	private static int stringSeed = 192;
	
	AdChoice adChoice;
	private HandlerAdListener callback;
	/**
	 * May be null. It is dismissed when the page finishes or fails, so the spinner never stays
	 * over the shown dialog.
	 */
	private final ProgressDialog progressDialog;
	/**
	 * These static fields are written by the latest handleResponse call and read by whichever
	 * dialog is built next. Each tracking field is set to null after it is sent, so it fires at
	 * most once per response.
	 */
	private static String appWallUrl;
	private static String[] impressionUrls;
	private static String impressionUrl; 
	private static String[] clickUrls;
	private static String clickUrl;
	private final AdActivity activity;
	
	 Object jsBridge = new Object() {

		  @JavascriptInterface
		  @SuppressWarnings("unused")
		  public final void closewin() {
			    // Exceptions from dismiss are swallowed so that activity.finish always runs and
			    // the host activity is not left open.
			    try{
				    dismiss();
			    	   
			    } catch(Exception ex) {
			    }
			    
			    activity.finish();
		  }

		  @JavascriptInterface
		  @SuppressWarnings("unused")
		  public final void triggerEvent(String eventType) {

		  }
	 };


		/**
		 * Only logs icon clicks; the success flag passed to onResult is ignored.
		 */
		private AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener() {
		@Override
		public final void onIconClicked() {
			Logger.logInfo("Appwall Info icon clicked");

		}

		@Override
		public final void onResult(boolean success) {
			
		}
	};
	
	protected AppWallDialog(final AdActivity activity,final ProgressDialog progressDialog,HandlerAdListener callback) throws NullPointerException {
		super(activity);
		this.activity = activity;
		this.progressDialog=progressDialog;
		this.callback=callback;
		if(activity == null) {
		throw new NullPointerException(decode(stringData[397], 27, stringSeed | 0x14));
		}
		if (appWallUrl == null && appWallUrl.isEmpty()) 
		{
			byte key = stringData[397];
			throw new NullPointerException(decode(key, key >>> 1, 185));
			 
		}
		// A window feature must be requested before setContentView at the end of the constructor,
		// or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back cancels the dialog, which leads to onCancel and finishes the activity. Touches
		// outside the dialog are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);
		setOnDismissListener(this);
		float density = activity.getResources().getDisplayMetrics().density;
		// The 7 dp margin is converted to pixels; at density 2.0 it becomes 14 px on each side.
		int margin = (int) (7 * density);
		final RelativeLayout root = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin,margin,margin);
		params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		root.setLayoutParams(params);
		WebView webView = new WebView(activity);
		
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);   
		// jsBridge is exposed under a decoded name. Page script calling closewin() closes the
		// dialog and the host activity. Below API 17 a page's script could reach any method of
		// the bridge by reflection, so it is exposed from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		webView.addJavascriptInterface(jsBridge, decode(stringData[397], stringData[251], 289));
		}
		// The page gets no file or content-provider access. The two file-URL settings exist only
		// from API 16, hence the version guard.
		webView.getSettings().setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		webView.getSettings().setAllowContentAccess(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.setWebChromeClient(new WebChromeClient());  
		webView.setWebViewClient(new WebViewClient(){

			// Encoded bytes read only by decodeErrorText.
			private final byte[] errorTextData = {109, 103, -25, -123, 30, 1, -28, 4, -10, -12, -75, 58, -4, -75, 75, -20,
					-9, -5, -3, 6, -24, -8, -61};
			private int errorTextSeed = 82;
		
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
					// onPageFinished can fire more than once, for example after redirects. The
					// isShowing check means show, tracking and onAdLoaded run only while the
					// dialog is not yet visible.
					try{
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!isShowing()) {
							show();
							// An empty string, the default set in handleResponse, counts as
							// nothing to send. The decode result in the else branch is discarded.
							if (impressionUrl != null && !impressionUrl.isEmpty()) {
								sendTracking(false, impressionUrl);
								impressionUrl = null;
								
							}else{
									decode(44, stringData[34], 408);
									Logger.noOp();
							}
							if (impressionUrls != null && impressionUrls.length > 0) {
								sendTracking(true, impressionUrls);
								impressionUrls = null;
								
							}else {
								decode(44, stringData[70], 323);
								Logger.noOp();
							}

							// The AdChoice view is added on the UI thread after show. Because it
							// is added after the WebView, it sits in the top-left corner over the
							// page.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if(AdChoiceIcon.getInstance(activity,adChoiceListener).isLoaded()) {
											adChoice = new AdChoice(activity,adChoiceListener);
											RelativeLayout.LayoutParams adchoiceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
											adchoiceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
											adchoiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
											adChoice.setLayoutParams(adchoiceParams);
											root.addView(adChoice);
									}
								   } catch (Exception e) {
									   Logger.logError(decode(stringData[57], stringData[381], stringData[134]));
									  
								}
							
								}
							});
							
							callback.onAdLoaded();
						}

					 } catch (Exception ex) {
						
						// Any failure while showing closes both the dialog and the activity, and
						// onAdLoaded is not called.
						try {
							dismiss();
						} catch(Exception ex1) {
						}
						
							activity.finish();
					}

			}
		
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						new StringBuilder("SmartWall Url: ").append(url);
						Logger.noOp();
						IntentLauncher.openInApp(activity.getApplicationContext(),url);
						if (clickUrl != null && !clickUrl.isEmpty()) {
							sendTracking(false, clickUrl);
							clickUrl = null;
							
						}else {
								decode(stringData[135], stringData[12], 145);
								Logger.noOp();
						}
						if (clickUrls != null && clickUrls.length > 0) {
							sendTracking(true, clickUrls);
							clickUrls = null;
							
						} else {
							decode(50, stringData[12], 165);
							Logger.noOp();
						}
						
						try {
							dismiss();
						} catch(Exception ex1) {
						}
						
							activity.finish();
						
						return true;
					} catch(Exception ex) {
						Logger.logWarning("error: " + url, ex);
						return false;
					}
					
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					try{
						if(progressDialog!=null)
								progressDialog.dismiss();
						// The dialog is closed before the error is reported. activity.finish sits
						// outside the try block so it runs even if reporting throws.
						dismiss();
						Logger.logSevere("Error occurred while loading AppWall: code " + errorCode + ", desc: " + description);
						// errorTextData[5] is 1, so code is 0. decodeErrorText(0, 0, 0) therefore
						// builds 20 bytes, reading deltas from index 4 onward.
						int code = errorTextData[5] - 1;
						callback.onError(AdListener.ErrorType.INTERNAL,decodeErrorText(code, code, code).intern());
					}catch(Throwable t){
						Logger.logSevere("Error occurred while loading AppWall: code " + errorCode + ", desc: " + description);
					}
					activity.finish();
				}

				/**
				 * Decodes an obfuscated string from errorTextData.
				 */
				private String decodeErrorText(int start, int seed, int size) {
					byte[] data = errorTextData;
					int index = 3 - start * 3;
					int length = 20 - size * 4;
					int value = seed * 2 + 73;
					byte[] out = new byte[length];
					int last = length - 1;
					int pos;
					if (data == null) {
						value = value + index + 7;
						pos = 0;
					} else {
						pos = 0;
					}
					while (true) {
						index++;
						out[pos] = (byte) value;
						int next = pos + 1;
						if (pos == last) {
							// The hibyte-0 String constructor maps each byte to a char with a zero
							// high byte.
							return new String(out, 0);
						}
						value = value + data[index] + 7;
						pos = next;
					}
				}
			});
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				root.addView(webView);
				setContentView(root);
				// Loading starts only after the clients are set, so onPageFinished and the error
				// callbacks are always the ones defined above.
				webView.loadUrl(appWallUrl);
		
	}

	
	
	/**
	 * Cancel is routed into dismissal, and the activity is finished so it does not stay open
	 * without its dialog.
	 */
	@Override
	public final void onCancel(DialogInterface dialog){
	
		try{
			dismiss();
		}catch(Exception ex){
				
		}
		activity.finish();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		
		try{
			// dismiss is called again on a dialog already being dismissed; any exception is
			// ignored so finish still runs.
			dismiss();
		}catch(Exception ex){
				
		}
		activity.finish();
		
	}
	
	/**
	 * A missing status code reads as 0 and a missing message as empty. Only code 200 with the
	 * expected decoded message proceeds; anything else goes to dispatchError. A missing URL key
	 * throws JSONException, which is reported as an INTERNAL error. Other exceptions are only
	 * logged, and the callback is not told.
	 */
	protected static void handleResponse(final Context context , final JSONObject response ,final HandlerAdListener callback) {
		try {
			int statusCode =  response.isNull(decode(stringData[20], stringData[7], stringData[7] | 0x123)) ? 0 : response.getInt(decode(stringData[20], stringData[7], stringData[7] | 0x123));
			String statusMsg = response.isNull(decode(stringData[72], stringData[251], 419)) ? "" : response.getString(decode(stringData[72], stringData[251], 419));
			if(statusCode == 200 && statusMsg.equals(decode(stringData[56], stringData[251], stringData[31] - 1))) {
				appWallUrl = response.getString(decode(stringData[16], stringData[5], stringData[5] | 0x1a8));
				impressionUrls = DeviceInfo2.getStringArray(decode(stringData[61], stringData[72], stringData[72] | 0x110), response);
				clickUrls = DeviceInfo2.getStringArray(decode(stringData[135], stringData[34], stringData[140]), response);
				// The single URLs fall back to an empty string, which the dialog treats as nothing
				// to track.
				impressionUrl = response.isNull(decode(stringData[61], stringData[7], stringData[7] | 0x13a)) ? "" : response.getString(decode(stringData[61], stringData[7], stringData[7] | 0x13a));
				clickUrl = response.isNull(decode(stringData[135], stringData[122], 363)) ? "" : response.getString(decode(stringData[135], stringData[122], 363));
				// The next ad call time is recorded only when a page URL exists. No activity is
				// started otherwise, and the callback gets no result in that case.
				if(appWallUrl != null && !appWallUrl.isEmpty()) {
                        AdCacheBase.setNextAdCallTime(context);
						Intent intent = new Intent(context,AdActivity.class);
						// NEW_TASK is required because the context may not be an Activity.
						// CLEAR_TOP reuses an existing AdActivity in the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.setAction(decode(stringData[302], stringData[122], stringData[24] - 1));
						intent.putExtra(decode(stringData[302], stringData[7], 371),decode(stringData[397], stringData[16], stringData[16] | 0x117));
						// The callback is cached under its request id, and the same id goes into
						// the intent extra. This links the launched activity to the cached
						// callback.
						DeviceInfo2.putCacheEntry(callback.getRequestId(), callback);
				        intent.putExtra(decode(stringData[87], stringData[27], stringData[381]),callback.getRequestId());
				        try {
							// A missing activity is only logged, and the callback is not notified.
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Logger.logSevere(AdActivity.class.getSimpleName() + decode(stringData[386], stringData[121], stringSeed | 0x30));
						}
				}
				 // The optional boolean is saved only when the key is present and not null.
				 if(!response.isNull(decode(stringData[27], stringData[7], stringData[7] | 0x1b3))) {
					 DeviceInfo2.saveFlag(context, response.getBoolean(decode(stringData[27], stringData[7], stringData[7] | 0x1b3)));
				 }
				
			}else {
				callback.dispatchError(statusCode,statusMsg);
			}
		} catch (JSONException e) {
			Logger.logError(decode(stringData[57], stringData[276], stringData[170] + 1), e);
			callback.onError(AdListener.ErrorType.INTERNAL,decode(44, stringData[135], 340));
		}catch (Exception e) {
			Logger.logError(decode(stringData[57], -stringData[69], 90), e);
			}
	}
	/**
	 * Sends tracking requests for the given URLs.
	 * 
	 * @param data
	 *            the tracking URLs
	 * @param isServerSide
	 *            true to send all URLs on one thread, false to send only the first URL with a result callback.
	 */
	private synchronized void sendTracking(boolean isServerSide,final String... data){
		try {
			if(AdConfig.isTestMode()){
				Logger.logInfo(decode(stringData[397], stringData[364] + 1, 376));
				return;
			}
			if(data == null || data.length == 0) {
				Logger.logInfo(decode(stringData[397], stringData[2], 300));
				return;
			}
			new StringBuilder().append(decode(32, stringData[81], stringData[81] | 0x164)).append(data.toString());
			Logger.noOp();
			// The server-side path passes every URL to one HttpFetchTask on one named thread.
			if(isServerSide){				
				
				if(HttpPostTask.isNetworkAvailable(activity)){
					Runnable longRunningTask = new HttpFetchTask(DeviceInfo2.getSessionKey(),data);
					new Thread(longRunningTask,decode(stringData[302], stringData[87], 444)).start();
				}else {
					Logger.logSevere(decode(44, 28, 116));
				}
			}else {
				
				// The single-URL path sends only data[0]. The result is logged through onResult;
				// onFinish builds and starts the request thread and is called directly once the
				// network check passes.
				LocationCallback<String> callback = new LocationCallback<String>() {

					@Override
					public void onResult(boolean error, String result) {
						Logger.logInfo("Appwall Result: " + result);
					}
					
					@Override
					public void onFinish() {
						Runnable longRunningTask = new HttpFetchTask(DeviceInfo2.getSessionKey(),data[0],this);
					    
				        new Thread(longRunningTask,"appwall_imp").start();
					}
				};
				
				if(HttpPostTask.isNetworkAvailable(activity)){	
					callback.onFinish();
				}else{
					Logger.logSevere(decode(44, 28, 116));
				}
			}
		}catch(Exception ex) {
			Logger.logWarning(decode(stringData[397], stringData[42], stringData[42] | 0x1a0), ex);
		}
	}
	
	/**
	 * Decodes an obfuscated string from stringData.
	 */
	private static String decode(int start, int size, int offset) {
		int length = size + 2;
		int index = offset + 4;
		byte[] data = stringData;
		int value = 117 - start;
		byte[] out = new byte[length];
		int pos;
		if (data == null) {
			value = index + value - 1;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			index++;
			out[pos] = (byte) value;
			if (++pos == length) {
				return new String(out, 0).intern();
			}
			value = value + data[index] - 1;
		}
	}

}
