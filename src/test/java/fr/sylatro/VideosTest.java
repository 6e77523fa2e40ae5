/*
 * Opens the video list from the menu, pages it at the end, then opens a video whose WebView loads
 * its URL, steps to the next one and goes back.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import fr.sylatro.fragments.PIVideoFragment;
import fr.sylatro.fragments.PIVideosFragment;

import java.io.IOException;

import org.junit.Test;

public class VideosTest extends AppTestSupport
{
	@Test
	public void listsTheVideosPagedAndOpensOneThatStepsThroughTheListAndGoesBack() throws IOException
	{
		startApp();
		menu(R.id.videosLayout);
		assertTrue(activity.getCurrentFragment() instanceof PIVideosFragment);
		ListView list = view(R.id.actualitesListView);
		waitFor(() -> list.getAdapter() != null);
		// Ten rows and no ad row; the video list reuses the news list's view id.
		assertEquals(10, list.getCount());
		assertEquals("La conférence avant l'Olympique Rivière - Le 17/12/2026 à 12:00", text(row(list, 0), R.id.firstTitreTextView));

		list.setSelection(9);
		waitFor(() -> list.getLastVisiblePosition() == 9);
		// The list grows to 13 rows once the next page is appended.
		scrollToTheEndAfterAFailedPage(list, 13);

		tapRow(list, 0);
		assertTrue(activity.getCurrentFragment() instanceof PIVideoFragment);
		WebView contentWebView = view(R.id.contentWebView);
		assertEquals("http://localhost:18093/video/13", shadowOf(contentWebView).getLastLoadedUrl());
		click(view(R.id.downImageView));
		// Down loads the next video in the list, here from 13 to 12.
		assertEquals("http://localhost:18093/video/12", shadowOf(contentWebView).getLastLoadedUrl());

		click(view(R.id.backImageView));
		assertTrue(activity.getCurrentFragment() instanceof PIVideosFragment);
	}
}
