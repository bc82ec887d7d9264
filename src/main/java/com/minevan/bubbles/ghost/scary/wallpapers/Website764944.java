/*
 * Hosts one WebView screen. onCreate configures the view and picks the first page. ChromeClient
 * answers database quota and geolocation prompts; for geolocation it parks the WebView callback in
 * pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult resolves it
 * under request code 1. LinkWebViewClient records lastUrl and currentUrl as pages load. It also
 * drives the refresh item's progress view through pageLoading, sends non-web schemes to other apps
 * by intent and offers a retry dialog when the current page fails. The refresh menu item and the
 * retry dialog both reload lastUrl.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website764944 extends AndromoActivity {

	/**
	 * One static checker is shared by every instance; isParentReachable asks it about this
	 * activity.
	 */
	private static AndromoActivity.ParentChecker checker = new AndromoActivity.ParentChecker();

	WebView webView;
	MenuItem refreshItem;
	private boolean resumed;
	
	// Theme support
	int windowColor = -1;
	private int requestCode = -1;
	
	// Behavior
	private boolean handleIntentsExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built mid-load still shows the progress view.
	 */
	private boolean pageLoading = false;
	/**
	 * As initialized this is false, so onCreate skips enabling geolocation and every prompt is
	 * denied at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Last URL whose load started, excluding about:blank; the refresh item and the retry button
	 * reload it.
	 */
	private String lastUrl;
	
	/**
	 * Holds the WebView's geolocation callback between the prompt and the permission result; it is
	 * paired with pendingLocationOrigin.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	
	/**
	 * Both location permissions are requested together with request code 1, the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. A
	 * missing method or a failed call is swallowed, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(final String name) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
		}
    }
	
	/**
	 * Swaps the refresh item for the progress layout; onPageFinished puts the plain item back.
	 */
	protected final void updateRefreshIcon() {
        if (refreshItem != null) {
        	MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website764944_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected boolean isParentReachable() {
        return checker.isReachable(this, "material");
	}

	@Override
    protected boolean isToolbarEnabled() {
        return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 marks "not yet known", so the theme lookup runs only once per instance.
		if (windowColor == -1) {
			windowColor = ThemeHelper.getWindowColor(this);
		}

		// Set title
		setToolbarTitle(R.string.Website764944_activity_title);

		// Sync cookies across activities
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, e.g.
		// "/data/data/<package>/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content and third-party cookies are only configured on Lollipop and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// The single zoomEnabled flag drives five settings together; the on-screen zoom buttons
		// stay hidden even when zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed to any app that can view the URL with its MIME type. If no activity
		// matches, the URL is passed to IntentHelper.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, 
                    String contentDisposition, String mimetype, 
                    long contentLength) {
            	
        		Intent intent = new Intent(Intent.ACTION_VIEW);    
        		intent.setDataAndType(Uri.parse(url), mimetype); 
        		
        		try {
        			Website764944.this.startActivity(intent);
        			
        		} catch (ActivityNotFoundException e) {
        			IntentHelper.openUrl(webView.getContext(), url);
        		}
            }
        });

		String page = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.minevan.bubbles.ghost.scary.wallpapers.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			String address = "file:///android_asset/Website764944" + page;
			webView.loadUrl(address);

		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);

			} else {
				webView.loadUrl(getString(R.string.Website764944_webview_content));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// The menu can be created after a load has already begun, so the progress view is applied
		// here too.
		if (pageLoading) {
			updateRefreshIcon();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and only falls through to the activity when
		// there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
            if (webView != null) {
            	// lastUrl never holds about:blank, so after a failure has replaced the page with a
            	// blank one, refresh retries the real URL rather than the blank page.
            	if (lastUrl != null) {
            		webView.loadUrl(lastUrl);
            	} else {
            		webView.reload();
            	}
            }
            return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");

		// Stop syncing cookies between activities
		CookieSyncManager.getInstance().stopSync();

		this.resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a pending callback is handled here. Access is granted only if there is
		// at least one result and every result is granted. For example, fine granted with coarse
		// denied gives false, and an empty array (a cancelled request) gives false. The pending
		// pair is cleared after answering.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean allowed = false;
			if (grantResults.length > 0) {
				allowed = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, allowed, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		// Start syncing cookies between activities
		CookieSyncManager.getInstance().startSync();

		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Only the web view state is saved here
		if (webView != null) {
			// Only the WebView's own state goes into the bundle; onCreate restores it when no
			// navigation page is given.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
        setContentView(R.layout.webview_main);
	}
	
	final class ChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimated, e.g. an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The WebView is allowed at once only when both permissions are already held. If
			// either is missing, the callback is parked and the runtime request is made, preceded
			// by an explanation dialog when the system says a rationale should be shown. The last
			// argument false means the decision is not retained by the WebView.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website764944.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(Website764944.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website764944.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Website764944.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String msg = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website764944.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Declining or cancelling the explanation denies the site
									// without ever asking the system.
									pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website764944.this);
						builder.setMessage(msg);
						builder.setPositiveButton(android.R.string.ok, listener);
						builder.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
						
					} else {
						ActivityCompat.requestPermissions(Website764944.this, locationPermissions, 1);
					}
					
				} else {
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
			
		}
	}
	
	final class LinkWebViewClient extends WebViewClient {
		
		/**
		 * Last URL this client routed or let through; the about:blank branch of handleUrlScheme
		 * uses it to repeat the previous navigation.
		 */
		String currentUrl = "";
		
		private void showRetryDialog(final WebView view, String failingUrl) {
			// Errors only matter for the page in lastUrl; failures of other URLs are ignored. The
			// failed page is replaced with about:blank before the dialog checks, so the blank page
			// is loaded even when no dialog can be shown.
			if (lastUrl != null && lastUrl.equals(failingUrl)) {
				// Replace the failed page with a blank one
				view.loadUrl("about:blank");
			} else {
				// Errors for other URLs are ignored
				return;
			}
			
			// Only show the dialog while the activity is resumed
			if (!resumed) {
				return;
			}
			
			// No dialog while the activity is finishing
			if (isFinishing()) {
				return;
			}
			
			// Show retry dialog
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website764944.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry reloads lastUrl, the page that failed, not the blank page now on
					// screen.
					if (lastUrl != null) {
						view.loadUrl(lastUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the loading state: the progress view is removed and cookies are flushed.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, (View) null);
			}
			CookieSyncManager.getInstance().sync();

			// Clear history for about:blank
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so refresh and retry keep pointing at the real page.
			if (!url.equals("about:blank")) {
				lastUrl = url;
			}
			pageLoading = true;
			updateRefreshIcon();
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Both error callbacks route the failing URL through showRetryDialog.
			showRetryDialog(view, request.getUrl().toString());
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After the renderer dies the view is destroyed and dropped. The null checks in
			// onKeyDown, onOptionsItemSelected, invokeWebViewMethod and onSaveInstanceState depend
			// on this field being null.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			
			// return true so the system knows the crash was handled
			return true;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Both overloads share handleUrlScheme: true means the app handled the URL, false lets
			// the WebView load it.
			return handleUrlScheme(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so the WebView does not try to load it.
			if (url == null || url.equals("")) {
				currentUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlScheme(view, uri);
		}
		
		/**
		 * Records the URI, then starts the intent IntentHelper builds for the scheme. Any failure
		 * shows a toast and returns false.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			currentUrl = uri.toString();
			
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
				
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * A resId of 0 suppresses the failure toast.
		 */
		private boolean startIntentOrToast(String action, Uri data, int resId) {
			currentUrl = data.toString();
			
			try {
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
				
			} catch (Exception e) {
				if (resId != 0) {
					Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
		/**
		 * Checks run in a fixed order. URIs UrlUtils flags as external come first, then tel, sms
		 * and smsto (only while handleIntentsExternally is false), mailto, geo, market and
		 * vnd.youtube. After those come the handleIntentsExternally branch, the bare webkit asset
		 * URL and about:blank. Anything else loads in the WebView. The scheme branches return true
		 * whatever their helper returned.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			if (UrlUtils.shouldOpenExternally(uri)) {
				if (!IntentHelper.launchUri(Website764944.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				currentUrl = uri.toString();
				return true;
				
			} else if ("tel".equals(scheme)) { // Telephone links
				// Phone links open the dialer with the number rather than calling directly.
				startIntentOrToast(
						Intent.ACTION_DIAL,
						UrlIntents.rewrite(UrlUtils.getPhoneUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
				
			} else if (!handleIntentsExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(UrlIntents.rewrite(uri, 5432), scheme);
				return true;

			} else if ("mailto".equals(scheme)) { // Email links
				startIntentOrToast(
						Intent.ACTION_VIEW,
						UrlIntents.rewrite(uri, 5418),
						R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(scheme)) { // Maps links
				startIntentOrToast(
						Intent.ACTION_VIEW,
						UrlIntents.rewrite(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(scheme)) { // Market links
				startIntentOrToast(
						Intent.ACTION_VIEW,
						UrlIntents.rewrite(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(scheme)) { // YouTube links
				startIntentOrToast(
						Intent.ACTION_VIEW,
						UrlIntents.rewrite(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;

			} else if (handleIntentsExternally) {
				// In external mode, web URIs still load in the WebView. Any other URI is replaced
				// by its fallback URI and opened through IntentHelper, with a toast if no activity
				// handles it.
				String fallback = null;
				Uri fallbackUri = null;
				
				try {
					if (UrlUtils.isWebUri(uri)) {
						// Let the web view load this itself
						currentUrl = url;
						return false;
						
					} else {
						fallbackUri = UrlIntents.getFallbackUri(uri);
						fallback = fallbackUri.toString();
						try {
							IntentHelper.openUrl(view.getContext(), fallback);
							
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						
						currentUrl = fallback;
						return true;
					}

				} catch (Exception e2) {
					// Report the failure
					if (UrlUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatDisplayUrl(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						
					} else if (fallbackUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
						currentUrl = fallback;
						return true;
						
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
					
					currentUrl = url;
					return true;
				}
				
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
				
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// A blank-page request repeats whatever came before it. If currentUrl has one of
				// the listed schemes, e.g. "mailto:...", that link is routed again through this
				// method; otherwise currentUrl itself is reloaded.
				boolean handledScheme = false;

				// Check whether the previous URL used one of the handled schemes
				Uri lastUri = Uri.parse(currentUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("andromo".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme)) {
						handledScheme = true;
					}
				}
				
				if (handledScheme) {
					// Handle the previous link again
					handleUrlScheme(view, lastUri);
					
				} else {
					// Reload the previous page
					view.loadUrl(currentUrl);
				}
				return true;
				
			} else {
				// Plain URLs are recorded and left for the WebView to load.
				currentUrl = url;
				return false;
			}
		}
		
	}
}
