package fr.sylatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import feedstub.FeedServer;
import fr.sylatro.activities.PIMainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the feed stand-in on the port of the settings and the app as its users start it, and
 * waits for the app's tasks by running the main looper until what they show is there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected FeedServer server;
	protected ActivityController<PIMainActivity> controller;
	protected PIMainActivity activity;

	@Before
	public void startServer() throws IOException
	{
		server = FeedServer.start(new File("stubs/server/sample-data.json"), 18093);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Serves the given data instead of the sample data. */
	protected void serve(String json) throws IOException
	{
		server.stop();
		File data = folder.newFile();
		Files.writeString(data.toPath(), json);
		server = FeedServer.start(data, 18093);
	}

	/** Starts the app and waits for the news list and the menu built from the competitions feed. */
	protected PIMainActivity startApp()
	{
		controller = Robolectric.buildActivity(PIMainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> ((ListView) view(R.id.actualitesListView)).getAdapter() != null);
		return activity;
	}

	/** From now on the app's requests wait in the returned list until the test runs them. */
	protected static List<Runnable> holdRequests()
	{
		List<Runnable> requests = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		return requests;
	}

	/** Runs the held requests, and those that their answers start, and shows their answers. */
	protected static void answer(List<Runnable> requests)
	{
		while (!requests.isEmpty())
		{
			requests.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Scrolling stops at the end of the list while the feed is down, then again once it is up:
	 * the next page is read in the background and reaches the list only on the UI thread.
	 */
	protected void scrollToTheEndAfterAFailedPage(ListView list, int countAfter) throws IOException
	{
		List<Runnable> requests = holdRequests();
		server.stop();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		answer(requests);
		startServer();
		int countBefore = list.getCount();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		requests.remove(0).run();
		assertEquals(countBefore, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(countAfter, list.getCount());
	}

	protected void waitFor(BooleanSupplier condition)
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		fail("the app did not get there in time");
	}

	/** A view of the screen on top. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id)
	{
		return (T) activity.getCurrentFragment().getView().findViewById(id);
	}

	protected static void click(View view)
	{
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu through the screen's menu button and taps an entry of it. */
	protected void menu(int entry)
	{
		click(view(R.id.menuImageView));
		click(activity.findViewById(entry));
	}

	protected static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row that the list shows at that position. */
	protected static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	protected static void tapRow(ListView list, int position)
	{
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown in the view and its children, in order. */
	protected static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
