/*
 * Opens the site list from the menu, then one site's news, and returns with the back icon that
 * takes the menu icon's place on a pushed screen.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;

import org.junit.Test;

public class SitesTest extends AppTestSupport
{
	@Test
	public void listsTheSitesAndPushesASitesNewsWithABackButton()
	{
		startApp();
		menu(R.id.siteParSiteLayout);
		ListView sites = view(R.id.sitesListView);
		waitFor(() -> sites.getAdapter() != null);
		assertEquals(2, sites.getCount());
		assertEquals("Foot Actu", text(row(sites, 1), R.id.siteTextView));

		tapRow(sites, 1);
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		ListView news = view(R.id.actualitesListView);
		waitFor(() -> news.getAdapter() != null);
		assertEquals(6, news.getCount());
		// Row 0 uses the first layout, so the site name is checked in the second layout's detail
		// of rows 1 to 5.
		for (int i = 1; i < 6; i++)
		{
			assertTrue(text(row(news, i), R.id.secondDetailTextView).startsWith("Foot Actu - "));
		}
		ImageView backImageView = view(R.id.menuImageView);
		// The icon is matched by the drawable resource it was created from.
		assertEquals(R.drawable.btn_back, shadowOf(backImageView.getDrawable()).getCreatedFromResId());

		click(backImageView);
		assertTrue(activity.getCurrentFragment() instanceof PISiteFavorisFragment);
	}
}
