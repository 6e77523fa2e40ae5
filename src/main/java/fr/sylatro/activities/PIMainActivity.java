/*
 * Runs the main screen. A splash shows for two seconds, the news fragment opens by default, and an
 * interstitial ad is requested and shown as soon as it loads. At the same time GetCompetitions
 * fetches competitions from a web service into arrayOfLigues. Only when that fetch succeeds does
 * loadMenu attach listeners to the drawer menu entries and add one row per competition. Each
 * in-app entry swaps the content through setFragment and closes the drawer, while contact, rating
 * and the social link start external activities.
 */
package fr.sylatro.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import fr.sylatro.R;
import fr.sylatro.fragments.PIActualitesFragment;
import fr.sylatro.fragments.PICalendrierFragment;
import fr.sylatro.fragments.PILigueFragment;
import fr.sylatro.fragments.PISiteFavorisFragment;
import fr.sylatro.fragments.PIVideosFragment;
import fr.sylatro.models.PILigue;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIMainActivity extends PISuperMainActivity {

	/**
	 * Assigned in initViews, then read by the delayed splash runnable and by the menu click
	 * handlers.
	 */
	public RelativeLayout splashLayout;
	public DrawerLayout drawerLayout;
	public RelativeLayout menuLayout;
	public LinearLayout mainLayout;

	/**
	 * Competitions parsed from the web-service response. It is emptied in initViews, filled by
	 * GetCompetitions and read by loadMenu to build menu rows.
	 */
	private ArrayList<PILigue> arrayOfLigues;

	/**
	 * Created in onCreate, shown from its load callback and released in onDestroy.
	 */
	private InterstitialAd interstitialAd;

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////////// LIFECYCLES ///////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views, or findViewById would find
		// nothing.
		this.setContentView(R.layout.activity_main);

		// Initialisation des vues
		this.initViews();

		// The Handler is made on the main thread, so the runnable swaps splash for main content
		// there after 2000 ms. The swap does not wait for the competitions or the ad.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				PIMainActivity.this.splashLayout.setVisibility(View.INVISIBLE);
				PIMainActivity.this.mainLayout.setVisibility(View.VISIBLE);
			}
		}, 2000);

		// Affiche par défaut le fragment des actus
		PIActualitesFragment fragmentActu = new PIActualitesFragment();
		// Same news fragment and feed URL that the news menu entry opens.
		fragmentActu.url = this.getString(R.string.kFluxActu);
		this.setFragment(fragmentActu, false);

		// Initialisation de la pub
		AudienceNetworkAds.initialize(this);
		// The ads SDK is initialised before the interstitial is built and loaded below.
		AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);

		// The placement id comes from the fb_intertitiel string resource.
		this.interstitialAd = new InterstitialAd(this, this.getString(R.string.fb_intertitiel));
		this.interstitialAd.setAdListener(new InterstitialAdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError)
			{
				// Failures are only printed; the ad is not retried or shown.
				System.out.println("pub error " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				// Shows the ad the moment it loads, over whichever layout is visible then.
				PIMainActivity.this.interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad)
			{
			}

			@Override
			public void onInterstitialDismissed(Ad ad)
			{
			}

			@Override
			public void onInterstitialDisplayed(Ad ad)
			{
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
			}
		});
		// Loading is asynchronous; the outcome arrives through the listener above.
		this.interstitialAd.loadAd();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the ad before the activity is torn down; it is never null here because onCreate
		// assigns it.
		this.interstitialAd.destroy();
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////////// PRIVATE ////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private void initViews()
	{
		this.splashLayout = this.findViewById(R.id.splashLayout);
		this.drawerLayout = this.findViewById(R.id.drawerLayout);
		this.menuLayout = this.findViewById(R.id.menuLayout);
		this.mainLayout = this.findViewById(R.id.mainLayout);

		// Locked closed, so user gestures cannot open the drawer, while the closeDrawer calls in
		// the menu handlers still work.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		this.splashLayout.setVisibility(View.VISIBLE);

		// A fresh empty list is set before the task starts, so parsing appends to nothing stale.
		this.arrayOfLigues = new ArrayList<PILigue>();

		// Get ligues
		GetCompetitions getCompetitions = new GetCompetitions();
		// The menu is built only from this task's success path, in onPostExecute.
		getCompetitions.startTask();
	}

	/**
	 * Fetches competitions and parses each "ligues" entry into a PILigue in doInBackground, then
	 * builds the menu in onPostExecute.
	 */
	public class GetCompetitions extends PIAsyncTask
	{
		/**
		 * Kept on the task so onPostExecute can test the same success condition as the parsing
		 * step.
		 */
		public PIResultFlux resultFlux;

		@Override
		protected Void doInBackground(Void... arg0)
		{
			this.resultFlux = PIWebServices.getCompetitionsWithHandler(PIMainActivity.this);

			// Only a successful response with a result object is parsed; otherwise arrayOfLigues
			// stays empty.
			if (this.resultFlux.isSuccess() && this.resultFlux.getResultDict() != null)
			{
				/* Get Ligues de la réponse webservice */
				JSONArray jsonListeLigues = null;
				try
				{
					// A missing or non-array "ligues" key is logged and leaves jsonListeLigues
					// null, so no competition is added.
					jsonListeLigues = this.resultFlux.getResultDict().getJSONArray("ligues");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (jsonListeLigues != null)
				{
					for (int i = 0; i < jsonListeLigues.length(); i++)
					{
						JSONObject jsonObject = null;
						try
						{
							// A failed read is logged and only that element is skipped. For
							// example, with three entries where index 1 fails, two competitions
							// are added.
							jsonObject = (JSONObject) jsonListeLigues.get(i);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						if (jsonObject != null)
						{
							// Competitions are appended in JSON order, which becomes the order of
							// the menu rows.
							PILigue ligue = new PILigue(jsonObject, PIMainActivity.this);
							PIMainActivity.this.arrayOfLigues.add(ligue);
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// On failure loadMenu is never called, so the menu entries get no click listeners.
			if (this.resultFlux.isSuccess() && this.resultFlux.getResultDict() != null)
			{
				PIMainActivity.this.loadMenu();
			}
		}
	}

	private void loadMenu()
	{
		// Click actualités
		LinearLayout actualitesLayout = this.findViewById(R.id.actualitesLayout);
		// Mirrors the default fragment opened in onCreate.
		actualitesLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				PIActualitesFragment fragment = new PIActualitesFragment();
				fragment.url = PIMainActivity.this.getString(R.string.kFluxActu);
				PIMainActivity.this.setFragment(fragment, false);
				PIMainActivity.this.drawerLayout.closeDrawer(PIMainActivity.this.menuLayout);
			}
		});

		// Click Ligues
		LinearLayout competitionsLayout = this.findViewById(R.id.competLayout);

		// Récupération des LinearLayout du menu
		LinearLayout videosLayout = this.findViewById(R.id.videosLayout);
		LinearLayout notezLayout = this.findViewById(R.id.notezLayout);
		LinearLayout contactLayout = this.findViewById(R.id.contactLayout);
		LinearLayout siteParSiteLayout = this.findViewById(R.id.siteParSiteLayout);
		LinearLayout programmeLayout = this.findViewById(R.id.programmeLayout);

		// Contact
		contactLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_SENDTO with a bare "mailto:" limits the handlers to mail apps. The
				// recipient comes from the contact_mail resource and goes in EXTRA_EMAIL as an
				// array.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { PIMainActivity.this.getString(R.string.contact_mail) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, PIMainActivity.this.getString(R.string.app_name) + " support");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				// Opens a chooser titled "Contact" rather than a default mail app.
				PIMainActivity.this.startActivity(Intent.createChooser(emailIntent, "Contact"));
			}
		});

		// Noter l'application
		notezLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The store details page is built from the package_name resource.
				Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PIMainActivity.this.getString(R.string.package_name)));
				PIMainActivity.this.startActivity(ratingIntent);
			}
		});

		// Programmes tv
		programmeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PICalendrierFragment calendrierFragment = new PICalendrierFragment();
				PIMainActivity.this.setFragment(calendrierFragment, false);
				PIMainActivity.this.drawerLayout.closeDrawer(PIMainActivity.this.menuLayout);
			}
		});

		// Ouvre le fragment liste des sites
		siteParSiteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PISiteFavorisFragment favorisFragment = new PISiteFavorisFragment();
				PIMainActivity.this.setFragment(favorisFragment, false);
				PIMainActivity.this.drawerLayout.closeDrawer(PIMainActivity.this.menuLayout);
			}
		});

		// Ouvre le fragment vidéos
		videosLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				PIVideosFragment fragment = new PIVideosFragment();
				PIMainActivity.this.setFragment(fragment, false);
				PIMainActivity.this.drawerLayout.closeDrawer(PIMainActivity.this.menuLayout);
			}
		});

		// Layout du lien vers le réseau social (Twitter)
		RelativeLayout socialSectionLayout = this.findViewById(R.id.socialSectionLayout);
		LinearLayout socialLayout = this.findViewById(R.id.socialLayout);

		// The social section appears only when the url_twitter resource is non-empty; otherwise
		// GONE removes both layouts and their space.
		if (this.getString(R.string.url_twitter).length() > 0)
		{
			socialSectionLayout.setVisibility(View.VISIBLE);
			socialLayout.setVisibility(View.VISIBLE);
			socialLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PIMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PIMainActivity.this.getString(R.string.url_twitter))));
				}
			});
		}
		else
		{
			socialSectionLayout.setVisibility(View.GONE);
			socialLayout.setVisibility(View.GONE);
		}

		// Ajout des différentes ligues disponible dynamiquement
		for (final PILigue ligue : this.arrayOfLigues)
		{
			// Each competition gets a row built in code, with its height given by
			// PIUtils.getValueInDP(this, 46).
			LinearLayout competitionLayout = new LinearLayout(this);
			competitionLayout.setOrientation(LinearLayout.HORIZONTAL);
			competitionLayout.setGravity(Gravity.CENTER_VERTICAL);
			competitionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(this, 46)));

			ImageView logoImageView = new ImageView(this);
			// The icon box is PIUtils.getValueInDP(this, 30) square, with a left margin from
			// PIUtils.getValueInDP(this, 5).
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(this, 30), PIUtils.getValueInDP(this, 30));
			imageParams.setMargins(PIUtils.getValueInDP(this, 5), 0, 0, 0);
			logoImageView.setLayoutParams(imageParams);

			// Prefix tests are case-sensitive and the first match wins. A name starting "Coupe"
			// gets the coupe icon, while one starting "ligue" in lower case matches nothing. An
			// unmatched name leaves the ImageView empty but still taking its space.
			if (ligue.getNom().startsWith("Ligue"))
			{
				logoImageView.setImageResource(R.drawable.ligue);
			}
			else if (ligue.getNom().startsWith("Champions"))
			{
				logoImageView.setImageResource(R.drawable.coupe);
			}
			else if (ligue.getNom().startsWith("Europa"))
			{
				logoImageView.setImageResource(R.drawable.coupe);
			}
			else if (ligue.getNom().startsWith("Coupe"))
			{
				logoImageView.setImageResource(R.drawable.coupe);
			}
			else if (ligue.getNom().startsWith("Trophée"))
			{
				logoImageView.setImageResource(R.drawable.coupe);
			}
			competitionLayout.addView(logoImageView);

			TextView competitionTextView = new TextView(this);
			// The label fills the rest of the row, left-aligned and vertically centred.
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			textViewParams.setMargins(PIUtils.getValueInDP(this, 5), 0, 0, 0);
			competitionTextView.setLayoutParams(textViewParams);
			competitionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			competitionTextView.setText(ligue.getNom());
			competitionTextView.setTextColor(Color.WHITE);
			competitionTextView.setTextSize(12);
			competitionLayout.addView(competitionTextView);

			// Rows are appended to competLayout, never replacing what it already holds.
			competitionsLayout.addView(competitionLayout);

			// The loop variable is final, so each listener captures its own competition and opens
			// a PILigueFragment for it.
			competitionLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PILigueFragment ligueFragment = new PILigueFragment();
					ligueFragment.ligue = ligue;
					PIMainActivity.this.setFragment(ligueFragment, false);
					PIMainActivity.this.drawerLayout.closeDrawer(PIMainActivity.this.menuLayout);
				}
			});
		}
	}

}
