/*
 * Opens leagues from the competitions menu and checks the three tabs built from the feed: results,
 * standings and the matchday calendar. It also covers recreating the app, a season without
 * matchdays, a matchday answer that lands late, grouped and cup standings, and choosing another
 * matchday from the title dialog.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PILigueFragment;
import fr.sylatro.utils.PIUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LigueTest extends AppTestSupport
{
	/**
	 * Starts the app, waits for the three competition entries, opens the one at row and waits
	 * until the current matchday has rows.
	 */
	private LinearLayout openLeague(int row)
	{
		startApp();
		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		waitFor(() -> competLayout.getChildCount() == 3);
		click(competLayout.getChildAt(row));
		assertTrue(activity.getCurrentFragment() instanceof PILigueFragment);
		LinearLayout journee = view(R.id.journeeContentLayout);
		waitFor(() -> journee.getChildCount() > 0);
		return journee;
	}

	/**
	 * Background colour of a row or cell, read as a ColorDrawable.
	 */
	private static int colour(View view)
	{
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void showsTheResultsTheStandingsAndTheCurrentMatchday()
	{
		LinearLayout journee = openLeague(0);
		assertEquals("Ligue 1", text(activity.getCurrentFragment().getView(), R.id.titreTextView));
		LinearLayout resultats = view(R.id.resultatsContentLayout);
		assertEquals(4, resultats.getChildCount());
		assertEquals("Stade Littoral", text(resultats.getChildAt(3), R.id.equipeDomTextView));
		ScrollView resultatsScrollView = view(R.id.resultatsScrollView);
		// The results scroll to the fourth row, 3 × 150 dp, unless the list is too short, in which
		// case they stop at the last possible offset.
		waitFor(() -> resultatsScrollView.getScrollY() > 0 && resultatsScrollView.getScrollY()
				== Math.min(3 * PIUtils.getValueInDP(activity, 150), resultats.getHeight() - resultatsScrollView.getHeight()));

		ViewGroup classement = view(R.id.classementContentLayout);
		assertEquals(7, classement.getChildCount());
		ViewGroup club = (ViewGroup) classement.getChildAt(1);
		assertTrue(texts(club).contains("FC Exemple"));
		// The club's own row gets a light grey background, and its first cell a green or red band;
		// rows of other clubs have no background.
		assertEquals(Color.rgb(235, 235, 235), colour(club));
		assertEquals(Color.parseColor("#2E7D32"), colour(club.getChildAt(0)));
		assertEquals(Color.parseColor("#C62828"), colour(((ViewGroup) classement.getChildAt(6)).getChildAt(0)));
		assertEquals(null, classement.getChildAt(2).getBackground());

		// The matchday title starts with the arrow mark and names the current matchday, 3.
		assertEquals("\u2228 Journée 3", texts(journee).get(0));
		assertTrue(texts(journee).containsAll(Arrays.asList("Stade Littoral", "US Vallée", "1 - 0", "20:00")));

		// The tab texts switch which scroll view is visible; the others become INVISIBLE, not
		// GONE.
		click(view(R.id.classementTextView));
		assertEquals(View.VISIBLE, view(R.id.classementScrollView).getVisibility());
		assertEquals(View.INVISIBLE, resultatsScrollView.getVisibility());
		click(view(R.id.calendrierTextView));
		assertEquals(View.VISIBLE, view(R.id.journeeScrollView).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.classementScrollView).getVisibility());
	}

	@Test
	public void theAppMadeAgainOnALeagueStartsAgainOnTheNews()
	{
		openLeague(0);
		// A recreated activity starts on the news list, not on the league that was open.
		controller.recreate();
		activity = controller.get();
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		waitFor(() -> ((ListView) view(R.id.actualitesListView)).getAdapter() != null);
	}

	@Test
	public void aSeasonWithoutMatchdaysLoadsNone() throws IOException
	{
		// The first league has no "journees" key; the second has one matchday, with id 0.
		serve("{\"ligues\": [{\"ligue_id\": 1, \"ligue_nom\": \"Ligue 1\", \"saison_id\": 10}, {\"ligue_id\": 2, \"ligue_nom\": \"Ligue 2\", \"saison_id\": 20, \"journees\": [{\"journee_id\": 0, \"intitule\": \"Journée 1\"}]}]}");
		startApp();
		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		waitFor(() -> competLayout.getChildCount() == 2);
		List<Runnable> requests = holdRequests();
		click(competLayout.getChildAt(0));
		answer(requests);
		// The results still appear, while the matchday area stays empty.
		assertEquals(View.VISIBLE, view(R.id.resultatsScrollView).getVisibility());
		assertEquals(0, ((ViewGroup) view(R.id.journeeContentLayout)).getChildCount());
	}

	@Test
	public void aMatchdayThatLandsAfterTheLeagueWasLeftIsDropped()
	{
		startApp();
		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		waitFor(() -> competLayout.getChildCount() == 3);
		List<Runnable> requests = holdRequests();
		click(competLayout.getChildAt(0));
		// Only the first held request runs; its answer leaves exactly one more request, the
		// matchday's.
		requests.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, requests.size());
		// The league is left before the matchday's answer, which must then change nothing on the
		// news screen.
		menu(R.id.actualitesLayout);
		answer(requests);
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
	}

	@Test
	public void groupsHaveHeadersAndCupsHaveNoStandings()
	{
		openLeague(1);
		ViewGroup classement = view(R.id.classementContentLayout);
		// Row 0 heads group A and row 5 group B, ten rows in all.
		assertEquals(10, classement.getChildCount());
		assertEquals("Groupe A", texts(classement.getChildAt(0)).get(0));
		assertEquals("Groupe B", texts(classement.getChildAt(5)).get(0));
		assertEquals(View.VISIBLE, view(R.id.classementLayout).getVisibility());

		// Finishing the activity lets openLeague start a fresh app for the third competition, a
		// cup, whose standings tab is gone.
		activity.finish();
		openLeague(2);
		assertEquals(View.GONE, view(R.id.classementLayout).getVisibility());
	}

	@Test
	public void theMatchdayTitleListsTheMatchdaysAndLoadsThePickedOne()
	{
		LinearLayout journee = openLeague(0);
		click(((ViewGroup) journee.getChildAt(0)).getChildAt(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Four matchdays are offered, with the current one, position 2, checked.
		assertEquals(4, dialog.getListView().getCount());
		assertEquals("Journée 4", dialog.getListView().getItemAtPosition(3));
		assertEquals(2, dialog.getListView().getCheckedItemPosition());

		// Picking the first one closes the dialog and reloads the area with matchday 1's matches.
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> texts(journee).get(0).equals("\u2228 Journée 1"));
		assertTrue(texts(journee).contains("4 - 1"));
		assertFalse(texts(journee).contains("1 - 0"));
		assertFalse(dialog.isShowing());
	}
}
