/*
 * Shows video articles in a WebView one at a time, with up and down buttons to step to the
 * previous or next article in arrayOfArticles. The caller must set article, arrayOfArticles and
 * indexArticle before the view is created, because initViews loads the current article right away.
 * Each step hides the WebView and shows the spinner until onPageFinished swaps them back. onPause
 * and onResume are passed on to the WebView.
 */
package fr.sylatro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fr.sylatro.R;
import fr.sylatro.activities.PIMainActivity;
import fr.sylatro.models.PIArticle;

import java.util.ArrayList;

public class PIVideoFragment extends Fragment {

    private PIMainActivity activity;

    private ProgressBar waitProgressBar;

    private WebView contentWebView;

    /**
     * Read by loadArticle without a null check, so it must be set before the view is created.
     */
    public PIArticle article;

    public ArrayList<PIArticle> arrayOfArticles;

    /**
     * Position of article in arrayOfArticles. The up and down buttons keep it between 0 and size -
     * 1; with three articles, down at index 2 does nothing.
     */
    public int indexArticle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        initViews();
    }

    public void initViews() {

        getView().findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.back(true);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        contentWebView = getView().findViewById(R.id.contentWebView);

        ImageView upImageView = getView().findViewById(R.id.upImageView);
        ImageView downImageView = getView().findViewById(R.id.downImageView);

        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first article, up is ignored.
                if (indexArticle == 0)
                    return;

                indexArticle--;
                article = arrayOfArticles.get(indexArticle);
                // Hidden until onPageFinished, so the previous page is not shown while the next
                // one loads.
                contentWebView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);
                loadArticle();
            }
        });
        downImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indexArticle >= arrayOfArticles.size() - 1)
                    return;

                indexArticle++;
                article = arrayOfArticles.get(indexArticle);
                contentWebView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);
                loadArticle();
            }
        });

        loadArticle();
    }

    /**
     * The settings are applied again on every load: focus and zoom off, horizontal scroll bar,
     * JavaScript and plugins on.
     */
    private void loadArticle() {
        contentWebView.setFocusable(false);
        contentWebView.setHorizontalScrollBarEnabled(true);
        contentWebView.getSettings().setSupportZoom(false);
        contentWebView.getSettings().setBuiltInZoomControls(false);

        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        contentWebView.loadUrl(article.getLien());
        System.out.println("ARTICLE "+article.getLien());

        // Returning false from shouldOverrideUrlLoading keeps links and redirects inside this
        // WebView rather than handing them to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                waitProgressBar.setVisibility(View.GONE);
                contentWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Null when the view was never set up. Otherwise the WebView pauses its processing here
        // and resumes it in onResume.
        if (contentWebView != null)
            contentWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (contentWebView != null)
            contentWebView.onResume();
    }

}
