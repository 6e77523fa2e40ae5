/*
 * Starts the main activity directly rather than through startApp(), so the splash can be seen
 * before it hides. The test then checks the banner, the switch to the main layout and the menu's
 * league rows.
 */
package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.fragments.PIActualitesFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport
{
	@Test
	public void showsTheSplashThenTheNewsWithOneMenuRowPerLeague()
	{
		activity = Robolectric.buildActivity(PIMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		assertTrue(activity.getCurrentFragment() instanceof PIActualitesFragment);
		assertTrue(((ViewGroup) view(R.id.banner_container)).getChildAt(0) instanceof AdView);

		// Two seconds of main looper time are enough for the splash to give way to the main
		// layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, activity.splashLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());

		LinearLayout competLayout = activity.findViewById(R.id.competLayout);
		// The league rows are added only once the competitions arrive, so the test waits for all
		// three.
		waitFor(() -> competLayout.getChildCount() == 3);
		assertLeague(competLayout.getChildAt(0), "Ligue 1", R.drawable.ligue);
		assertLeague(competLayout.getChildAt(1), "Champions League", R.drawable.coupe);
		assertLeague(competLayout.getChildAt(2), "Coupe de France", R.drawable.coupe);
	}

	/**
	 * Each league row is a LinearLayout with the icon at child 0 and the name at child 1, and the
	 * icon is matched by its resource id.
	 */
	private static void assertLeague(View row, String name, int icon)
	{
		LinearLayout layout = (LinearLayout) row;
		assertEquals(name, ((TextView) layout.getChildAt(1)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}
}
