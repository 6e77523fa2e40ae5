/*
 * Checks how the app behaves when the feed fails. Each screen that fetches shows the error dialog,
 * and OK closes it. An answer arriving after its screen was left, success or failure, changes
 * nothing. PIWebServices reports a non-200 status or a refused connection as a failure with a
 * reason.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.webservices.PIWebServices;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class FeedErrorsTest extends AppTestSupport
{
	/**
	 * Resets the dialog record first so that only a dialog raised by open counts, then waits for
	 * it, checks its message and closes it with OK.
	 */
	private void assertErrorDialogAfter(Runnable open)
	{
		ShadowAlertDialog.reset();
		open.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachScreenWithAnErrorDialogShowsItWhenTheServerIsStopped()
	{
		startApp();
		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		waitFor(() -> competLayout.getChildCount() == 3);
		tapRow(view(R.id.actualitesListView), 0);
		// The server stops only after the article screen is open, so the down arrow's next fetch
		// fails.
		server.stop();

		assertErrorDialogAfter(() -> click(view(R.id.downImageView)));
		activity.onBackPressed();
		assertErrorDialogAfter(() -> menu(R.id.videosLayout));
		assertErrorDialogAfter(() -> menu(R.id.programmeLayout));
		assertErrorDialogAfter(() -> menu(R.id.siteParSiteLayout));
		assertErrorDialogAfter(() -> click(competLayout.getChildAt(0)));
	}

	@Test
	public void anAnswerThatLandsAfterItsScreenWasLeftIsDropped()
	{
		startApp();
		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		waitFor(() -> competLayout.getChildCount() == 3);
		// Held requests let each screen be opened and left before any answer reaches it; the first
		// round answers with data, the second, with the server stopped, with failures.
		leaveEachScreenBeforeItsAnswer(competLayout);
		server.stop();
		leaveEachScreenBeforeItsAnswer(competLayout);
		// No dialog appears, since each late failure was dropped.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void leaveEachScreenBeforeItsAnswer(LinearLayout competLayout)
	{
		List<Runnable> requests = holdRequests();
		tapRow(view(R.id.actualitesListView), 0);
		activity.onBackPressed();
		menu(R.id.videosLayout);
		menu(R.id.programmeLayout);
		menu(R.id.siteParSiteLayout);
		click(competLayout.getChildAt(0));
		menu(R.id.actualitesLayout);
		answer(requests);
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
	}

	@Test
	public void anAnswerOtherThan200OrNoAnswerIsAFailureWithItsReason()
	{
		Context context = RuntimeEnvironment.getApplication();
		// An unknown matchday gives HTTP 404, reported as the code "404".
		PIResultFlux notFound = PIWebServices.getJournee(context, 999);
		assertFalse(notFound.isSuccess());
		assertEquals("404", notFound.getCodeErreur());

		server.stop();
		PIResultFlux refused = PIWebServices.getSites(context);
		assertFalse(refused.isSuccess());
		// With no server the connection fails, and the exception's message becomes the non-empty
		// reason.
		assertFalse(refused.getCodeErreur().isEmpty());
	}
}
