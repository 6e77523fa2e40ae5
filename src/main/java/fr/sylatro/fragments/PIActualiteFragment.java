/*
 * Shows one news article in detail and lets the user step to the previous or next article of the
 * list it was given. The caller fills arrayOfArticles, article and indexArticle before the view is
 * built, because initViews starts a GetArticle at once. GetArticle fetches the article's HTML and
 * detail image off the UI thread and stores them on the shared article. Back on the UI thread it
 * calls loadArticle, which fills the title, date, source, image and WebView. While a fetch runs,
 * the scroll view is hidden and the progress bar shown; the WebView's onPageFinished swaps them
 * back.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.activities.PIBrowserActivity;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIArticle;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class PIActualiteFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host, so any host that is not a PIMainActivity fails there
	 * with a ClassCastException; used for navigation, web service calls, started activities and
	 * the error dialog.
	 */
	private PIMainActivity activity;

	/**
	 * indexArticle must point at article inside arrayOfArticles; the up and down arrows change
	 * both together before fetching.
	 */
	public ArrayList<PIArticle> arrayOfArticles;
	public PIArticle article;
	public int indexArticle;

	/**
	 * Stays null until the first loadArticle, which is why onPause and onResume test it.
	 */
	private WebView contentWebView;

	private ProgressBar waitProgressBar;
	private ScrollView articleScrollView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.activity = (PIMainActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_actualite, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is first non-null after onCreateView, and onActivityCreated runs after it, so
		// the findViewById calls in initViews succeed here.
		this.initViews();
	}

	public void initViews() {
		ImageView backImageView = this.getView().findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.back(true);
			}
		});

		this.waitProgressBar = this.getView().findViewById(R.id.waitProgressBar);
		this.articleScrollView = this.getView().findViewById(R.id.articleScrollView);

		ImageView upImageView = this.getView().findViewById(R.id.upImageView);
		ImageView downImageView = this.getView().findViewById(R.id.downImageView);

		upImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first article the up arrow does nothing.
				if (indexArticle == 0) {
					return;
				}

				// The index and article change before the task starts, because GetArticle reads
				// the fragment's article when it runs.
				indexArticle -= 1;
				article = arrayOfArticles.get(indexArticle);

				// Content stays hidden until the WebView's onPageFinished shows it again.
				articleScrollView.setVisibility(View.GONE);
				waitProgressBar.setVisibility(View.VISIBLE);

				new GetArticle().startTask();
			}
		});

		downImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5 articles, index 4 is the last and 4 >= 5 - 1 stops here; an empty list
				// gives 0 >= -1, so get is never called on it.
				if (indexArticle >= arrayOfArticles.size() - 1) {
					return;
				}

				indexArticle += 1;
				article = arrayOfArticles.get(indexArticle);

				articleScrollView.setVisibility(View.GONE);
				waitProgressBar.setVisibility(View.VISIBLE);

				new GetArticle().startTask();
			}
		});

		// First fetch, for the article the caller set.
		new GetArticle().startTask();
	}

	private void loadArticle() {
		// The fragment may have lost its view between the fetch and this call; nothing is filled
		// then.
		if (this.getView() == null) {
			return;
		}

		// The server's date form; when parsing fails, date stays null and the title shows the raw
		// string instead.
		SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = inputFormatter.parse(this.article.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat newFormat = null;

		// Comparing both days as yyyy-MM-dd strings tells a same-day article apart: one at 20:00
		// today reads "Aujourd'hui à 20:00", any other day reads "Le dd/MM/yyyy à 20:00". The
		// doubled quote inside the pattern prints one apostrophe.
		SimpleDateFormat dateFormatNow = new SimpleDateFormat("yyyy-MM-dd");
		String dateNow = dateFormatNow.format(new Date());

		String articleDate = date == null ? "" : dateFormatNow.format(date);

		if (dateNow.equals(articleDate) == true) {
			newFormat = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
		} else {
			newFormat = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
		}

		// The same placeholder shows while loading, for an empty URL and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.vide)//
				.cacheInMemory(true)//
				.showImageForEmptyUri(R.drawable.vide)//
				.showImageOnFail(R.drawable.vide)//
				.build();

		TextView actuTitreTextView = this.getView().findViewById(R.id.actuTitreTextView);
		// Title in bold black, then the date in grey, both built as HTML.
		actuTitreTextView.setText(Html.fromHtml("<font color=#000000><b>" + this.article.getTitre()
				+ "</b></font> - <font color=#878787>" + (date == null ? this.article.getDate() : newFormat.format(date)) + "</font>"));

		TextView lienTextView = this.getView().findViewById(R.id.lienTextView);
		// The listener reads article when clicked, so after stepping it opens the link of the
		// article now shown.
		lienTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PIBrowserActivity.class);

				intent.putExtra("url", article.getLien());
				intent.putExtra("is_splashscreen", false);

				startActivity(intent);
			}
		});

		TextView fournisseurTextView = this.getView().findViewById(R.id.fournisseurTextView);
		fournisseurTextView.setText(this.article.getFournisseur());

		ImageView articleImageView = this.getView().findViewById(R.id.articleImageView);

		// The detail image URL is the one GetArticle stored from the answer's "image" key.
		ImageLoader.getInstance().displayImage(this.article.getImageDetail(),  articleImageView, options);

		String html = "<html><head>";
		html += "<style type=\"text/css\">";
		html += "body {color: #000000; padding:0px;font-size:12px;font-family:Helvetica; text-align: justify;} img {border:0px; max-width:300px;height: auto !important; display: block; margin-left: auto;margin-right: auto; } strong {font-size:10px;}";
		// Masking with 0xFFFFFF drops the alpha byte, so a resource colour 0xFF2E7D32 gives
		// "#2E7D32" for links.
		html += "a:link {color:" + String.format("#%06X", 0xFFFFFF & this.getResources().getColor(R.color.kColorPrincipal)) + "}";

		html += "</style>";

		html += "<meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0\"/>";
		html += "</head><body  style=\"background-color: transparent;\">";

		// The server's article HTML goes unchanged into the body, after the style block and before
		// the appended script.
		html += this.article.getHtml();

		html += "<script async src=\"//platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";

		html += "</body></html>";

		this.contentWebView = this.getView().findViewById(R.id.contentWebView);

		this.contentWebView.setFocusable(false);
		this.contentWebView.setHorizontalScrollBarEnabled(false);

		this.contentWebView.getSettings().setSupportZoom(false);
		this.contentWebView.getSettings().setBuiltInZoomControls(false);
		// JavaScript is on so that the script appended at the end of the body can run.
		this.contentWebView.getSettings().setJavaScriptEnabled(true);
		this.contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The article's link is the base URL, so relative URLs in the HTML resolve against the
		// article's page.
		this.contentWebView.loadDataWithBaseURL(this.article.getLien(), html, "text/html", "UTF-8", null);
		// The client is replaced on each load; it answers for every later link and for the end of
		// the load.
		this.contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link followed inside the article goes to an ACTION_VIEW intent, and
				// returning true keeps the WebView on the article.
				Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

				activity.startActivity(myWebLink);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				waitProgressBar.setVisibility(View.GONE);
				articleScrollView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The WebView is paused and resumed with the fragment once it exists.
		if (this.contentWebView != null)
		{
			this.contentWebView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (this.contentWebView != null)
		{
			this.contentWebView.onResume();
		}
	}

	/**
	 * Inner task that reads and writes the fragment's article; the network call runs in
	 * doInBackground and the views are touched only in onPostExecute.
	 */
	public class GetArticle extends PIAsyncTask {
		public PIResultFlux resultFlux;

		@Override
		protected Void doInBackground(Void... params) {
			// The article id is read on the background thread when the task runs.
			this.resultFlux = PIWebServices.getArticleDetailForId(activity, article.getIdArticle());

			// An answer whose body is an array leaves resultDict null, so nothing is stored and
			// onPostExecute shows the error.
			if (this.resultFlux.isSuccess() == true && this.resultFlux.getResultDict() != null) {

				try {
					// Each key has its own try, so a missing "image" still keeps the new "html",
					// and a missing key leaves the earlier value.
					article.setHtml(this.resultFlux.getResultDict().getString("html"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

                try
                {
                    article.setImageDetail(this.resultFlux.getResultDict().getString("image"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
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
			// Same test as in the background, so loadArticle runs only after a usable answer.
			if (this.resultFlux.isSuccess() == true && this.resultFlux.getResultDict() != null) {
				loadArticle();

			} else {
				// On failure the spinner goes and the scroll view stays hidden; the dialog's OK
				// only closes it.
				waitProgressBar.setVisibility(View.GONE);

				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
		}
	}
}
