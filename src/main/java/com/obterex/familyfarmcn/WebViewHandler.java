/*
 * Overlays a web page on the FamilyFarm activity. instantiate adds a full-screen LinearLayout
 * once. On the UI thread, displayWebView then adds a WebView placed by margins and size, plus a
 * large spinner. It loads the URL with caching off and JavaScript on, and hides the spinner when
 * the page finishes. removeWebView empties the layout and destroys the WebView.
 */
package com.obterex.familyfarmcn;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebViewHandler {

	/**
	 * Spinner shown while a page loads; each displayWebView call creates a new one.
	 */
	protected ProgressBar progressbar;

	/**
	 * Full-screen container; it must exist, through instantiate, before displayWebView runs.
	 */
	private LinearLayout m_webLayout = null;

	/**
	 * The most recently created WebView; it stays null until displayWebView runs.
	 */
	private WebView m_webView = null;

	public void instantiate() {
		initializeWebView();
	}

	public void initializeWebView() {
		m_webLayout = new LinearLayout(FamilyFarm.sharedInstance());

		FamilyFarm.sharedInstance().addContentView(
				m_webLayout,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void displayWebView(final String url, final int x, final int y,
			final int width, final int height) {
		Log.d("", "devon:: in open webview");
		FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				m_webView = new WebView(FamilyFarm.sharedInstance());
				m_webLayout.addView(m_webView);

				// addView without params gives the child LinearLayout.LayoutParams by default, so
				// this cast holds.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_webView
						.getLayoutParams();

				// x and y become margins inside the full-screen layout, and width and height set
				// the view's size in pixels.
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				layoutParams.width = width;
				layoutParams.height = height;
				m_webView.setLayoutParams(layoutParams);

				System.out.println("devon:: value of x:"
						+ layoutParams.leftMargin);
				System.out.println("devon:: value of y:"
						+ layoutParams.topMargin);
				System.out.println("devon:: value of width:"
						+ layoutParams.width);
				System.out.println("devon:: value of height:"
						+ layoutParams.height);

				m_webView.setBackgroundColor(Color.WHITE);
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);
				m_webView.getSettings().setJavaScriptEnabled(true);

				Log.d("", "devon:: in open webview 1");

				progressbar = new ProgressBar(FamilyFarm.sharedInstance()
						.getBaseContext(), null,
						android.R.attr.progressBarStyleLarge);

				LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				progressLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				// This overwrites the previous line, so the spinner's gravity ends as
				// CENTER_VERTICAL only.
				progressLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				// The layout's default horizontal orientation puts the spinner right of the
				// WebView. A negative margin equal to height pulls it back, e.g. height 400 gives
				// -400 pixels.
				progressLayoutParams.leftMargin = -height;
				progressbar.setLayoutParams(progressLayoutParams);
				progressbar.setVisibility(View.VISIBLE);

				m_webLayout.addView(progressbar);

				updateURL(url);

				m_webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						Log.d("", "devon:: in open webview 2");

						// Returning false lets the WebView load followed links itself instead of
						// handing them to another app.
						return false;
					}

					@Override
					public void onPageFinished(WebView view, final String url) {
						Log.d("", "devon:: in webview dissmiss");
						super.onPageFinished(view, url);

						// Runs each time a page finishes, so the spinner goes away after the first
						// load.
						progressbar.clearAnimation();
						progressbar.setVisibility(View.GONE);
					}

				});
			}
		});
	}

	/**
	 * Needs m_webView to exist. WebView calls must be made on the UI thread, as displayWebView's
	 * runnable does.
	 */
	public void updateURL(String url) {
		Log.d("", "devon:: in open webview 3");
		m_webView.loadUrl(url);
	}

	public void removeWebView() {
		// Does nothing before displayWebView has run. Otherwise it removes every child of the
		// layout, including the spinner, and destroys the WebView.
		if (m_webView != null) {
			FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_webLayout.removeAllViews();
					m_webView.destroy();

				}

			});
		}
	}
}
