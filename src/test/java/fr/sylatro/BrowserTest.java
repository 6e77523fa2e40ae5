/*
 * Drives PIBrowserActivity through Robolectric's shadow WebView, from the page named by the "url"
 * extra to closing. The test steps through the stop and reload buttons, the history arrows, the
 * app's decision on which links stay inside, and the back button.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.sylatro.activities.PIBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class BrowserTest extends AppTestSupport
{
	@Test
	public void loadsThePageFollowsItsHistoryReloadsSendsStoreLinksToTheStoreAndCloses()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIBrowserActivity.class).putExtra("url", "http://localhost:18093/page/1");
		PIBrowserActivity browser = Robolectric.buildActivity(PIBrowserActivity.class, intent).setup().get();
		WebView webView = browser.findViewById(R.id.browserWebView);
		ShadowWebView shadowWebView = shadowOf(webView);
		WebViewClient client = shadowWebView.getWebViewClient();
		assertEquals("http://localhost:18093/page/1", shadowWebView.getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.btnStop).getVisibility());

		// A plain http link returns false, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:18093/page/2"));
		// The shadow WebView keeps no history on its own, so two entries are pushed; being on the
		// second enables previous and leaves next disabled.
		shadowWebView.pushEntryToHistory("http://localhost:18093/page/1");
		shadowWebView.pushEntryToHistory("http://localhost:18093/page/2");
		// After a page finishes, reload is shown and stop hidden.
		client.onPageFinished(webView, "http://localhost:18093/page/2");
		assertTrue(browser.findViewById(R.id.btnPrevious).isEnabled());
		assertFalse(browser.findViewById(R.id.btnNext).isEnabled());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.btnReload).getVisibility());
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.btnStop).getVisibility());

		click(browser.findViewById(R.id.btnPrevious));
		assertEquals(1, shadowWebView.getGoBackInvocations());
		// Reloading brings back the progress bar.
		click(browser.findViewById(R.id.btnReload));
		assertEquals(1, shadowWebView.getReloadInvocations());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.reloadProgressBar).getVisibility());

		// A market: link returns true and goes out as an ACTION_VIEW intent carrying the same URL.
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=fr.parisunited"));
		Intent store = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=fr.parisunited", store.getDataString());

		click(browser.findViewById(R.id.btnBack));
		assertTrue(browser.isFinishing());
	}
}
