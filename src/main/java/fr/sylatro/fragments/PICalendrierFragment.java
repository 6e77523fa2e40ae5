/*
 * Shows the match calendar. Once the activity is created, the fragment sets up the image options
 * and a banner ad, then initViews wires the menu button and starts GetCalendrier.
 * GetCalendrier.doInBackground turns each JSON row from PIWebServices.getCalendrier into a PIMatch
 * in arrayOfMatchs. onPostExecute either reports a failure in a dialog or reveals the scroll view
 * and calls loadCalendrier. loadCalendrier adds one row per match in list order, then scrolls so
 * the first match that is neither finished nor live sits at the top.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIChaine;
import fr.sylatro.models.PIMatch;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PICalendrierFragment extends Fragment {

    /**
     * Host activity, set in onAttach. The menu button opens its drawerLayout and menuLayout, and
     * it is passed as the Context to the web service, the models and the new image views.
     */
    private PIMainActivity activity;

    /**
     * Created in onActivityCreated and released in onDestroy.
     */
    private AdView adView;

    private ProgressBar waitProgressBar;

    /**
     * Filled by GetCalendrier.doInBackground in the order the server returned the rows, and read
     * in that same order by loadCalendrier.
     */
    private ArrayList<PIMatch> arrayOfMatchs;

    private ScrollView resultatsScrollView;
    private LinearLayout resultatsContentLayout;

    /**
     * Shared by every team logo and channel logo load, so every placeholder and failure case shows
     * the same drawable.
     */
    private DisplayImageOptions optionsImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that is not a PIMainActivity throws ClassCastException here.
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendrier, container, false);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // R.drawable.vide is shown while loading, when the URI is empty and when loading fails.
        // Loaded images are cached in memory, so a logo repeated across rows is not fetched again.
        optionsImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();

        // The banner goes into banner_container and starts loading at once. getView() is non-null
        // here because onCreateView has already returned the layout.
        adView = new AdView(activity, getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        initViews();
    }

    public void onDestroy() {
        // Null when onActivityCreated never ran, for example when the fragment is destroyed before
        // its view is set up.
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
        resultatsScrollView = getView().findViewById(R.id.resultatsScrollView);
        resultatsContentLayout = getView().findViewById(R.id.resultatsContentLayout);

        // A fresh list is made before the task starts, so the task appends only this load's
        // matches.
        arrayOfMatchs = new ArrayList<PIMatch>();

        GetCalendrier getCalendrier = new GetCalendrier();
        getCalendrier.startTask();
    }

    /**
     * Appends one row per match to resultatsContentLayout without clearing it first.
     */
    private void loadCalendrier() {
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Scroll offset, which grows by PIUtils.getValueInDP(activity, 150) for each row drawn
        // before the first upcoming match. Example: two finished matches, then one live, then
        // upcoming ones give three times that value.
        int dateActuellePassee = 0;
        // Turns true at the first match that is neither finished nor live and stays true. After
        // that, no row adds to the offset, whatever its state.
        boolean enCoursAvenir = false;
        // Today is told by the calendar day, not by the whole date and time.
        SimpleDateFormat jourFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (PIMatch match : arrayOfMatchs) {
            LinearLayout rowResultatLayout = (LinearLayout) inflater.inflate(R.layout.row_resultat, resultatsContentLayout, false);

            ImageView pictoDomImageView = rowResultatLayout.findViewById(R.id.pictoDomImageView);
            TextView equipeDomTextView = rowResultatLayout.findViewById(R.id.equipeDomTextView);
            // A logo is requested only for a non-empty URL; otherwise the image view keeps what
            // the row layout gives it.
            if (match.getDomicileLogo() != null && match.getDomicileLogo().length() > 0)
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), pictoDomImageView, optionsImage);
            equipeDomTextView.setText(match.getDomicileNom());

            ImageView pictoExtImageView = rowResultatLayout.findViewById(R.id.pictoExtImageView);
            TextView equipeExtTextView = rowResultatLayout.findViewById(R.id.equipeExtTextView);
            if (match.getExterieurLogo() != null && match.getExterieurLogo().length() > 0)
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), pictoExtImageView, optionsImage);
            equipeExtTextView.setText(match.getExterieurNom());

            TextView scoreTextView = rowResultatLayout.findViewById(R.id.scoreTextView);
            TextView statusTextView = rowResultatLayout.findViewById(R.id.statusTextView);
            TextView dateTextView = rowResultatLayout.findViewById(R.id.dateTextView);
            TextView journeeTextView = rowResultatLayout.findViewById(R.id.journeeTextView);

            // Finished and live matches show the score with a status label; any other match shows
            // " - " and no status text from code. All three cases format the date the same way.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore()+" - "+match.getExterieurScore());
                statusTextView.setText(getString(R.string.Termine));

                // The server date is parsed as yyyy-MM-dd HH:mm:ss in the device's default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                // fmtOut is chosen by comparing calendar days. A match on the same day as the
                // device clock gets the today wording with hour and minute, and any other day,
                // past or future, gets day/month/year and time.
                SimpleDateFormat fmtOut = null;
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing failed, date is null and format throws here.
                if (jourFormat.format(new Date()).equals(jourFormat.format(date)))
                    fmtOut = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                else
                    fmtOut = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                dateTextView.setText(fmtOut.format(date));
                journeeTextView.setText(match.getJournee());
            } else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore()+" - "+match.getExterieurScore());
                statusTextView.setText(getString(R.string.En_direct));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                SimpleDateFormat fmtOut = null;
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (jourFormat.format(new Date()).equals(jourFormat.format(date)))
                    fmtOut = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                else
                    fmtOut = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                dateTextView.setText(fmtOut.format(date));
                journeeTextView.setText(match.getJournee());
            } else {
                // Set before the offset check at the end of the loop, so this first upcoming row
                // adds nothing and the scroll stops at its start.
                if (!enCoursAvenir) {
                    enCoursAvenir = true;
                }

                scoreTextView.setText(" - ");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                SimpleDateFormat fmtOut = null;
                try {
                    date = sdf.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (jourFormat.format(new Date()).equals(jourFormat.format(date)))
                    fmtOut = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                else
                    fmtOut = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                dateTextView.setText(fmtOut.format(date));
                journeeTextView.setText(match.getJournee());
            }

            LinearLayout chainesLayout = rowResultatLayout.findViewById(R.id.chainesLayout);
            // Channels without a logo URL are skipped and do not use up the first-position slot.
            if (match.getArrayOfChaines().size() > 0) {
                // Only the first logo actually added gets no left margin; each later one gets a
                // PIUtils.getValueInDP(activity, 5) gap. Example: channels [no logo, A, B] give A
                // no margin and B the gap.
                boolean premiereViewAjoutee = true;
                for (PIChaine chaine : match.getArrayOfChaines()) {
                    if (chaine.getLogoChaine() != null && chaine.getLogoChaine().length() > 0) {
                        ImageView pictoImageView = new ImageView(activity);
                        // Each logo box is getValueInDP(activity, 25) by getValueInDP(activity,
                        // 15), and FIT_CENTER scales the picture inside it without cropping.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 15));
                        if (!premiereViewAjoutee) {
                            layoutParams.setMargins(PIUtils.getValueInDP(activity, 5), 0, 0, 0);
                        }
                        if (premiereViewAjoutee) {
                            layoutParams.setMargins(0, 0, 0, 0);
                            premiereViewAjoutee = false;
                        }
                        pictoImageView.setLayoutParams(layoutParams);
                        pictoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        chainesLayout.addView(pictoImageView);
                        ImageLoader.getInstance().displayImage(chaine.getLogoChaine(), pictoImageView, optionsImage);
                    }

                }
            }

            if (!enCoursAvenir)
                dateActuellePassee += PIUtils.getValueInDP(activity, 150);
            resultatsContentLayout.addView(rowResultatLayout);
        }

        final int dateActuellePasseeFinal = dateActuellePassee;
        // Posted so the scroll runs after the new rows are laid out; scrollTo clamps to the
        // content size that is current when it runs.
        resultatsScrollView.post(new Runnable() {
            @Override
            public void run() {
                resultatsScrollView.scrollTo(0, dateActuellePasseeFinal);
            }
        });
    }

    public class GetCalendrier extends PIAsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... voids) {
            resultFlux = PIWebServices.getCalendrier(activity);

            // Nothing is parsed on failure or when there is no array; onPostExecute makes the same
            // test to choose the error dialog.
            if (resultFlux.isSuccess() &&
                    resultFlux.getResultArray() != null) {
                for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                    JSONObject row = null;
                    try {
                        // A JSONException here leaves row null, so only that entry is skipped and
                        // the rest still load.
                        row = (JSONObject) resultFlux.getResultArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (row != null) {
                        PIMatch match = new PIMatch(row, activity);
                        arrayOfMatchs.add(match);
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
                // The OK listener is empty, so the button only closes the dialog; the list stays
                // hidden and nothing retries the load.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                return;
            }

            // The scroll view is revealed first, then loadCalendrier fills it.
            resultatsScrollView.setVisibility(View.VISIBLE);
            loadCalendrier();
        }
    }

}
