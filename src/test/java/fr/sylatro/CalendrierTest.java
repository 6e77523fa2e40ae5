/*
 * Opens the match programme from the side menu and reads the rows built from the calendar feed.
 * The first test checks teams, score, status, date, matchday and channels, and the scroll to the
 * first match to come. The second serves a one-match feed dated today to reach the other date
 * form.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.utils.PIUtils;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;

public class CalendrierTest extends AppTestSupport
{
	@Test
	public void listsTheClubsMatchesWithTheirChannelsScrolledToTheFirstToCome()
	{
		startApp();
		menu(R.id.programmeLayout);
		assertTrue(activity.getCurrentFragment() instanceof PICalendrierFragment);
		LinearLayout rows = view(R.id.resultatsContentLayout);
		// The sample data yields 10 matches, one row each.
		waitFor(() -> rows.getChildCount() == 10);

		View finished = rows.getChildAt(0);
		assertEquals("FC Exemple", text(finished, R.id.equipeDomTextView));
		assertEquals("Real Castilla", text(finished, R.id.equipeExtTextView));
		assertEquals("2 - 1", text(finished, R.id.scoreTextView));
		assertEquals("Terminé", text(finished, R.id.statusTextView));
		assertEquals("Le 21/10/2026 à 21:00", text(finished, R.id.dateTextView));
		assertEquals("Journée 1", text(finished, R.id.journeeTextView));
		assertEquals(1, ((ViewGroup) finished.findViewById(R.id.chainesLayout)).getChildCount());
		assertEquals("En direct", text(rows.getChildAt(6), R.id.statusTextView));
		// A match not yet played shows " - " in place of a score.
		assertEquals(" - ", text(rows.getChildAt(7), R.id.scoreTextView));
		assertEquals("Le 10/01/2027 à 21:00", text(rows.getChildAt(7), R.id.dateTextView));

		ScrollView scrollView = view(R.id.resultatsScrollView);
		// Each row is 150 dp tall and the first match to come is row 7, so the view scrolls to 7 ×
		// 150 dp.
		waitFor(() -> scrollView.getScrollY() == 7 * PIUtils.getValueInDP(activity, 150));
	}

	@Test
	public void aMatchPlayedTodayReadsToday() throws IOException
	{
		// The match date is built from the test's own today, so the "Aujourd'hui" form is chosen
		// whatever day the test runs.
		serve("{\"club\": \"FC Exemple\", \"ligues\": [{\"ligue_id\": 1, \"ligue_nom\": \"Ligue 1\", \"saison_id\": 10, \"journees\": [{\"journee_id\": 101, \"matchs\": [{\"id\": 1, \"date\": \""
				+ LocalDate.now() + " 20:00:00\", \"domicile_nom\": \"FC Exemple\", \"exterieur_nom\": \"US Vallée\", \"est_termine\": true, \"programmes\": []}]}]}]}");
		startApp();
		menu(R.id.programmeLayout);
		LinearLayout rows = view(R.id.resultatsContentLayout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("Aujourd'hui à 20:00", text(rows.getChildAt(0), R.id.dateTextView));
	}
}
