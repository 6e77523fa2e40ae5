/*
 * Shows either an HTML string or a URL, both taken from intent extras, in an in-app WebView with
 * close, back, forward, reload and stop controls. A non-empty content extra wins over the url
 * extra. A custom WebViewClient keeps navigation inside the view, except for two cases: a
 * popup-close URL swaps the page back to the original content, and store links go to an external
 * activity. Once a load starts, the toolbar is in its loading state (progress bar and stop shown).
 * Each onPageFinished returns it to idle and recomputes whether back and forward are enabled and
 * dimmed.
 */
package fr.sylatro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.sylatro.R;

/**
 * Classe PIBrowserActivity permettant gérer toutes les actions liées à la
 * WebView
 *
 */
@SuppressWarnings("deprecation")
public class PIBrowserActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "url" extra; stays null when the intent has no extras.
	 */
	private String url;
	/**
	 * Read from the "is_splashscreen" extra; false when the intent has no extras.
	 */
	private boolean isSplashscreen;
	/**
	 * HTML from the "content" extra; when non-empty it is loaded instead of url, and the
	 * popup-close redirect reloads it.
	 */
	private String content;

	private TextView btnBack;
	private ImageButton btnPrevious, btnNext;
	private ImageButton btnReload, btnStop;
	private WebView browserWebView;
	private ProgressBar reloadProgressBar;

	/****************************************************************************/
	/**************************** LIFECYCLES ************************************/
	/****************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_browser);

		// Récupération des intents
		Bundle bundleIntent = this.getIntent().getExtras();
		// With no extras, all three fields keep their defaults (null, false, null), so the load
		// below falls to loadUrl(null).
		if (bundleIntent != null) {
			this.url = bundleIntent.getString("url");
			this.isSplashscreen = bundleIntent.getBoolean("is_splashscreen");
			this.content = bundleIntent.getString("content");
		}

		// Récupération des vues
		this.btnBack = this.findViewById(R.id.btnBack);
		this.browserWebView = this.findViewById(R.id.browserWebView);
		this.btnPrevious = this.findViewById(R.id.btnPrevious);
		this.btnNext = this.findViewById(R.id.btnNext);
		this.btnReload = this.findViewById(R.id.btnReload);
		this.btnStop = this.findViewById(R.id.btnStop);
		this.reloadProgressBar = this
				.findViewById(R.id.reloadProgressBar);

		// Initialisation
		this.reloadProgressBar.setVisibility(View.INVISIBLE);
		this.btnReload.setVisibility(View.VISIBLE);
		this.btnStop.setVisibility(View.INVISIBLE);

		this.browserWebView.getSettings().setSupportZoom(true);
		this.browserWebView.getSettings().setBuiltInZoomControls(true);
		this.browserWebView.getSettings().setJavaScriptEnabled(true);

		// A 50 percent starting scale combined with a wide viewport shows more of the page at
		// once, and the zoom settings above let the user enlarge it.
		this.browserWebView.setInitialScale(50);
		this.browserWebView.getSettings().setUseWideViewPort(true);

		// Load url ou content de la webview
		if (this.content != null && this.content.length() > 0) {
			this.browserWebView.loadData(this.content, "text/html", null);
		} else {
			this.browserWebView.loadUrl(this.url);
		}

		// Tout faire dans le navigateur de l'application
		this.browserWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				/* Fermeture de la popup facebook */
				if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
					PIBrowserActivity.this.browserWebView.loadData(
							PIBrowserActivity.this.content, "text/html", null);
					return true;
				}
				/* Redirection du market */
				if (url.contains("market://")) {
					final Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					PIBrowserActivity.this.startActivity(intent);
					return true;
				}
				// False lets the WebView load every other link itself, so browsing stays inside
				// this screen.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This page progress bar is separate from reloadProgressBar, and it is hidden
				// after every finished page.
				final ProgressBar webProgressBar = PIBrowserActivity.this
						.findViewById(R.id.webProgressBar);
				webProgressBar.setVisibility(View.INVISIBLE);

				// Enabled state is recomputed after each page because history changes only as
				// pages finish loading.
				PIBrowserActivity.this.btnPrevious
						.setEnabled(PIBrowserActivity.this.browserWebView
								.canGoBack());
				PIBrowserActivity.this.btnNext
						.setEnabled(PIBrowserActivity.this.browserWebView
								.canGoForward());

				if (PIBrowserActivity.this.browserWebView.canGoBack()) {
					// Fades the button from half to full opacity when it becomes usable, or from
					// full to half when it is not. setFillAfter keeps the final alpha after the
					// animation ends; without it the button would snap back to full opacity.
					final AlphaAnimation animation = new AlphaAnimation(0.5f,
							1.0f);
					animation.setFillAfter(true);
					PIBrowserActivity.this.btnPrevious
							.startAnimation(animation);
				} else {
					final AlphaAnimation animation = new AlphaAnimation(1f,
							0.5f);
					animation.setFillAfter(true);
					PIBrowserActivity.this.btnPrevious
							.startAnimation(animation);
				}

				if (PIBrowserActivity.this.browserWebView.canGoForward()) {
					final AlphaAnimation animation = new AlphaAnimation(0.5f,
							1.0f);
					animation.setFillAfter(true);
					PIBrowserActivity.this.btnNext.startAnimation(animation);
				} else {
					final AlphaAnimation animation = new AlphaAnimation(1f,
							0.5f);
					animation.setFillAfter(true);
					PIBrowserActivity.this.btnNext.startAnimation(animation);
				}

				// Returns the toolbar to idle: reload visible, stop and progress hidden.
				PIBrowserActivity.this.reloadProgressBar
						.setVisibility(View.INVISIBLE);
				PIBrowserActivity.this.btnReload.setVisibility(View.VISIBLE);
				PIBrowserActivity.this.btnStop.setVisibility(View.INVISIBLE);
			}
		});

		// Listeners
		this.btnBack.setOnClickListener(this);
		this.btnPrevious.setOnClickListener(this);
		// Both history buttons start disabled; the first onPageFinished enables whichever the
		// history allows.
		this.btnPrevious.setEnabled(false);
		this.btnNext.setEnabled(false);
		this.btnNext.setOnClickListener(this);
		this.btnReload.setOnClickListener(this);
		this.btnStop.setOnClickListener(this);

		// Sets the initial dimming from the history the WebView reports right after the load was
		// started.
		if (this.browserWebView.canGoBack()) {
			final AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setFillAfter(true);
			this.btnPrevious.startAnimation(animation);
		} else {
			final AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
			animation.setFillAfter(true);
			this.btnPrevious.startAnimation(animation);
		}

		if (this.browserWebView.canGoForward()) {
			final AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setFillAfter(true);
			this.btnNext.startAnimation(animation);
		} else {
			final AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
			animation.setFillAfter(true);
			this.btnNext.startAnimation(animation);
		}

		// Puts the toolbar in its loading state because a load was already started above;
		// onPageFinished switches it back.
		this.reloadProgressBar.setVisibility(View.VISIBLE);
		this.btnReload.setVisibility(View.INVISIBLE);
		this.btnStop.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*****************************************************************************/
	/********************************* EVENTS ************************************/
	/*****************************************************************************/

	@Override
	public void onClick(final View v) {
		// Click back
		if (v.equals(this.btnBack)) {
			this.finish();
		}
		// Each button is tested separately; the history buttons also check canGoBack/canGoForward,
		// so a click with no history does nothing.
		if (v.equals(this.btnPrevious)
				&& this.browserWebView.canGoBack()) {
			this.browserWebView.goBack();
		}
		if (v.equals(this.btnNext)
				&& this.browserWebView.canGoForward()) {
			this.browserWebView.goForward();
		}
		if (v.equals(this.btnReload)) {
			// Shows the loading state before reload(), and the next onPageFinished restores the
			// idle toolbar.
			this.reloadProgressBar.setVisibility(View.VISIBLE);
			this.btnReload.setVisibility(View.INVISIBLE);
			this.btnStop.setVisibility(View.VISIBLE);
			this.browserWebView.reload();
		}
		if (v.equals(this.btnStop)) {
			// Only stops the load; the toolbar buttons are not changed here.
			this.browserWebView.stopLoading();
		}
	}
}
