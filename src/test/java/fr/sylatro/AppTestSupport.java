package fr.sylatro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
		activity = Robolectric.buildActivity(PIMainActivity.class).setup().get();
		waitFor(() -> ((ListView) view(R.id.actualitesListView)).getAdapter() != null);
		return activity;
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
