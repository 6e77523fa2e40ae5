/*
 * Shows a paged list of video entries read from a web feed, with pull-to-refresh and loading of
 * older entries when scrolling stops at the end of the list. initViews builds the feed address,
 * wires the header button, row taps, scroll and refresh listeners, then starts the first load.
 * Each load is a GetActualites task: it fetches and parses one page in the background, then
 * appends it to arrayOfArticles and shows it through the adapter. The shared lastTimestamp drives
 * paging: "0" replaces the whole list, and any other value asks for the entries that follow the
 * last one received.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.adapters.PIArticlesAdapter;
import fr.sylatro.models.PIArticle;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIVideosFragment extends Fragment
{
	/**
	 * Host activity, used for navigation, the drawer and as the context of web calls; the cast in
	 * onAttach means any other host type fails with a ClassCastException.
	 */
	private PIMainActivity activity;
	private ListView actualitesListView;
	private ProgressBar waitProgressBar;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Overwritten by initViews each time the view is built, so a value assigned from outside
	 * beforehand does not survive.
	 */
	public String url;
	/**
	 * Backing list of the adapter; a reset load swaps in a new list, and the same list is handed
	 * to the video screen opened on a tap.
	 */
	private ArrayList<PIArticle> arrayOfArticles;
	private PIArticlesAdapter articlesAdapter;
	/**
	 * Must be set before the view is created, since initViews reads it once: true shows a back
	 * icon that pops the screen, false opens the drawer menu.
	 */
	public boolean showBack;
	/**
	 * Either "0" for the first page or the date of the last received entry, in seconds since the
	 * epoch, as a decimal string.
	 */
	private String lastTimestamp;
	/**
	 * Raised by a reset load so onPostExecute builds a new adapter over the new list instead of
	 * notifying the old one.
	 */
	private boolean reinitAdapter;
	/**
	 * Set while a next-page load is in flight so that further scroll stops don't start a duplicate
	 * request. It is cleared once the answer is in.
	 */
	private boolean verrouReload;
	
	@Override
	public void onAttach (Context context)
    {
      super.onAttach(context);
      activity = (PIMainActivity) context;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_videos, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// initViews looks up its views through getView(), which only returns a view once
		// onCreateView has run, so it has to be called from here or later.
		initViews();
	}
	
	public void initViews()
	{
		url = getString(R.string.kFluxVideos)+getString(R.string.kAppId);
		
		ImageView menuImageView = getView().findViewById(R.id.menuImageView);
		
		if (showBack)
		{
			menuImageView.setImageResource(R.drawable.btn_back);
			menuImageView.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					activity.back(true);
				}
			});
		}
		else
		{
			menuImageView.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					activity.drawerLayout.openDrawer(activity.menuLayout);
				}
			});
		}
		
		waitProgressBar = getView().findViewById(R.id.waitProgressBar);
		actualitesListView = getView().findViewById(R.id.actualitesListView);
		swipeContainer = getView().findViewById(R.id.swipeContainer);
		
		actualitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
		    {
		    	PIVideoFragment videoFragment = new PIVideoFragment();
		    	// The tapped position indexes arrayOfArticles directly, since the adapter is built
		    	// over that same list.
		    	videoFragment.article = arrayOfArticles.get(index);
		    	videoFragment.arrayOfArticles = arrayOfArticles;
		    	videoFragment.indexArticle = index;
		    	
		    	activity.pushFragment(videoFragment, true);
		    }
		});
		
		actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState)
		    {
		    	// With threshold 1 the last row must be visible: for 20 rows, count is 20 and a
		    	// last visible position of 19 meets 19 >= 19 and loads the next page.
		    	int threshold = 1;
		        int count = actualitesListView.getCount();
		        
		        if (verrouReload)
		        {
		        	return;
		        }
		        
		        // Load the next page once scrolling stops at the end of the list
		        if (scrollState == SCROLL_STATE_IDLE)
		        {
		            if (actualitesListView.getLastVisiblePosition() >= count - threshold)
		            {
		            	verrouReload = true;
		            	
		            	new GetActualites().startTask();
		            }
		        }
		    }
		    
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		    {	
		    }
		});
		
		lastTimestamp = "0";
		
		new GetActualites().startTask();
		
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{	
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh starts over from the first page, so the loaded list is replaced
				// instead of extended.
				lastTimestamp = "0";
				
				new GetActualites().startTask();
			}
		});
		
		swipeContainer.setColorSchemeResources(R.color.kColorPrincipal,R.color.kColorSecondair,R.color.kColorPrincipal,R.color.kColorSecondair);
	}
	
	/**
	 * Work is split as in AsyncTask: doInBackground calls the web service and parses the page, and
	 * onPostExecute publishes it to the list. Both read and write the fragment's lastTimestamp,
	 * arrayOfArticles and reinitAdapter.
	 */
	public class GetActualites extends PIAsyncTask
	{
		/**
		 * Set in the background and read in onPostExecute to choose between showing the page and
		 * the error dialog.
		 */
		public PIResultFlux resultFlux;
		// The page read in the background, added to the adapter's list on the UI thread
		public ArrayList<PIArticle> articles = new ArrayList<PIArticle>();
		
		@Override
		protected Void doInBackground(Void... params)
		{
			resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);
			
			if (resultFlux.isSuccess() && resultFlux.getResultDict()!=null)
			{
				JSONArray videosArray = null;
				
				try
				{
					// If the key is absent the page adds nothing, yet it still counts as a success
					// in onPostExecute.
					videosArray = resultFlux.getResultDict().getJSONArray("videos");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if (lastTimestamp.equals("0"))
				{
					// The new list is made here, in the background, and the adapter is swapped to
					// it in onPostExecute through this flag.
					reinitAdapter = true;
					
					arrayOfArticles = new ArrayList<PIArticle>();
				}
				
				// After the loop this holds the last parsed entry, whose date gives the next
				// page's timestamp.
				PIArticle article = null;
				
				if (videosArray!=null)
				{	
					for (int i = 0; i < videosArray.length(); i++)
					{	
						JSONObject jsonObject = null;
						
						try
						{
							jsonObject = (JSONObject) videosArray.get(i);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
			
						if (jsonObject!=null)
						{
							article = new PIArticle(jsonObject, activity);
							
							articles.add(article);
						}
					}
					
					// The date of the last article becomes the timestamp of the next page
					if (article!=null)
					{
						String lastDateStr = article.getDate();
						
						// The date is read in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						Date lastDate = null;
						
						try
						{
							lastDate = sdf.parse(lastDateStr);
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
						
						if (lastDate!=null)
						{
							// Milliseconds become whole seconds, so a getTime() of 1500000000123
							// gives "1500000000". If parsing fails, lastTimestamp keeps its old
							// value.
							lastTimestamp = lastDate.getTime()/1000+"";
						}
					}
				}				
			}
					
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			// An answer that lands after the screen was left is dropped
			if (!isAdded())
			{
				return;
			}
			// Both loading indicators are cleared whatever the outcome.
			waitProgressBar.setVisibility(View.GONE);
			swipeContainer.setRefreshing(false);
			
			if (resultFlux.isSuccess() && resultFlux.getResultDict()!=null)
			{
				// On a reset load this appends to the fresh list made in doInBackground.
				arrayOfArticles.addAll(articles);
				System.out.println("arrayOfArticles ="+(arrayOfArticles.size()));
				
				actualitesListView.setVisibility(View.VISIBLE);
				swipeContainer.setVisibility(View.VISIBLE);
				
				// A new adapter is built on the first successful load or after a reset; otherwise
				// the existing one is told that rows were appended.
				if (articlesAdapter==null || reinitAdapter)
				{
					reinitAdapter = false;
					
					// Create the adapter to convert the array to views
					articlesAdapter = new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);
					// Attach the adapter to a ListView
					actualitesListView.setAdapter(articlesAdapter);
				}
				else
				{
					articlesAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				// The dialog only informs; its OK button just closes it.
				new AlertDialog.Builder(activity).setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton)
				    {
				    }
				}).show();
			}
			
			// Scrolling may fetch the next page again once the answer is in, even a failed one
			verrouReload = false;
		}
	}
}
