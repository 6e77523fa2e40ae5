/*
 * Shows a paged news list loaded from a web service, with a banner ad above it. onActivityCreated
 * resets the list state, adds the ad and calls initViews, which wires the menu button, item
 * clicks, load-on-scroll and pull-to-refresh, and starts the first fetch. Each fetch is a
 * GetActualites task that reads one page in the background for the current lastTimestamp. It
 * inserts an ad placeholder after every seven articles and moves lastTimestamp forward. On the UI
 * thread it appends the page to arrayOfArticles and either builds or refreshes the adapter.
 */
package fr.sylatro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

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

public class PIActualitesFragment extends Fragment
{
    private PIMainActivity activity;

    private AdView adView;

    private ArrayList<PIArticle>    arrayOfArticles;

    private PIArticlesAdapter       articlesAdapter;

    /**
     * Paging cursor sent to the web service. "0" asks for the first page and makes the task
     * replace the list; after a page it holds the last article's date as whole seconds since the
     * epoch, written as a decimal string.
     */
    private String                  lastTimestamp;

    private SwipeRefreshLayout      swipeContainer;
    private ListView                actualitesListView;
    private ProgressBar             waitProgressBar;

    /**
     * Both are read in initViews and doInBackground, so they must be set before onActivityCreated
     * runs.
     */
    public String                   url;
    public boolean                  showBack;

    /**
     * Set in the background when a first page replaces arrayOfArticles, because the existing
     * adapter still points at the old list and notifying it would not show the new one.
     */
    private boolean                 reinitAdapter;
    /**
     * Set only by the scroll listener and cleared at the end of onPostExecute, so scrolling to the
     * end cannot start a second page load while one is pending.
     */
    private boolean                 verrouReload;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must be a PIMainActivity or this cast throws; the click listeners use its back,
        // drawer and pushFragment members.
        this.activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_actualites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Reset whenever the activity is created, so a recreated view starts again from the first
        // page.
        this.arrayOfArticles = new ArrayList<PIArticle>();
        this.lastTimestamp = "0";

        this.adView = new AdView(this.activity, this.getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = this.getView().findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(this.adView);

        // Request an ad
        this.adView.loadAd();

        // Needs getView(), which exists only after onCreateView; it also starts the first fetch.
        this.initViews();
    }

    @Override
    public void onDestroy()
    {
        // Null when onActivityCreated never ran, for example if the view was never created.
        if (this.adView != null)
        {
            this.adView.destroy();
        }

        super.onDestroy();
    }

    public void initViews()
    {
        ImageView menuImageView = this.getView().findViewById(R.id.menuImageView);

        // showBack swaps the menu icon for a back button; otherwise the icon opens the host's
        // drawer.
        if (this.showBack == true)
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

        this.waitProgressBar = this.getView().findViewById(R.id.waitProgressBar);

        this.actualitesListView = this.getView().findViewById(R.id.actualitesListView);

        this.swipeContainer = this.getView().findViewById(R.id.swipeContainer);

        this.actualitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // The detail fragment receives a copy with the ad placeholders removed, so its
                // indexArticle counts only real articles. With an ad at row 7, a click on row 9
                // gives index 8.
                PIActualiteFragment actualiteFragment = new PIActualiteFragment();
                actualiteFragment.article = arrayOfArticles.get(position);
                actualiteFragment.arrayOfArticles = new ArrayList<PIArticle>();
                for (PIArticle article : arrayOfArticles)
                {
                    if (article.isPub() == false)
                    {
                        actualiteFragment.arrayOfArticles.add(article);
                    }
                }
                actualiteFragment.indexArticle = actualiteFragment.arrayOfArticles.indexOf(actualiteFragment.article);

                activity.pushFragment(actualiteFragment, true);
            }
        });

        this.actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The count includes ad rows. A load starts once scrolling stops with the last row
                // visible: with 24 rows, a last visible position of 23 meets 23 >= 23.
                int positionLast = actualitesListView.getCount();

                // Check if already reloading
                if (verrouReload == false)
                {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && actualitesListView.getLastVisiblePosition() >= positionLast - 1)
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

        // First load; its onPostExecute hides waitProgressBar, which nothing shows again.
        new GetActualites().startTask();

        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting the cursor makes the task replace the list instead of appending to it.
                lastTimestamp = "0";

                new GetActualites().startTask();
            }
        });

        this.swipeContainer.setColorSchemeResources(R.color.kColorPrincipal, R.color.kColorSecondair,
        		R.color.kColorPrincipal, R.color.kColorSecondair);
    }

    /**
     * One instance serves one fetch; each holds its own page result until onPostExecute merges it.
     */
    public class GetActualites extends PIAsyncTask
    {
        public PIResultFlux resultFlux;
        // The page read in the background, added to the adapter's list on the UI thread
        public ArrayList<PIArticle> articles = new ArrayList<PIArticle>();

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the UI thread but reads and writes the fragment's lastTimestamp,
            // arrayOfArticles and reinitAdapter.
            this.resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);

            if (this.resultFlux.isSuccess() == true && this.resultFlux.getResultDict() != null)
            {
                JSONArray jsonArticles = null;

                try
                {
                    jsonArticles = this.resultFlux.getResultDict().getJSONArray("articles");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // For a first page the list is swapped for a new empty one here, and the flag
                // tells onPostExecute to bind a new adapter to it.
                if (lastTimestamp.equals("0") == true)
                {
                    reinitAdapter = true;
                    arrayOfArticles = new ArrayList<PIArticle>();
                }

                PIArticle lastArticle = null;

                // Counts real articles since the last ad placeholder; it starts at zero on each
                // page.
                int i_pub = 0;

                if (jsonArticles != null)
                {
                    for (int i = 0; i < jsonArticles.length(); i++)
                    {
                        JSONObject jsonArticle = null;
                        try
                        {
                            jsonArticle = (JSONObject) jsonArticles.get(i);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (jsonArticle != null)
                        {
                            lastArticle = new PIArticle(jsonArticle, activity);

                            this.articles.add(lastArticle);
                            i_pub++;
                        }

                        // After every seventh parsed article, a blank PIArticle marked as an ad is
                        // added. For 15 articles, ads follow the 7th and 14th, giving 17 rows; a
                        // page of 5 gets none.
                        if (i_pub == 7)
                        {
                            PIArticle pub = new PIArticle();
                            pub.setPub(true);

                            this.articles.add(pub);
                            i_pub = 0;
                        }
                    }

                    if (lastArticle != null)
                    {
                        // The cursor comes from the last article's date, parsed in the device's
                        // default time zone. If the string does not match the pattern,
                        // lastTimestamp keeps its old value and the same page would be asked for
                        // again.
                        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date date = null;
                        try
                        {
                            date = inputFormatter.parse(lastArticle.getDate());
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        if (date != null)
                        {
                            // getTime() is in milliseconds, and dividing by 1000 gives seconds;
                            // for example 1500000000000 becomes "1500000000".
                            long timestamp = date.getTime() / 1000;
                            lastTimestamp = "" + timestamp;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Both indicators are cleared whether or not the fetch succeeded.
            waitProgressBar.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);

            // On failure nothing is appended and the visible list stays as it was.
            if (this.resultFlux.isSuccess() == true && this.resultFlux.getResultDict() != null)
            {
                // The page is appended here on the UI thread, so the adapter's backing list only
                // grows while the UI reads it.
                arrayOfArticles.addAll(this.articles);
                System.out.println("arrayOfArticles =" + arrayOfArticles.size());

                actualitesListView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);

                // A new adapter is built when there is none yet or after a first-page reload;
                // otherwise the existing one is refreshed in place.
                if (articlesAdapter == null || reinitAdapter == true)
                {
                    reinitAdapter = false;

                    articlesAdapter = new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);

					actualitesListView.setAdapter(articlesAdapter);

                }
                else
                {
                    articlesAdapter.notifyDataSetChanged();
                }
            }

            // Unlocks load-on-scroll after any outcome, so a failed page can be retried by
            // scrolling to the end again.
            verrouReload = false;
        }

    }
}
