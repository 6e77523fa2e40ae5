/*
 * Shows one league's screen with three tabs: results, a calendar by matchday, and the standings.
 * The data comes from one season request and from one request per matchday. After the host
 * activity is created, onActivityCreated sets up the image options and a banner ad, then initViews
 * wires the tab switching and starts GetResultats. GetResultats fills the standings, results and
 * matchday lists and works out which matchday is current; its onPostExecute draws the results rows
 * and the standings, then starts GetJournee, whose matches loadJournee draws grouped by day.
 * Tapping the matchday title opens SingleChoiceDialogFragment with the matchday labels and this
 * fragment, and selectJournee reloads the calendar for a chosen position. The public ligue field
 * must be set before the view is created, because both initViews and GetResultats read it.
 */
package fr.sylatro.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIChaine;
import fr.sylatro.models.PIEquipeClassement;
import fr.sylatro.models.PIJournee;
import fr.sylatro.models.PILigue;
import fr.sylatro.models.PIMatch;
import fr.sylatro.models.PIResultFlux;
import fr.sylatro.utils.PIAsyncTask;
import fr.sylatro.utils.PIUtils;
import fr.sylatro.utils.SingleChoiceDialogFragment;
import fr.sylatro.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view-building code and the two request tasks. The inner tasks are non-static, so they
 * read and write this fragment's lists and indexes directly.
 */
public class PILigueFragment extends Fragment {
    /**
     * Host activity, cast in onAttach. It is the Context for every view built in code and for the
     * image and web calls, and it supplies the drawer fields used by the menu button.
     */
    private PIMainActivity activity;
    /**
     * Banner created in onActivityCreated and released in onDestroy.
     */
    private AdView adView;

    /**
     * Parents for the standings rows and the results rows. Both are only appended to, and
     * GetResultats fills each of them once.
     */
    private LinearLayout classementContentLayout;
    private LinearLayout resultatsContentLayout;
    /**
     * Parent for the calendar. It is emptied at the start of every loadJournee, so a new matchday
     * replaces the old one.
     */
    private LinearLayout journeeContentLayout;

    /**
     * Hidden when either task finishes, and shown again by selectJournee while a matchday loads.
     */
    private ProgressBar waitProgressBar;

    /**
     * Must be non-null before onActivityCreated: initViews reads its name and GetResultats reads
     * its season id.
     */
    public PILigue ligue;
    /**
     * Filled by GetResultats from the "classement" and "matchs" arrays in server order, then read
     * by loadClassement and loadResultats.
     */
    private ArrayList<PIEquipeClassement> arrayOfClassement;
    private ArrayList<PIMatch> arrayOfResultats;

    /**
     * Matches of the matchday on screen. GetJournee replaces it with a new list on each answer
     * that carries a result array, and loadJournee reads it; it stays null until the first such
     * answer.
     */
    private ArrayList<PIMatch> arrayOfCalendrier;
    /**
     * Matchdays in server order. A position in this list is also the position of that matchday's
     * label in the selection dialog.
     */
    private ArrayList<PIJournee> arrayOfJournees;
    /**
     * Id of the matchday that GetJournee requests. It is 0 when GetResultats found no matchday at
     * the computed index.
     */
    private int currentJournee;
    /**
     * Position in arrayOfJournees of the matchday shown. It is used for the calendar title and as
     * the item the dialog preselects.
     */
    private int indexJournee;

    /**
     * Each tab click makes exactly one of these three VISIBLE and the other two INVISIBLE.
     */
    private ScrollView classementScrollView;
    private ScrollView resultatsScrollView;
    private ScrollView journeeScrollView;

    /**
     * Shows the vide drawable while an image loads, for an empty URI and on failure, and keeps
     * loaded images cached in memory.
     */
    private DisplayImageOptions optionsImage;

    /**
     * ligue is not a constructor parameter, so it is assigned through the public field after
     * construction.
     */
    public PILigueFragment() {
        // Required empty public constructor
    }


    /**
     * Runs before the view exists and keeps the Context for later use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity, since initViews uses drawer
        // fields that belong to PIMainActivity.
        activity = (PIMainActivity) context;
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ligue, container, false);
    }

    /**
     * Runs after onCreateView, so getView() is non-null here and in initViews, which this method
     * calls last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Built before initViews starts GetResultats, because that task's onPostExecute passes
        // these options to every logo load.
        optionsImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();

        // The placement id comes from the fb_banniere string resource, and the banner is 50dp
        // high.
        adView = new AdView(activity, getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);
        // The banner goes into the banner_container layout of the inflated fragment_ligue view.
        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        initViews();
    }

    /**
     * Releases the banner. adView is still null if the fragment is destroyed before
     * onActivityCreated ran.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Wires the menu button and the three tabs, finds the content views, resets the lists and
     * starts the season request. Every getView() call here relies on the view already being
     * created.
     */
    public void initViews(){
        // The menu image opens the host activity's navigation drawer.
        ImageView menuImageView = getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer and the panel it opens are both public fields of the host activity.
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // Kept in a field so that the tasks and selectJournee can hide or show it later.
        waitProgressBar = getView().findViewById(R.id.waitProgressBar);

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        // The league's name becomes the screen title; a null ligue throws here.
        titreTextView.setText(ligue.getNom());

        final TextView resultatsTextView = getView().findViewById(R.id.resultatsTextView);
        final View resultatsLineView = getView().findViewById(R.id.resultatsLineView);
        final TextView calendrierTextView = getView().findViewById(R.id.calendrierTextView);
        final View calendrierLineView = getView().findViewById(R.id.calendrierLineView);
        final TextView classementTextView = getView().findViewById(R.id.classementTextView);
        final View classementLineView = getView().findViewById(R.id.classementLineView);

        // Layout holding the standings tab's label and underline, so hiding it removes that tab.
        RelativeLayout classementLayout = getView().findViewById(R.id.classementLayout);
        // Cups and trophies get no standings tab. The test is a case-sensitive prefix match: a
        // name such as "Coupe A" hides the tab, while "coupe A" would not.
        if (ligue.getNom().startsWith("Coupe") || ligue.getNom().startsWith("Trophée")) {
            classementLayout.setVisibility(View.GONE);
        }

        // Each of the three tab handlers makes its own label bold and shows its own underline and
        // scroll view. It hides the other two of each, so only one tab looks selected at a time.
        resultatsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                calendrierTextView.setTypeface(Typeface.DEFAULT);
                classementTextView.setTypeface(Typeface.DEFAULT);

                resultatsLineView.setVisibility(View.VISIBLE);
                calendrierLineView.setVisibility(View.INVISIBLE);
                classementLineView.setVisibility(View.INVISIBLE);

                resultatsScrollView.setVisibility(View.VISIBLE);
                journeeScrollView.setVisibility(View.INVISIBLE);
                classementScrollView.setVisibility(View.INVISIBLE);
            }
        });

        // Calendar tab: it shows journeeScrollView, which holds what loadJournee builds.
        calendrierTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT);
                calendrierTextView.setTypeface(Typeface.DEFAULT_BOLD);
                classementTextView.setTypeface(Typeface.DEFAULT);

                resultatsLineView.setVisibility(View.INVISIBLE);
                calendrierLineView.setVisibility(View.VISIBLE);
                classementLineView.setVisibility(View.INVISIBLE);

                resultatsScrollView.setVisibility(View.INVISIBLE);
                journeeScrollView.setVisibility(View.VISIBLE);
                classementScrollView.setVisibility(View.INVISIBLE);
            }
        });

        // Standings tab. Its listener is wired even when a cup or trophy hides the tab.
        classementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultatsTextView.setTypeface(Typeface.DEFAULT);
                calendrierTextView.setTypeface(Typeface.DEFAULT);
                classementTextView.setTypeface(Typeface.DEFAULT_BOLD);

                resultatsLineView.setVisibility(View.INVISIBLE);
                calendrierLineView.setVisibility(View.INVISIBLE);
                classementLineView.setVisibility(View.VISIBLE);

                resultatsScrollView.setVisibility(View.INVISIBLE);
                journeeScrollView.setVisibility(View.INVISIBLE);
                classementScrollView.setVisibility(View.VISIBLE);
            }
        });

        // These fields are assigned after the listeners above use them. That works because the
        // listeners read the fields only when a tab is clicked, after this method has returned.
        classementScrollView = getView().findViewById(R.id.classementScrollView);
        resultatsScrollView = getView().findViewById(R.id.resultatsScrollView);
        journeeScrollView = getView().findViewById(R.id.journeeScrollView);

        resultatsContentLayout = getView().findViewById(R.id.resultatsContentLayout);
        classementContentLayout = getView().findViewById(R.id.classementContentLayout);
        journeeContentLayout = getView().findViewById(R.id.journeeContentLayout);

        // New lists are made before the request because GetResultats only appends to them.
        // arrayOfCalendrier is not made here; GetJournee creates it.
        arrayOfClassement = new ArrayList<>();
        arrayOfResultats = new ArrayList<>();
        arrayOfJournees = new ArrayList<>();

        // The only request started when the view opens. The matchday request follows from its
        // onPostExecute.
        new GetResultats().startTask();
    }

    /**
     * Inflates one row_resultat row per match in list order and fills in the names, logos, score,
     * status, date and broadcaster logos. It then scrolls so that the first upcoming match comes
     * near the top.
     */
    private void loadResultats() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Turns true at the first match that is neither finished nor live and never turns back.
        // After that, no match adds to heightToScroll.
        Boolean scrollPasDeResultat = false;
        int heightToScroll = 0;
        for (PIMatch match : arrayOfResultats) {
            // Inflated against resultatsContentLayout without attaching, so the row gets that
            // parent's layout params. It is added at the end of the loop body.
            LinearLayout ligneLayout = (LinearLayout) inflater.inflate(R.layout.row_resultat, resultatsContentLayout, false);

            // Views are looked up inside the inflated row rather than the fragment, so each row
            // fills its own copies.
            ImageView pictoDomImageView = ligneLayout.findViewById(R.id.pictoDomImageView);
            TextView equipeDomTextView = ligneLayout.findViewById(R.id.equipeDomTextView);

            // A missing or empty logo URL skips the load, and the image view stays as the layout
            // defines it.
            if (match.getDomicileLogo() != null && match.getDomicileLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), pictoDomImageView, optionsImage);
            }


            equipeDomTextView.setText(match.getDomicileNom());

            ImageView pictoExtImageView = ligneLayout.findViewById(R.id.pictoExtImageView);
            TextView equipeExtTextView = ligneLayout.findViewById(R.id.equipeExtTextView);

            if (match.getExterieurLogo() != null && match.getExterieurLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), pictoExtImageView, optionsImage);
            }

            equipeExtTextView.setText(match.getExterieurNom());

            TextView scoreTextView = ligneLayout.findViewById(R.id.scoreTextView);
            TextView statusTextView = ligneLayout.findViewById(R.id.statusTextView);


            TextView dateTextView = ligneLayout.findViewById(R.id.dateTextView);
            TextView journeeTextView = ligneLayout.findViewById(R.id.journeeTextView);


            // Finished and live matches show a "home - away" score and a status string. Any other
            // match shows " - " with no status text set, and it stops the scroll height from
            // growing.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());
                statusTextView.setText(getString(R.string.Termine));
                // match.getDate() must follow this pattern and is read in the device's time zone.
                // A failed parse only prints the exception and leaves myDate null, which
                // jourFormatter.format below does not accept, so the date has to parse.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date myDate = null;
                try {
                    myDate = dateFormatter.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf;

                // Both times are reduced to a day string in the same zone, so two times on the
                // same calendar day compare equal whatever their hours.
                SimpleDateFormat jourFormatter = new SimpleDateFormat("yyyy-MM-dd");
                String maintenant = jourFormatter.format(new Date());
                String date = jourFormatter.format(myDate);

                if (maintenant.equals(date)) {
                    // Inside quoted text a doubled quote gives a literal apostrophe. A match at
                    // 20:45 today reads "Aujourd'hui à 20:45"; on any other day it reads "Le
                    // dd/MM/yyyy à 20:45" with that day's numbers.
                    sdf = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                } else {
                    sdf = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                }


                // Formats the match time with the pattern chosen above, in the device's zone.
                String dateFinale = sdf.format(myDate);

                dateTextView.setText(dateFinale);
                journeeTextView.setText(match.getJournee());
            } else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());
                statusTextView.setText(getString(R.string.En_direct));
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date myDate = null;
                try {
                    myDate = dateFormatter.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf;

                SimpleDateFormat jourFormatter = new SimpleDateFormat("yyyy-MM-dd");
                String maintenant = jourFormatter.format(new Date());
                String date = jourFormatter.format(myDate);

                if (maintenant.equals(date)) {
                    sdf = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                } else {
                    sdf = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                }


                String dateFinale = sdf.format(myDate);

                dateTextView.setText(dateFinale);
                journeeTextView.setText(match.getJournee());
            } else {
                // Set before the height test below, so the first upcoming match itself adds
                // nothing.
                scrollPasDeResultat = true;
                scoreTextView.setText(" - ");
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date myDate = null;
                try {
                    myDate = dateFormatter.parse(match.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf;

                SimpleDateFormat jourFormatter = new SimpleDateFormat("yyyy-MM-dd");
                String maintenant = jourFormatter.format(new Date());
                String date = jourFormatter.format(myDate);

                if (maintenant.equals(date)) {
                    sdf = new SimpleDateFormat("'Aujourd''hui à' HH:mm");
                } else {
                    sdf = new SimpleDateFormat("'Le' dd/MM/yyyy 'à' HH:mm");
                }


                String dateFinale = sdf.format(myDate);

                dateTextView.setText(dateFinale);
                journeeTextView.setText(match.getJournee());
            }

            // Scroll down past the finished / live matches
            if (!scrollPasDeResultat) {
                // Adds 150dp, converted to pixels, for each finished or live match before the
                // first upcoming one. Example: finished, finished, live, upcoming, finished gives
                // 3 × 150dp = 450dp, and the last finished match adds nothing because the flag is
                // already true. This lands on the upcoming row only if each row is 150dp tall.
                heightToScroll = heightToScroll + PIUtils.getValueInDP(activity, 150);
            }

            LinearLayout chainesLayout = ligneLayout.findViewById(R.id.chainesLayout);

            // Broadcaster logos sit side by side in the row's chainesLayout. Entries without a
            // logo URL are skipped.
            if (match.getArrayOfChaines().size() > 0) {
                // Debug output only; on Android, System.out goes to logcat.
                System.out.println("Add chaine "+match.getArrayOfChaines().size());
                // Flips only when a logo is actually added. So the first logo shown has no left
                // margin, even if earlier entries had no URL, and every later logo gets a 5dp left
                // margin.
                boolean premiereViewAjoutee = true;
                for (PIChaine chaine : match.getArrayOfChaines()) {
                    if (chaine.getLogoChaine() != null && chaine.getLogoChaine().length() > 0) {
                        ImageView imageLogoChaineView = new ImageView(activity);

                        // Each logo box is 25dp wide by 15dp high, and FIT_CENTER below keeps the
                        // logo's aspect ratio inside it.
                        LinearLayout.LayoutParams layoutParamsLogoChaine = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 15));
                        if (!premiereViewAjoutee) {
                            layoutParamsLogoChaine.setMargins(PIUtils.getValueInDP(activity, 5), 0, 0, 0);
                        }

                        if (premiereViewAjoutee) {
                            premiereViewAjoutee = false;
                        }

                        imageLogoChaineView.setLayoutParams(layoutParamsLogoChaine);
                        imageLogoChaineView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        chainesLayout.addView(imageLogoChaineView);
                        System.out.println("Add chaine");

                        // Loads into the view just added, with the shared placeholder options.
                        ImageLoader.getInstance().displayImage(chaine.getLogoChaine(), imageLogoChaineView, optionsImage);

                    }
                }
            }

            // Appended once filled, so the rows keep the order of arrayOfResultats.
            resultatsContentLayout.addView(ligneLayout);
        }

        // heightToScroll changes inside the loop, so the anonymous Runnable needs a final copy to
        // capture.
        final int heightToScrollFinal = heightToScroll;
        // Posted so the scroll runs after the new rows are laid out. ScrollView clamps scrollTo to
        // its content height, so scrolling before layout could stop short.
        resultatsScrollView.post(new Runnable() {
            @Override
            public void run() {
                resultatsScrollView.scrollTo(0, heightToScrollFinal);
            }
        });
    }

    /**
     * Builds the standings table in code. Leagues whose name starts with "Champion" or "Europa"
     * get one header per group; other leagues get a single header with an EQUIPE label. Each row
     * has a 3dp colour bar, a 30dp position, a 26dp logo, the team name and six 25dp columns
     * (points, played, won, drawn, lost, goal average); the last column has a 5dp right margin, as
     * in the header.
     */
    private void loadClassement() {
        // Case-sensitive prefix test on the league name.
        if (ligue.getNom().startsWith("Champion") || ligue.getNom().startsWith("Europa")) {
            // Group of the previous row. A header is added for the first row and whenever the
            // group differs from the previous row's, so rows must arrive sorted by group: groups
            // A, A, B, A would give three headers, repeating the A header.
            String premierTitre = "";
            for (PIEquipeClassement equipeClassement : arrayOfClassement) {
                boolean creationTitre = false;

                if (premierTitre.length() == 0) {
                    creationTitre = true;
                }

                if (!premierTitre.equals(equipeClassement.getGroupe())) {
                    creationTitre = true;
                }

                // Header row: 20dp high in the secondary colour, with the group name in the wide
                // column and the six column labels in white.
                if (creationTitre) {
                    // En-tete du groupe
                    LinearLayout logoLayout = new LinearLayout(activity);
                    // Horizontal, so the label and the six column titles sit side by side.
                    logoLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams layoutParamsLogoLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
                    logoLayout.setLayoutParams(layoutParamsLogoLayout);

                    logoLayout.setBackgroundColor(getResources().getColor(R.color.kColorSecondair));
                    classementContentLayout.addView(logoLayout);

                    TextView equipeTextView = new TextView(activity);

                    LinearLayout.LayoutParams layoutParamsEquipeTextView = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
                    // In the rows, the team name starts after 3 + 30 + 26 = 59dp. This 63dp margin
                    // starts the header label 4dp further in.
                    layoutParamsEquipeTextView.setMargins(PIUtils.getValueInDP(activity, 63), 0, 0, 0);
                    // With weight 1, the label takes the width that the six fixed 25dp columns
                    // leave.
                    layoutParamsEquipeTextView.weight = 1;
                    equipeTextView.setLayoutParams(layoutParamsEquipeTextView);

                    equipeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    equipeTextView.setTextSize(10);
                    equipeTextView.setTextColor(Color.WHITE);
                    String nomTitre = equipeClassement.getGroupe();
                    equipeTextView.setText(nomTitre);

                    logoLayout.addView(equipeTextView);

                    // Each column title is a 25dp cell, the same width as the value cells in the
                    // rows, so the titles line up over the values.
                    TextView ptsTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsPtsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsPtsTextView.setMargins(0, 0, 0, 0);
                    ptsTextView.setLayoutParams(layoutParamsPtsTextView);

                    ptsTextView.setGravity(Gravity.CENTER);
                    ptsTextView.setTextSize(10);
                    ptsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    ptsTextView.setTextColor(Color.WHITE);
                    String ptsTitle = getString(R.string.PTS);
                    ptsTextView.setText(ptsTitle);

                    logoLayout.addView(ptsTextView);

                    TextView jouesTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsjouesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsjouesTextView.setMargins(0, 0, 0, 0);
                    jouesTextView.setLayoutParams(layoutParamsjouesTextView);

                    jouesTextView.setGravity(Gravity.CENTER);
                    jouesTextView.setTextSize(10);
                    jouesTextView.setTypeface(Typeface.DEFAULT);
                    jouesTextView.setTextColor(Color.WHITE);
                    String jouesTitle = getString(R.string.J);
                    jouesTextView.setText(jouesTitle);

                    logoLayout.addView(jouesTextView);

                    TextView gagnesTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsGagnesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsGagnesTextView.setMargins(0, 0, 0, 0);
                    gagnesTextView.setLayoutParams(layoutParamsGagnesTextView);

                    gagnesTextView.setGravity(Gravity.CENTER);
                    gagnesTextView.setTextSize(10);
                    gagnesTextView.setTypeface(Typeface.DEFAULT);
                    gagnesTextView.setTextColor(Color.WHITE);
                    String gagnesTitle = getString(R.string.G);
                    gagnesTextView.setText(gagnesTitle);

                    logoLayout.addView(gagnesTextView);

                    TextView nulsTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsNulsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsNulsTextView.setMargins(0, 0, 0, 0);
                    nulsTextView.setLayoutParams(layoutParamsNulsTextView);

                    nulsTextView.setGravity(Gravity.CENTER);
                    nulsTextView.setTextSize(10);
                    nulsTextView.setTypeface(Typeface.DEFAULT);
                    nulsTextView.setTextColor(Color.WHITE);
                    String nulsTitle = getString(R.string.N);
                    nulsTextView.setText(nulsTitle);

                    logoLayout.addView(nulsTextView);

                    TextView perdusTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsPerdusTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsNulsTextView.setMargins(0, 0, 0, 0);
                    perdusTextView.setLayoutParams(layoutParamsPerdusTextView);

                    perdusTextView.setGravity(Gravity.CENTER);
                    perdusTextView.setTextSize(10);
                    perdusTextView.setTypeface(Typeface.DEFAULT);
                    perdusTextView.setTextColor(Color.WHITE);
                    String perdusTitle = getString(R.string.P);
                    perdusTextView.setText(perdusTitle);

                    logoLayout.addView(perdusTextView);

                    TextView goalaverageTextView = new TextView(activity);
                    LinearLayout.LayoutParams layoutParamsGoalaverageTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
                    layoutParamsGoalaverageTextView.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
                    goalaverageTextView.setLayoutParams(layoutParamsGoalaverageTextView);

                    goalaverageTextView.setGravity(Gravity.CENTER);
                    goalaverageTextView.setTextSize(10);
                    goalaverageTextView.setTypeface(Typeface.DEFAULT);
                    goalaverageTextView.setTextColor(Color.WHITE);
                    String goalaverageTitle = getString(R.string.plusmoins);
                    goalaverageTextView.setText(goalaverageTitle);

                    logoLayout.addView(goalaverageTextView);
                }

                // Updated after the header test, so the next row compares against this row's
                // group.
                premierTitre = equipeClassement.getGroupe();

                // Each team row is 30dp high, with its cells centred vertically.
                LinearLayout ligneLayout = new LinearLayout(activity);
                ligneLayout.setOrientation(LinearLayout.HORIZONTAL);
                ligneLayout.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams layoutParamsLigneLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                ligneLayout.setLayoutParams(layoutParamsLigneLayout);

                classementContentLayout.addView(ligneLayout);

                // The row whose team name equals the kNameEquipeClassement string gets a light
                // grey background. The comparison is exact and case-sensitive.
                if (equipeClassement.getNom().equals(getString(R.string.kNameEquipeClassement))) {
                    ligneLayout.setBackgroundColor(Color.rgb(235, 235, 235));
                }


                // A 3dp-wide bar at the row start, coloured from the qualification value.
                View couleurView = new View(activity);

                LinearLayout.LayoutParams layoutParamsLogoTableau = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 3), PIUtils.getValueInDP(activity, 30));

                couleurView.setLayoutParams(layoutParamsLogoTableau);

                ligneLayout.addView(couleurView);

                // getQualification must be non-null. A non-empty value goes to Color.parseColor,
                // which accepts "#RRGGBB", "#AARRGGBB" or a colour name; anything else throws
                // IllegalArgumentException, which is caught and printed. The bar then has no
                // background, just as with an empty value.
                if (equipeClassement.getQualification().length() > 0) {
                    try {
                        int color = Color.parseColor(equipeClassement.getQualification());
                        couleurView.setBackgroundColor(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TextView idTextView = new TextView(activity);
                // Position cell, 30dp square, in grey text.
                LinearLayout.LayoutParams layoutParamsIdTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
                layoutParamsIdTextView.setMargins(0, 0, 0, 0);
                idTextView.setLayoutParams(layoutParamsIdTextView);

                idTextView.setGravity(Gravity.CENTER);
                idTextView.setTextSize(12);
                idTextView.setTextColor(Color.rgb(135, 135, 135));
                // Concatenating with "" gives setText a String. Passing the int itself would make
                // setText look it up as a string resource id.
                idTextView.setText("" + equipeClassement.getPosition());

                ligneLayout.addView(idTextView);

                // 26dp square logo. CENTER_CROP fills the square and crops images that are not
                // square.
                ImageView imageLogoView = new ImageView(activity);
                LinearLayout.LayoutParams layoutParamsImageLogoView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 26), PIUtils.getValueInDP(activity, 26));
                imageLogoView.setLayoutParams(layoutParamsImageLogoView);
                imageLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ligneLayout.addView(imageLogoView);


                if (equipeClassement.getLogo() != null && equipeClassement.getLogo().length() > 0) {
                    ImageLoader.getInstance().displayImage(equipeClassement.getLogo(), imageLogoView, optionsImage);
                }

                // Nom de l'equipe
                TextView nomEquipeTextView = new TextView(activity);

                // Through weight 1, the team name takes the width that the fixed columns leave.
                LinearLayout.LayoutParams layoutParamsNomEquipeTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                layoutParamsNomEquipeTextView.setMargins(0, 0, 0, 0);
                layoutParamsNomEquipeTextView.weight = 1;
                nomEquipeTextView.setLayoutParams(layoutParamsNomEquipeTextView);

                nomEquipeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nomEquipeTextView.setTextSize(12);
                nomEquipeTextView.setTextColor(Color.BLACK);
                nomEquipeTextView.setText(equipeClassement.getNom());

                ligneLayout.addView(nomEquipeTextView);

                TextView ptsTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsPtsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsPtsTextView.setMargins(0, 0, 0, 0);
                ptsTextView.setLayoutParams(layoutParamsPtsTextView);

                ptsTextView.setGravity(Gravity.CENTER);
                ptsTextView.setTextSize(12);
                ptsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                ptsTextView.setTextColor(Color.BLACK);
                // Same String conversion as the position, for the same reason.
                ptsTextView.setText("" + equipeClassement.getPoints());

                ligneLayout.addView(ptsTextView);

                TextView jouesTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsjouesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsjouesTextView.setMargins(0, 0, 0, 0);
                jouesTextView.setLayoutParams(layoutParamsjouesTextView);

                jouesTextView.setGravity(Gravity.CENTER);
                jouesTextView.setTextSize(12);
                jouesTextView.setTypeface(Typeface.DEFAULT);
                jouesTextView.setTextColor(Color.BLACK);
                jouesTextView.setText("" + equipeClassement.getJoues());

                ligneLayout.addView(jouesTextView);

                TextView gagnesTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsGagnesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsGagnesTextView.setMargins(0, 0, 0, 0);
                gagnesTextView.setLayoutParams(layoutParamsGagnesTextView);

                gagnesTextView.setGravity(Gravity.CENTER);
                gagnesTextView.setTextSize(12);
                gagnesTextView.setTypeface(Typeface.DEFAULT);
                gagnesTextView.setTextColor(Color.BLACK);
                gagnesTextView.setText("" + equipeClassement.getGagnes());

                ligneLayout.addView(gagnesTextView);

                TextView nulsTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsNulsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsNulsTextView.setMargins(0, 0, 0, 0);
                nulsTextView.setLayoutParams(layoutParamsNulsTextView);

                nulsTextView.setGravity(Gravity.CENTER);
                nulsTextView.setTextSize(12);
                nulsTextView.setTypeface(Typeface.DEFAULT);
                nulsTextView.setTextColor(Color.BLACK);
                nulsTextView.setText("" + equipeClassement.getNuls());

                ligneLayout.addView(nulsTextView);

                TextView perdusTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsPerdusTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsPerdusTextView.setMargins(0, 0, 0, 0);
                perdusTextView.setLayoutParams(layoutParamsPerdusTextView);

                perdusTextView.setGravity(Gravity.CENTER);
                perdusTextView.setTextSize(12);
                perdusTextView.setTypeface(Typeface.DEFAULT);
                perdusTextView.setTextColor(Color.BLACK);
                perdusTextView.setText("" + equipeClassement.getPerdus());

                ligneLayout.addView(perdusTextView);

                TextView goalaverageTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsGoalaverageTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                // The extra 5dp right margin keeps the last column off the row's edge, matching
                // the header.
                layoutParamsGoalaverageTextView.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
                goalaverageTextView.setLayoutParams(layoutParamsGoalaverageTextView);

                goalaverageTextView.setGravity(Gravity.CENTER);
                goalaverageTextView.setTextSize(12);
                goalaverageTextView.setTypeface(Typeface.DEFAULT);
                goalaverageTextView.setTextColor(Color.BLACK);
                goalaverageTextView.setText(equipeClassement.getGoalaverage());

                ligneLayout.addView(goalaverageTextView);
            }

        } else {
            // En-tete du classement
            LinearLayout logoLayout = new LinearLayout(activity);
            // Single header for the whole table. It has the same cells as the group headers, but
            // its wide label is the EQUIPE string.
            logoLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParamsLogoLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
            logoLayout.setLayoutParams(layoutParamsLogoLayout);

            logoLayout.setBackgroundColor(getResources().getColor(R.color.kColorSecondair));
            classementContentLayout.addView(logoLayout);

            TextView equipeTextView = new TextView(activity);

            LinearLayout.LayoutParams layoutParamsEquipeTextView = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 20));
            layoutParamsEquipeTextView.setMargins(PIUtils.getValueInDP(activity, 63), 0, 0, 0);
            layoutParamsEquipeTextView.weight = 1;
            equipeTextView.setLayoutParams(layoutParamsEquipeTextView);

            equipeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            equipeTextView.setTextSize(10);
            equipeTextView.setTextColor(Color.WHITE);
            String nomTitre = getString(R.string.EQUIPE);
            equipeTextView.setText(nomTitre);

            logoLayout.addView(equipeTextView);

            TextView ptsTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsPtsTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsPtsTitreTextView.setMargins(0, 0, 0, 0);
            ptsTitreTextView.setLayoutParams(layoutParamsPtsTitreTextView);

            ptsTitreTextView.setGravity(Gravity.CENTER);
            ptsTitreTextView.setTextSize(10);
            ptsTitreTextView.setTypeface(Typeface.DEFAULT_BOLD);
            ptsTitreTextView.setTextColor(Color.WHITE);
            String ptsTitle = getString(R.string.PTS);
            ptsTitreTextView.setText(ptsTitle);

            logoLayout.addView(ptsTitreTextView);

            TextView jouesTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsJouesTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsJouesTitreTextView.setMargins(0, 0, 0, 0);
            jouesTitreTextView.setLayoutParams(layoutParamsJouesTitreTextView);

            jouesTitreTextView.setGravity(Gravity.CENTER);
            jouesTitreTextView.setTextSize(10);
            jouesTitreTextView.setTypeface(Typeface.DEFAULT);
            jouesTitreTextView.setTextColor(Color.WHITE);
            String jouesTitle = getString(R.string.J);
            jouesTitreTextView.setText(jouesTitle);

            logoLayout.addView(jouesTitreTextView);

            TextView gagnesTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsGagnesTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsGagnesTitreTextView.setMargins(0, 0, 0, 0);
            gagnesTitreTextView.setLayoutParams(layoutParamsGagnesTitreTextView);

            gagnesTitreTextView.setGravity(Gravity.CENTER);
            gagnesTitreTextView.setTextSize(10);
            gagnesTitreTextView.setTypeface(Typeface.DEFAULT);
            gagnesTitreTextView.setTextColor(Color.WHITE);
            String gagnesTitle = getString(R.string.G);
            gagnesTitreTextView.setText(gagnesTitle);

            logoLayout.addView(gagnesTitreTextView);

            TextView nulsTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsNulsTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsNulsTitreTextView.setMargins(0, 0, 0, 0);
            nulsTitreTextView.setLayoutParams(layoutParamsNulsTitreTextView);

            nulsTitreTextView.setGravity(Gravity.CENTER);
            nulsTitreTextView.setTextSize(10);
            nulsTitreTextView.setTypeface(Typeface.DEFAULT);
            nulsTitreTextView.setTextColor(Color.WHITE);
            String nulsTitle = getString(R.string.N);
            nulsTitreTextView.setText(nulsTitle);

            logoLayout.addView(nulsTitreTextView);

            TextView perdusTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsPerdusTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsNulsTitreTextView.setMargins(0, 0, 0, 0);
            perdusTitreTextView.setLayoutParams(layoutParamsPerdusTitreTextView);

            perdusTitreTextView.setGravity(Gravity.CENTER);
            perdusTitreTextView.setTextSize(10);
            perdusTitreTextView.setTypeface(Typeface.DEFAULT);
            perdusTitreTextView.setTextColor(Color.WHITE);
            String perdusTitle = getString(R.string.P);
            perdusTitreTextView.setText(perdusTitle);

            logoLayout.addView(perdusTitreTextView);

            TextView goalaverageTitreTextView = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsGoalaverageTitreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 20));
            layoutParamsGoalaverageTitreTextView.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
            goalaverageTitreTextView.setLayoutParams(layoutParamsGoalaverageTitreTextView);

            goalaverageTitreTextView.setGravity(Gravity.CENTER);
            goalaverageTitreTextView.setTextSize(10);
            goalaverageTitreTextView.setTypeface(Typeface.DEFAULT);
            goalaverageTitreTextView.setTextColor(Color.WHITE);
            String goalaverageTitle = getString(R.string.plusmoins);
            goalaverageTitreTextView.setText(goalaverageTitle);

            logoLayout.addView(goalaverageTitreTextView);

            // Same row layout as in the group branch, one row per team in list order.
            for (PIEquipeClassement equipeClassement : arrayOfClassement) {

                LinearLayout ligneLayout = new LinearLayout(activity);
                ligneLayout.setOrientation(LinearLayout.HORIZONTAL);
                ligneLayout.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams layoutParamsLigneLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                ligneLayout.setLayoutParams(layoutParamsLigneLayout);

                classementContentLayout.addView(ligneLayout);

                // Same highlight for the row whose name matches kNameEquipeClassement.
                if (equipeClassement.getNom().equals(getString(R.string.kNameEquipeClassement))) {
                    ligneLayout.setBackgroundColor(Color.rgb(235, 235, 235));
                }


                View couleurView = new View(activity);

                LinearLayout.LayoutParams layoutParamsLogoTableau = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 3), PIUtils.getValueInDP(activity, 30));

                couleurView.setLayoutParams(layoutParamsLogoTableau);

                ligneLayout.addView(couleurView);

                // Same colour parsing as above. An invalid value is printed and leaves the bar
                // without a background.
                if (equipeClassement.getQualification().length() > 0) {
                    try {
                        int color = Color.parseColor(equipeClassement.getQualification());
                        couleurView.setBackgroundColor(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TextView idTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsIdTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));
                layoutParamsIdTextView.setMargins(0, 0, 0, 0);
                idTextView.setLayoutParams(layoutParamsIdTextView);

                idTextView.setGravity(Gravity.CENTER);
                idTextView.setTextSize(12);
                idTextView.setTextColor(Color.rgb(135, 135, 135));
                // String conversion, so setText does not treat the number as a resource id.
                idTextView.setText("" + equipeClassement.getPosition());

                ligneLayout.addView(idTextView);

                ImageView imageLogoView = new ImageView(activity);
                LinearLayout.LayoutParams layoutParamsImageLogoView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 26), PIUtils.getValueInDP(activity, 26));
                imageLogoView.setLayoutParams(layoutParamsImageLogoView);
                imageLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ligneLayout.addView(imageLogoView);


                if (equipeClassement.getLogo() != null && equipeClassement.getLogo().length() > 0) {
                    ImageLoader.getInstance().displayImage(equipeClassement.getLogo(), imageLogoView, optionsImage);
                }

                // Nom de l'equipe
                TextView nomEquipeTextView = new TextView(activity);

                LinearLayout.LayoutParams layoutParamsNomEquipeTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                layoutParamsNomEquipeTextView.setMargins(0, 0, 0, 0);
                layoutParamsNomEquipeTextView.weight = 1;
                nomEquipeTextView.setLayoutParams(layoutParamsNomEquipeTextView);

                nomEquipeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nomEquipeTextView.setTextSize(12);
                nomEquipeTextView.setTextColor(Color.BLACK);
                nomEquipeTextView.setText(equipeClassement.getNom());

                ligneLayout.addView(nomEquipeTextView);

                TextView ptsTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsPtsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsPtsTextView.setMargins(0, 0, 0, 0);
                ptsTextView.setLayoutParams(layoutParamsPtsTextView);

                ptsTextView.setGravity(Gravity.CENTER);
                ptsTextView.setTextSize(12);
                ptsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                ptsTextView.setTextColor(Color.BLACK);
                ptsTextView.setText("" + equipeClassement.getPoints());

                ligneLayout.addView(ptsTextView);

                TextView jouesTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsjouesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsjouesTextView.setMargins(0, 0, 0, 0);
                jouesTextView.setLayoutParams(layoutParamsjouesTextView);

                jouesTextView.setGravity(Gravity.CENTER);
                jouesTextView.setTextSize(12);
                jouesTextView.setTypeface(Typeface.DEFAULT);
                jouesTextView.setTextColor(Color.BLACK);
                jouesTextView.setText("" + equipeClassement.getJoues());

                ligneLayout.addView(jouesTextView);

                TextView gagnesTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsGagnesTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsGagnesTextView.setMargins(0, 0, 0, 0);
                gagnesTextView.setLayoutParams(layoutParamsGagnesTextView);

                gagnesTextView.setGravity(Gravity.CENTER);
                gagnesTextView.setTextSize(12);
                gagnesTextView.setTypeface(Typeface.DEFAULT);
                gagnesTextView.setTextColor(Color.BLACK);
                gagnesTextView.setText("" + equipeClassement.getGagnes());

                ligneLayout.addView(gagnesTextView);

                TextView nulsTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsNulsTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsNulsTextView.setMargins(0, 0, 0, 0);
                nulsTextView.setLayoutParams(layoutParamsNulsTextView);

                nulsTextView.setGravity(Gravity.CENTER);
                nulsTextView.setTextSize(12);
                nulsTextView.setTypeface(Typeface.DEFAULT);
                nulsTextView.setTextColor(Color.BLACK);
                nulsTextView.setText("" + equipeClassement.getNuls());

                ligneLayout.addView(nulsTextView);

                TextView perdusTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsPerdusTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsPerdusTextView.setMargins(0, 0, 0, 0);
                perdusTextView.setLayoutParams(layoutParamsPerdusTextView);

                perdusTextView.setGravity(Gravity.CENTER);
                perdusTextView.setTextSize(12);
                perdusTextView.setTypeface(Typeface.DEFAULT);
                perdusTextView.setTextColor(Color.BLACK);
                perdusTextView.setText("" + equipeClassement.getPerdus());

                ligneLayout.addView(perdusTextView);

                TextView goalaverageTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsGoalaverageTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 25), PIUtils.getValueInDP(activity, 30));
                layoutParamsGoalaverageTextView.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
                goalaverageTextView.setLayoutParams(layoutParamsGoalaverageTextView);

                goalaverageTextView.setGravity(Gravity.CENTER);
                goalaverageTextView.setTextSize(12);
                goalaverageTextView.setTypeface(Typeface.DEFAULT);
                goalaverageTextView.setTextColor(Color.BLACK);
                goalaverageTextView.setText(equipeClassement.getGoalaverage());

                ligneLayout.addView(goalaverageTextView);
            }
        }
    }

    /**
     * Labels come in arrayOfJournees order, so the dialog's item positions are the indexes that
     * selectJournee expects.
     */
    private ArrayList<String> getItems() {
        ArrayList<String> listItems = new ArrayList<>();

        for (PIJournee journee : arrayOfJournees) {
            listItems.add(journee.getIntitule());
        }

        return listItems;
    }

    /**
     * Called with a dialog position, which must be a valid index into arrayOfJournees or get
     * throws IndexOutOfBoundsException. It sets both the id to request and the index used for the
     * title before GetJournee runs.
     */
    public void selectJournee(int position) {
        currentJournee = arrayOfJournees.get(position).getJourneeId();
        indexJournee = position;

        // Stays visible until GetJournee's onPostExecute hides it, on success or failure.
        waitProgressBar.setVisibility(View.VISIBLE);
        new GetJournee().startTask();
    }

    /**
     * Rebuilds the calendar tab: a clickable title with the matchday label and a separator line.
     * Then, for each match in arrayOfCalendrier, it adds a day header when the day changes, a line
     * and a 40dp match row.
     */
    private void loadJournee() {
        // Without this, choosing another matchday would append its matches under the previous
        // ones.
        journeeContentLayout.removeAllViews();

        // Nom de la journee
        LinearLayout journeeLayout = new LinearLayout(activity);
        journeeLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParamsJourneeLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
        journeeLayout.setLayoutParams(layoutParamsJourneeLayout);

        // White band, 30dp high, holding the matchday title.
        journeeLayout.setBackgroundColor(Color.WHITE);
        journeeContentLayout.addView(journeeLayout);

        TextView titreJourneeTextView = new TextView(activity);
        LinearLayout.LayoutParams layoutParamsTitreJourneeTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
        layoutParamsTitreJourneeTextView.setMargins(0, 0, 0, 0);
        // With weight 1, the title fills the band, and gravity centres it.
        layoutParamsTitreJourneeTextView.weight = 1;
        titreJourneeTextView.setLayoutParams(layoutParamsTitreJourneeTextView);

        titreJourneeTextView.setGravity(Gravity.CENTER);
        titreJourneeTextView.setTextSize(12);
        titreJourneeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titreJourneeTextView.setTextColor(Color.BLACK);
        // Throws if arrayOfJournees is empty or indexJournee is out of range; GetResultats loads a
        // matchday only when the server's index is in the list.
        PIJournee journee = arrayOfJournees.get(indexJournee);
        // Puts U+2228 (∨) before the matchday label.
        titreJourneeTextView.setText("\u2228 " + journee.getIntitule());

        journeeLayout.addView(titreJourneeTextView);

        // 1dp grey separator under the title.
        View lineView = new View(activity);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1)));
        lineView.setBackgroundColor(Color.rgb(135, 135, 135));

        journeeContentLayout.addView(lineView);

        titreJourneeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's framework FragmentManager, not the support one that this
                // fragment belongs to.
                FragmentManager fm = activity.getFragmentManager();
                SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
                // The fragment reference goes in a public field, not in the arguments Bundle.
                dialog.ligueFragment = PILigueFragment.this;

                Bundle args = new Bundle();
                // The labels and the current index are passed so the dialog can preselect the
                // matchday on screen.
                args.putStringArrayList("items", getItems());
                args.putInt("selected", indexJournee);
                dialog.setArguments(args);

                // Shown with an empty tag.
                dialog.show(fm, "");
            }
        });

        // Matchs
        String dateMatch = "";
        // dateMatch holds the previous match's day as yyyy-MM-dd and is empty before the first
        // match. A day header is added for the first match and whenever the day changes, so
        // matches must come sorted by date: two evening matches on one day followed by one the
        // next afternoon give two headers.
        for (PIMatch match : arrayOfCalendrier) {

            SimpleDateFormat formatterEuropean = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date myDateEuropean = null;
            try {
                // Parsed in the device's time zone. The day key, the header and the kickoff time
                // all come from myDateEuropean, so the date must parse or the format call below
                // throws.
                myDateEuropean = formatterEuropean.parse(match.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdfEuropean;
            // Day key in the device's zone. It is used only to compare matches and is never shown.
            sdfEuropean = new SimpleDateFormat("yyyy-MM-dd");

            String dateEuropeanUtilisee = sdfEuropean.format(myDateEuropean);


            boolean creationDate = false;

            if (dateMatch.length() == 0) {
                creationDate = true;
            }


            if (!dateMatch.equals(dateEuropeanUtilisee)) {
                creationDate = true;
            }

            if (creationDate) {
                // Full weekday name, day number without padding, full month name and four-digit
                // year.
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE d MMMM yyyy");
                // The device's time zone, in which the date was read and the matches grouped. The
                // day and month names follow the device locale.
                formatter.setTimeZone(TimeZone.getDefault());
                String strDateJournee = formatter.format(myDateEuropean);

                // Day header: 30dp high, with grey centred text.
                TextView dateJourneeTextView = new TextView(activity);
                LinearLayout.LayoutParams layoutParamsDateJourneeTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 30));
                layoutParamsDateJourneeTextView.setMargins(0, 0, 0, 0);
                dateJourneeTextView.setLayoutParams(layoutParamsDateJourneeTextView);

                dateJourneeTextView.setGravity(Gravity.CENTER);
                dateJourneeTextView.setTextSize(12);
                dateJourneeTextView.setTypeface(Typeface.DEFAULT);
                dateJourneeTextView.setTextColor(Color.rgb(135, 135, 135));
                dateJourneeTextView.setText(strDateJournee);

                journeeContentLayout.addView(dateJourneeTextView);
            }


            // A 1dp grey line comes before every match row, so the first match of a day sits under
            // both its day header and a line.
            View lineView1 = new View(activity);
            lineView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1)));
            lineView1.setBackgroundColor(Color.rgb(135, 135, 135));

            journeeContentLayout.addView(lineView1);

            LinearLayout matchLayout = new LinearLayout(activity);
            matchLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The row is 40dp high and centred. Its cells are a 90dp home name plus a 5dp margin,
            // a 30dp logo, a 90dp score, a 30dp logo, and a 5dp margin plus a 90dp away name:
            // 340dp in all.
            LinearLayout.LayoutParams layoutParamsMatchLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 40));
            matchLayout.setLayoutParams(layoutParamsMatchLayout);
            matchLayout.setGravity(Gravity.CENTER);
            matchLayout.setBackgroundColor(Color.WHITE);

            journeeContentLayout.addView(matchLayout);

            // Nom de Equipe a domicile
            TextView nomEquipeDomTextView = new TextView(activity);

            LinearLayout.LayoutParams layoutParamsNomEquipeDomTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));
            layoutParamsNomEquipeDomTextView.setMargins(0, 0, PIUtils.getValueInDP(activity, 5), 0);
            nomEquipeDomTextView.setLayoutParams(layoutParamsNomEquipeDomTextView);

            // The home name is aligned right, next to its logo; the away name below is aligned
            // left, next to its own logo.
            nomEquipeDomTextView.setGravity(Gravity.CENTER | Gravity.RIGHT);
            nomEquipeDomTextView.setTextSize(12);
            nomEquipeDomTextView.setTypeface(Typeface.DEFAULT_BOLD);
            nomEquipeDomTextView.setTextColor(Color.BLACK);
            nomEquipeDomTextView.setText(match.getDomicileNom());

            matchLayout.addView(nomEquipeDomTextView);

            // Home logo, 30dp square, loaded only when its URL is non-empty.
            ImageView imageLogoDomView = new ImageView(activity);

            LinearLayout.LayoutParams layoutParamsImageLogoDomView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));

            imageLogoDomView.setLayoutParams(layoutParamsImageLogoDomView);

            matchLayout.addView(imageLogoDomView);

            if (match.getDomicileLogo() != null && match.getDomicileLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getDomicileLogo(), imageLogoDomView, optionsImage);
            }


            // Resultat
            TextView scoreTextView = new TextView(activity);

            // Score cell, 90dp wide, between the two logos.
            LinearLayout.LayoutParams layoutParamsScoreTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));

            scoreTextView.setLayoutParams(layoutParamsScoreTextView);

            scoreTextView.setGravity(Gravity.CENTER);
            // 9sp text in the secondary colour.
            scoreTextView.setTextSize(9);
            scoreTextView.setTypeface(Typeface.DEFAULT);
            scoreTextView.setTextColor(getResources().getColor(R.color.kColorSecondair));

            matchLayout.addView(scoreTextView);

            // Finished and live matches show "home - away". An upcoming match shows its kickoff
            // time as HH:mm in the device's zone, for example 21:00.
            if (match.isEstTermine()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());
            } else if (match.isEnDirect()) {
                scoreTextView.setText(match.getDomicileScore() + " - " + match.getExterieurScore());
            } else {
                SimpleDateFormat formatterFinal = new SimpleDateFormat("HH:mm");

                scoreTextView.setText(formatterFinal.format(myDateEuropean));
            }

            // Away logo, sized and loaded like the home logo.
            ImageView imageLogoExtView = new ImageView(activity);

            LinearLayout.LayoutParams layoutParamsImageLogoExtView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 30), PIUtils.getValueInDP(activity, 30));

            imageLogoExtView.setLayoutParams(layoutParamsImageLogoExtView);

            matchLayout.addView(imageLogoExtView);

            if (match.getExterieurLogo() != null && match.getExterieurLogo().length() > 0) {
                ImageLoader.getInstance().displayImage(match.getExterieurLogo(), imageLogoExtView, optionsImage);
            }

            // Nom de Equipe a exterieur
            TextView nomEquipeExtTextView = new TextView(activity);

            LinearLayout.LayoutParams layoutParamsNomEquipeExtTextView = new LinearLayout.LayoutParams(PIUtils.getValueInDP(activity, 90), PIUtils.getValueInDP(activity, 40));
            layoutParamsNomEquipeExtTextView.setMargins(PIUtils.getValueInDP(activity, 5), 0, 0, 0);
            nomEquipeExtTextView.setLayoutParams(layoutParamsNomEquipeExtTextView);

            nomEquipeExtTextView.setGravity(Gravity.CENTER | Gravity.LEFT);
            nomEquipeExtTextView.setTextSize(12);
            nomEquipeExtTextView.setTypeface(Typeface.DEFAULT_BOLD);
            nomEquipeExtTextView.setTextColor(Color.BLACK);
            nomEquipeExtTextView.setText(match.getExterieurNom());

            matchLayout.addView(nomEquipeExtTextView);


            // Remembered, so the next match adds a header only when its day differs.
            dateMatch = dateEuropeanUtilisee;
        }
    }

    /**
     * Requests the matches of currentJournee. Its onPostExecute hides the spinner and, if the
     * answer has a result array, redraws the calendar.
     */
    public class GetJournee extends PIAsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute. getJournee must return non-null,
         * because isSuccess is called on it without a check.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {

            // Reads currentJournee when doInBackground runs, so the id set beforehand by
            // selectJournee or GetResultats is the one requested.
            resultFlux = PIWebServices.getJournee(activity, currentJournee);

            if (resultFlux.isSuccess()) {
                if (resultFlux.getResultArray() != null) {
                    // A new list each time, so the matches of the previous matchday are dropped.
                    arrayOfCalendrier = new ArrayList<PIMatch>();
                    for (int i = 0; i < resultFlux.getResultArray().length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            // A JSONException here leaves jsonObject null, and that entry is
                            // skipped below.
                            jsonObject = (JSONObject) resultFlux.getResultArray().get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            // Each object becomes a PIMatch, built with the activity as context.
                            PIMatch matchNew = new PIMatch(jsonObject, activity);
                            arrayOfCalendrier.add(matchNew);
                        }
                    }
                }
            }

            // Void result: the answer reaches onPostExecute through resultFlux and the fragment's
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An answer that lands after the screen was left is dropped
            if (!isAdded()) {
                return;
            }
            // Hidden first, so the spinner stops even when the answer failed. On failure the
            // previous calendar stays as it was.
            waitProgressBar.setVisibility(View.GONE);

            // The same condition under which doInBackground rebuilt arrayOfCalendrier, so
            // loadJournee runs only right after that rebuild.
            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {
                loadJournee();
            }
        }
    }

    /**
     * Requests the whole season in one call: the standings, the results, the matchday list and the
     * current matchday number, all read from one result dictionary.
     */
    public class GetResultats extends PIAsyncTask {
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {

            // The league's season id selects the data.
            resultFlux = PIWebServices.getResultatsForSaisonId(activity, ligue.getSaisonId());

            if (resultFlux.isSuccess()) {
                // Lists are parsed only when the answer carries a result dictionary.
                if (resultFlux.getResultDict() != null) {
                    JSONArray jsonArray = null;
                    try {
                        // getJSONArray throws when the key is missing or is not an array. The
                        // exception is printed, that section stays empty, and the other keys are
                        // still read.
                        jsonArray = resultFlux.getResultDict().getJSONArray("classement");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = (JSONObject) jsonArray.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                PIEquipeClassement equipeClassement = new PIEquipeClassement(jsonObject, activity);
                                // Appends to the list that initViews emptied.
                                arrayOfClassement.add(equipeClassement);
                            }
                        }
                    }

                    JSONArray jsonArrayResultats = null;
                    try {
                        jsonArrayResultats = resultFlux.getResultDict().getJSONArray("matchs");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArrayResultats != null) {
                        for (int i = 0; i < jsonArrayResultats.length(); i++) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = (JSONObject) jsonArrayResultats.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                PIMatch resultatNew = new PIMatch(jsonObject, activity);
                                // Results are kept in server order; loadResultats draws them in
                                // that order.
                                arrayOfResultats.add(resultatNew);
                            }
                        }
                    }

                    JSONArray jsonArrayJournees = null;
                    try {
                        jsonArrayJournees = resultFlux.getResultDict().getJSONArray("journees");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArrayJournees != null) {
                        for (int i = 0; i < jsonArrayJournees.length(); i++) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = (JSONObject) jsonArrayJournees.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                PIJournee journeesNew = new PIJournee(jsonObject, activity);
                                // Kept in server order, which is also the order of the dialog's
                                // labels.
                                arrayOfJournees.add(journeesNew);
                            }
                        }
                    }

                    try {
                        // If "journee" is missing or is not a number, indexJournee keeps its
                        // earlier value, which is 0 on the first run.
                        indexJournee = resultFlux.getResultDict().getInt("journee");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server sends the matchday's number, from 1, so indexJournee becomes the
                    // index of the matchday loaded, except at 0. Example: journee = 5 with 38
                    // matchdays loads arrayOfJournees[4]. If the index is past the end of the list,
                    // currentJournee stays 0 and no matchday is loaded.
                    currentJournee = 0;
                    if (indexJournee > 0) {
                        indexJournee = indexJournee - 1;
                    }
                    // Guards the get call below against an out-of-range index. A negative index
                    // is not guarded against.
                    if (arrayOfJournees.size() > indexJournee) {
                        // This id is the one GetJournee sends once onPostExecute starts it.
                        currentJournee = arrayOfJournees.get(indexJournee).getJourneeId();
                    }
                }
            }

            // Void result, as in GetJournee.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An answer that lands after the screen was left is dropped
            if (!isAdded()) {
                return;
            }
            // Hidden whatever the outcome.
            waitProgressBar.setVisibility(View.GONE);

            // The same condition under which doInBackground parsed the lists.
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                // Only the scroll view is made visible here; the tab labels and underlines keep
                // the state the layout gives them.
                resultatsScrollView.setVisibility(View.VISIBLE);

                // Results are drawn first, then the standings. Both only append rows, so each runs
                // once per loaded season.
                loadResultats();
                loadClassement();
                // Only when a matchday was found: loadJournee reads arrayOfJournees[indexJournee].
                if (arrayOfJournees.size() > indexJournee) {
                    // The calendar request starts only here, after doInBackground has worked out
                    // currentJournee and indexJournee.
                    new GetJournee().startTask();
                }
            } else {
                // Failure path: a message with an OK button whose empty handler lets the dialog
                // close itself. Nothing is retried.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    }

}
