/*
 * Lists sites and opens the news feed of the one tapped. onActivityCreated creates arrayOfSites
 * and a banner ad, then initViews wires the menu button and the list click and starts GetSites,
 * which fills arrayOfSites from PIWebServices.getSites. On success the list is shown through a
 * PISitesAdapter built over that same list; on failure a dialog appears and the list stays hidden.
 * A tap pushes a PIActualitesFragment whose url ends with the chosen site's id.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.adapters.PISitesAdapter;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.models.PISite;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PISiteFavorisFragment extends Fragment {

    private PIMainActivity activity;

    private AdView adView;

    private ProgressBar waitProgressBar;

    private ListView sitesListView;

    /**
     * Created before initViews starts GetSites, so the task always has a list to fill. Item clicks
     * index into it by position.
     */
    private ArrayList<PISite> arrayOfSites;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that is not a PIMainActivity throws ClassCastException here.
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_site, container, false);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        arrayOfSites = new ArrayList<PISite>();

        adView = new AdView(activity, getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        initViews();
    }

    public void onDestroy() {
        // Null when the view was never set up.
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    public void initViews() {

        getView().findViewById(R.id.menuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        sitesListView = getView().findViewById(R.id.sitesListView);
        sitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PIActualitesFragment actualitesFragment = new PIActualitesFragment();
                // The url is kFluxSiteFavorisActus, then kAppId, then "/", then the site id. The
                // click position is used directly as an index into arrayOfSites, the list the
                // adapter is built from.
                actualitesFragment.url = getString(R.string.kFluxSiteFavorisActus)+getString(R.string.kAppId)+"/"+arrayOfSites.get(position).getSiteId();
                actualitesFragment.showBack = true;
                activity.pushFragment(actualitesFragment, true);
            }
        });

        GetSites getSites = new GetSites();
        getSites.startTask();
    }

    public class GetSites extends PIAsyncTask {

        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... voids) {
            resultFlux = PIWebServices.getSites(activity);

            // Rows are parsed only when the call succeeded and returned an array; onPostExecute
            // repeats that test.
            if (resultFlux.isSuccess() &&
                    resultFlux.getResultArray() != null) {
                for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                    JSONObject row = null;
                    try {
                        // A JSONException leaves row null, so only that entry is skipped.
                        row = (JSONObject) resultFlux.getResultArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (row != null) {
                        PISite site = new PISite(row, activity);
                        arrayOfSites.add(site);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An answer that lands after the screen was left is dropped
            if (!isAdded()) {
                return;
            }
            // The spinner is hidden for both outcomes.
            waitProgressBar.setVisibility(View.GONE);

            if (!resultFlux.isSuccess() ||
                    resultFlux.getResultArray() == null) {
                // The OK button only closes the dialog, and nothing retries the load.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                return;
            }

            sitesListView.setVisibility(View.VISIBLE);
            // The adapter is set once, after the whole list has been filled.
            PISitesAdapter sitesAdapter = new PISitesAdapter(activity, R.layout.row_site, arrayOfSites);
            sitesListView.setAdapter(sitesAdapter);
        }
    }

}
