/*
 * Checks the news list against the feed's articles: the row layouts and date formats, the ad row,
 * paging at the end of the list, pull to refresh with served data, and the article screen that
 * steps through the list. Row 0 shows firstLayout and row 1 shows secondLayout, while the ad row
 * shows pubLayout.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import fr.sylatro.activities.PIBrowserActivity;
import fr.sylatro.fragments.PIActualiteFragment;
import fr.sylatro.fragments.PIActualitesFragment;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NewsTest extends AppTestSupport
{
	@Test
	public void listsTheNewsNewestFirstWithAnAdRowAfterTheSeventhAndAppendsTheNextPageAtTheEnd() throws IOException
	{
		startApp();
		ListView list = view(R.id.actualitesListView);
		// Eleven rows: a feed page holds at most ten articles, plus the ad row at position 7.
		assertEquals(11, list.getCount());
		assertTrue(list.getHeight() > 0);
		assertTrue(list.getChildCount() > 0);

		View first = row(list, 0);
		assertEquals(View.GONE, first.findViewById(R.id.secondLayout).getVisibility());
		assertEquals("Le groupe retenu - Le 17/12/2026 à 08:10", text(first, R.id.firstTitreTextView));
		assertTrue(text(first, R.id.firstDetailTextView).startsWith("Le Quotidien - "));
		View second = row(list, 1);
		assertEquals(View.GONE, second.findViewById(R.id.firstLayout).getVisibility());
		assertEquals("Le choc face à l'Olympique Rivière - Le 16/12/2026 à 19:35", text(second, R.id.secondTitreTextView));

		View ad = row(list, 7);
		assertEquals(View.GONE, ad.findViewById(R.id.secondLayout).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.pubLayout).getVisibility());
		// Idling lets the ad's posted onAdLoaded run; the ad then fills the container with one
		// view, with its call-to-action hidden because the ad has none.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup adContainer = ad.findViewById(R.id.native_banner_ad_container);
		assertEquals(1, adContainer.getChildCount());
		assertEquals(View.INVISIBLE, adContainer.findViewById(R.id.native_ad_call_to_action).getVisibility());
		// Binding the same row again must not add a second ad view to its container.
		list.getAdapter().getView(7, ad, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adContainer.getChildCount());

		list.setSelection(10);
		waitFor(() -> list.getLastVisiblePosition() == 10);
		// 15 is the row count expected once the next page is appended, and row 11 is that page's
		// first article.
		scrollToTheEndAfterAFailedPage(list, 15);
		assertEquals("Un succès qui compte - Le 26/11/2026 à 07:50", text(row(list, 11), R.id.secondTitreTextView));
	}

	@Test
	public void pullingReloadsFromTheNewest() throws IOException
	{
		startApp();
		// Item 20 is dated today at 00:00:01 and item 21 has a date with no time, so both title
		// formats are checked below.
		serve("{\"articles\": [{\"id\": 20, \"site_id\": 1, \"titre\": \"Dernière minute\", \"date\": \"" + LocalDate.now()
				+ " 00:00:01\", \"fournisseur\": \"Le Quotidien\", \"resume\": \"<p>Vite</p>\"}, {\"id\": 21, \"titre\": \"Sans heure\", \"date\": \"17/12/2026\", \"resume\": \"\", \"html\": \"<p>Tard</p>\"}]}");

		SwipeRefreshLayout swipeContainer = view(R.id.swipeContainer);
		// The refresh listener is read from the private mListener field and called as a pull
		// gesture would call it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeContainer, "mListener").onRefresh();

		ListView list = view(R.id.actualitesListView);
		waitFor(() -> list.getCount() == 2);
		// Today's date reads as Aujourd'hui with hours and minutes only; a date with no time keeps
		// its plain form, without Le or à.
		assertEquals("Dernière minute - Aujourd'hui à 00:00", text(row(list, 0), R.id.firstTitreTextView));
		assertEquals("Sans heure - 17/12/2026", text(row(list, 1), R.id.secondTitreTextView));
		tapRow(list, 1);
		waitFor(() -> text(view(R.id.articleScrollView), R.id.actuTitreTextView).equals("Sans heure - 17/12/2026"));
	}

	@Test
	public void anArticleShowsItsDetailStepsThroughTheListOpensItsLinkAndGoesBack()
	{
		startApp();
		tapRow(view(R.id.actualitesListView), 1);
		assertTrue(activity.getCurrentFragment() instanceof PIActualiteFragment);

		WebView contentWebView = view(R.id.contentWebView);
		// The article's HTML is loaded asynchronously, so the test waits for loadDataWithBaseURL
		// before reading it.
		waitFor(() -> shadowOf(contentWebView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(contentWebView).getLastLoadDataWithBaseURL().data.contains("<p>Le choc face à l'Olympique Rivière.</p>"));
		assertEquals("Le choc face à l'Olympique Rivière - Le 16/12/2026 à 19:35", text(view(R.id.articleScrollView), R.id.actuTitreTextView));
		assertEquals("Foot Actu", text(view(R.id.articleScrollView), R.id.fournisseurTextView));
		// No page is rendered here, so onPageFinished is called by hand; it hides the progress bar
		// and shows the article.
		shadowOf(contentWebView).getWebViewClient().onPageFinished(contentWebView, "http://localhost:18093/page/13");
		assertEquals(View.GONE, view(R.id.waitProgressBar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.articleScrollView).getVisibility());

		// Down moves to the next article, row 2, and up twice from there comes back to row 0.
		click(view(R.id.downImageView));
		waitFor(() -> text(view(R.id.articleScrollView), R.id.actuTitreTextView).startsWith("Le stade affichera complet"));
		click(view(R.id.upImageView));
		click(view(R.id.upImageView));
		waitFor(() -> text(view(R.id.articleScrollView), R.id.actuTitreTextView).startsWith("Le groupe retenu"));

		click(view(R.id.lienTextView));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(PIBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://localhost:18093/page/14", browser.getStringExtra("url"));

		click(view(R.id.backImageView));
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		assertEquals(1, activity.getHistoryFragments().size());

		// Row 6 sits just before the ad row, so stepping down must still land on an article.
		tapRow(view(R.id.actualitesListView), 6);
		click(view(R.id.downImageView));
		waitFor(() -> text(view(R.id.articleScrollView), R.id.actuTitreTextView).startsWith("Trois jeunes signent pro"));
	}
}
