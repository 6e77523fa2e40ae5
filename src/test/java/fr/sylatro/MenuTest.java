/*
 * Drives the main activity's side menu and screen history through the inherited helpers. The tests
 * open the drawer, pick entries, check the intents that the rate, contact and social entries
 * start, and step back through pushed screens. The last test idles the main looper for a second
 * after each change, so any removal posted with a delay has run before the history is read.
 */
package fr.sylatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import fr.sylatro.fragments.PIActualiteFragment;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class MenuTest extends AppTestSupport
{
	@Test
	public void theMenuButtonOpensTheDrawerAndEachEntryReplacesTheScreenAndClosesIt()
	{
		startApp();
		click(view(R.id.menuImageView));
		waitForDrawer(true);

		// Picking an entry replaces the screen rather than pushing it, so the history stays at one
		// entry and the drawer then closes.
		click(activity.findViewById(R.id.programmeLayout));
		assertTrue(activity.getCurrentFragment() instanceof PICalendrierFragment);
		assertEquals(1, activity.getHistoryFragments().size());
		waitForDrawer(false);

		menu(R.id.siteParSiteLayout);
		assertTrue(activity.getCurrentFragment() instanceof PISiteFavorisFragment);
		menu(R.id.actualitesLayout);
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		assertEquals(1, activity.getHistoryFragments().size());
	}

	/**
	 * Polls until the drawer's open state equals open, so later steps see a settled drawer.
	 */
	private void waitForDrawer(boolean open)
	{
		waitFor(() -> {
			// Steps the drawer's slide as each drawn frame does.
			activity.drawerLayout.computeScroll();
			return activity.drawerLayout.isDrawerOpen(activity.menuLayout) == open;
		});
	}

	@Test
	public void rateContactAndSocialStartTheirIntents()
	{
		startApp();
		click(activity.findViewById(R.id.notezLayout));
		// Each getNextStartedActivity() call takes the next started intent, so these calls must
		// follow the clicks in the same order.
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + activity.getString(R.string.package_name), rate.getDataString());

		click(activity.findViewById(R.id.contactLayout));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The contact entry wraps a mailto intent in a chooser, so the mail intent and its
		// recipient are read from the chooser's extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] { activity.getString(R.string.contact_mail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.socialSectionLayout).getVisibility());
		click(activity.findViewById(R.id.socialLayout));
		assertEquals(activity.getString(R.string.url_twitter), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backPopsAPushedScreenThenClosesTheAppOnTheFirst()
	{
		startApp();
		tapRow(view(R.id.actualitesListView), 0);
		assertTrue(activity.getCurrentFragment() instanceof PIActualiteFragment);

		activity.onBackPressed();
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		// Waits for the popped list to be visible before the next back, which on the only
		// remaining screen finishes the activity.
		waitFor(() -> activity.getCurrentFragment().isVisible());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theDelayedRemovalsKeepTheScreenShownAfterABackOrWhenTheAppIsLeft()
	{
		startApp();
		Fragment news = activity.getCurrentFragment();
		activity.replaceFragment(new PICalendrierFragment(), false);
		activity.onBackPressed();
		// Runs the tasks due within one second, so a removal delayed by the replace has had its
		// turn; the history must again hold only the first news screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(news), activity.getHistoryFragments());

		activity.pushFragmentAndRemoveOther(new PICalendrierFragment(), false);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(news), activity.getHistoryFragments());

		activity.replaceFragment(new PICalendrierFragment(), false);
		// Leaves the app right after a replace; once the delay has passed, the calendar is the
		// single history entry.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, activity.getHistoryFragments().size());
		assertTrue(activity.getCurrentFragment() instanceof PICalendrierFragment);
	}
}
