package fr.sylatro.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.models.PIArticle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter for articles: the row at position 0 uses the large first layout, other rows the
 * second layout, and rows flagged as pub show a native banner ad.
 */
public class PIArticlesAdapter extends ArrayAdapter<PIArticle> {

	private Activity context;

	public List<PIArticle> items;

	private LayoutInflater mInflater;

	private DisplayImageOptions optionsImage;

	/**
	 * Only the most recent ad request is kept; onAdLoaded ignores any older ad that finishes
	 * loading.
	 */
	private NativeBannerAd nativeBannerAd;


	public PIArticlesAdapter(Activity context, int textViewResourceId, List<PIArticle> items) {
		super(context, textViewResourceId, items);
		this.context = context ;
		this.items = items;
		this.mInflater = LayoutInflater.from(context);

		this.optionsImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.vide)		// met une image pendant le chargement
				.cacheInMemory(true)						// peut stocker en mémoire
				.showImageForEmptyUri(R.drawable.vide)		// met une image si l'URL est vide
				.showImageOnFail(R.drawable.vide)			// met une image s'il y eu une erreur
				.build();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are recycled, so every branch below must set the visibility of all three layouts.
		if (convertView == null) {

			convertView = this.mInflater.inflate(R.layout.row_articles, parent, false);


			holder = new ViewHolder();
			holder.firstLayout = convertView.findViewById(R.id.firstLayout);
			holder.secondLayout = convertView.findViewById(R.id.secondLayout);
			holder.pubLayout = convertView.findViewById(R.id.pubLayout);

			holder.firstImageView = convertView.findViewById(R.id.firstImageView);
			holder.secondImageView = convertView.findViewById(R.id.secondImageView);

			holder.firstTitreTextView = convertView.findViewById(R.id.firstTitreTextView);
			holder.secondTitreTextView = convertView.findViewById(R.id.secondTitreTextView);

			holder.firstDetailTextView = convertView.findViewById(R.id.firstDetailTextView);
			holder.secondDetailTextView = convertView.findViewById(R.id.secondDetailTextView);

			holder.nativeAdLayout = convertView.findViewById(R.id.native_banner_ad_container);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final PIArticle article = items.get(position);


		// A new NativeBannerAd is requested each time an ad row is bound, including on scroll
		// back.
		if(article.isPub()) {
			// On masque le layout d'article
			holder.firstLayout.setVisibility(View.GONE);
			holder.secondLayout.setVisibility(View.GONE);
			holder.pubLayout.setVisibility(View.VISIBLE);

			// On charge la bannière pub
			nativeBannerAd = new NativeBannerAd(context, this.context.getString(R.string.fb_banniere_native));
			// The holder is copied to a final variable so the listener can reach it after getView
			// returns.
			final ViewHolder finalHolder = holder;
			nativeBannerAd.setAdListener(new NativeAdListener() {
				@Override
				public void onMediaDownloaded(Ad ad) {
					// Native ad finished downloading all assets
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Native ad failed to load
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Native ad is loaded and ready to be displayed
					if (nativeBannerAd == null || nativeBannerAd != ad) {
						// Only the most recently requested ad is displayed
						return;
					}
					// Inflate Native Ad into Container
					inflateAd(nativeBannerAd, finalHolder.nativeAdLayout);
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Native ad clicked
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Native ad impression
				}
			});

			// Request an ad
			nativeBannerAd.loadAd();

		} else {
			// On masque la bannière pub
			holder.pubLayout.setVisibility(View.GONE);

			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = null;
			try {
				// getDate follows yyyy-MM-dd HH:mm:ss, e.g. "2020-01-05 14:30:00"; if parsing
				// fails, time stays null and the date is shown as it came.
				time = parserSDF.parse( article.getDate() ) ;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Si la date de l'article == à la date d'aujourd'hui
			SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy-MM-dd");
			String actualDate = sdfYear.format(new Date());
			String articleDate = time == null ? "" : sdfYear.format(time);


			SimpleDateFormat timeFormat ;
			// Compares calendar days as strings: same day shows "Aujourd'hui à 14:30", otherwise
			// "Le 05/01/2020 à 14:30". Doubled quotes inside the pattern give a literal
			// apostrophe.
			if(actualDate.equals(articleDate)) {
				timeFormat = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
			} else {
				timeFormat = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm") ;
			}
			String dateAffichee = time == null ? article.getDate() : timeFormat.format(time);


			if(position == 0) {

				holder.firstLayout.setVisibility(View.VISIBLE);
				holder.secondLayout.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImage( article.getImage(), holder.firstImageView, this.optionsImage);

				String article_titre = "<font color=#000000><b>" + article.getTitre() + "</b></font>" +" - <font color=#878787>" + dateAffichee + "</font>";
				holder.firstTitreTextView.setText(Html.fromHtml(article_titre));

				// getColor returns a signed int, inserted as decimal inside the font tag. The
				// regexes strip newlines, p tags and img tags from the summary before
				// Html.fromHtml.
				String article_detail = "<font color=" + this.context.getResources().getColor(R.color.kColorSecondair) + "><b>" + article.getFournisseur() + "</b></font> - " + article.getResume().replaceAll("\n", "").replaceAll("</p>", "").replaceAll("<p>", "").replaceAll("(<(/)img>)|(<img.+?>)","");
				holder.firstDetailTextView.setText(Html.fromHtml(article_detail));

				System.out.println("detail ="+article_detail);

			} else {

				holder.firstLayout.setVisibility(View.GONE);
				holder.secondLayout.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage( article.getImage(), holder.secondImageView, this.optionsImage);

				String article_titre = "<font color=#000000><b>" + article.getTitre() + "</b></font>" +" - <font color=#878787>" + dateAffichee + "</font>";
				holder.secondTitreTextView.setText(Html.fromHtml(article_titre));

				String article_detail = "<font color=" + this.context.getResources().getColor(R.color.kColorSecondair) + "><b>" + article.getFournisseur() + "</b></font> - " + article.getResume().replaceAll("\n", "").replaceAll("</p>", "").replaceAll("<p>", "").replaceAll("(<(/)img>)|(<img.+?>)","");
				holder.secondDetailTextView.setText(Html.fromHtml(article_detail));
			}


		}


		return convertView;
	}

	/**
	 * Each load replaces the ad view in nativeAdLayout, so a recycled row shows one ad.
	 */
	private void inflateAd(NativeBannerAd nativeBannerAd, NativeAdLayout nativeAdLayout) {
		// Unregister last ad
		nativeBannerAd.unregisterView();
		// A recycled row keeps the ad view of its last load
		nativeAdLayout.removeAllViews();

		// Add the Ad view into the ad container.
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflate the Ad view.

		LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false);
		nativeAdLayout.addView(adView);

		// Add the AdOptionsView
		RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
		adChoicesContainer.removeAllViews();
		// Clears the container before adding so only one AdOptionsView is ever present.
		adChoicesContainer.addView(adOptionsView, 0);

		// Create native UI using the ad metadata.
		TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
		TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
		TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
		AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
		Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(
				nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
		nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
		sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		// Only the title and the call-to-action button react to clicks.
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
		nativeBannerAd.registerViewForInteraction(
				adView,
				nativeAdIconView,
				clickableViews);
	}

	static class ViewHolder{
		LinearLayout firstLayout;
		LinearLayout secondLayout;
		LinearLayout pubLayout;

		ImageView firstImageView;
		ImageView secondImageView;

		TextView firstTitreTextView;
		TextView secondTitreTextView;

		TextView firstDetailTextView;
		TextView secondDetailTextView;

		NativeAdLayout nativeAdLayout;

	}
}
