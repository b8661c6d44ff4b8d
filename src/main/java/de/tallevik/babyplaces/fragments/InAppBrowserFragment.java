/*
 * Shows a web page, or inline HTML passed as data, in a WebView inside the app, with a title bar
 * and back, forward, refresh and open-externally buttons. The "title" and "url" arguments are
 * required, and a "data" entry switches to loading the given content with url as its base. The
 * chrome client keeps the title and the progress indicator up to date, and the web view client
 * keeps links inside the app except mail and phone links. The lifecycle callbacks pause and resume
 * the WebView and destroy it with the fragment.
 */
package de.tallevik.babyplaces.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.Utils;

public class InAppBrowserFragment extends Fragment
{
    private static final String TAG = "InAppBrowserFragment";
    private WebView mWebView;
    /**
     * True from onActivityCreated until onDestroyView; getWebView returns null outside that span.
     */
    private boolean mIsWebViewAvailable;
    private View navigateBack;
    private View navigateForward;
    private View navigateRefresh;
    private View navigateProgress;
    private View navigateExternal;
    /**
     * One listener serves all four toolbar buttons and dispatches on the view id.
     */
    private BrowserNavigationController browserNavigationController = new BrowserNavigationController();
    private View back;
    private TextView mTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // mWebView is not cleared in onDestroyView, so when the view is rebuilt for the same
        // fragment the old WebView is destroyed here first.
        if (mWebView != null)
        {
            mWebView.destroy();
        }
        return inflater.inflate(R.layout.fragment_inapp_browser, container, false);
    }

    private void showProgress()
    {
        // The progress indicator and the refresh button share one slot, and INVISIBLE keeps its
        // space so the toolbar does not shift.
        navigateProgress.setVisibility(View.VISIBLE);
        navigateRefresh.setVisibility(View.INVISIBLE);
    }

    private void hideProgress()
    {
        navigateProgress.setVisibility(View.INVISIBLE);
        navigateRefresh.setVisibility(View.VISIBLE);
    }

    private void updateNavigationButtons()
    {
        // Each button is enabled only when the WebView has history in that direction.
        navigateBack.setEnabled(mWebView.canGoBack());
        navigateForward.setEnabled(mWebView.canGoForward());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        navigateProgress = getView().findViewById(R.id.navigate_progress);
        navigateBack = getView().findViewById(R.id.navigate_back);
        navigateForward = getView().findViewById(R.id.navigate_forward);
        navigateRefresh = getView().findViewById(R.id.navigate_refresh);
        navigateExternal = getView().findViewById(R.id.navigate_external);

        navigateBack.setOnClickListener(browserNavigationController);
        navigateForward.setOnClickListener(browserNavigationController);
        navigateRefresh.setOnClickListener(browserNavigationController);
        navigateExternal.setOnClickListener(browserNavigationController);


        mWebView = getView().findViewById(R.id.webview);
        mIsWebViewAvailable = true;

        setupWebView(mWebView);

        // Runs before the first load, so both buttons start from an empty history.
        updateNavigationButtons();

        back = getView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.closeWebViewScreen(InAppBrowserFragment.this);
            }
        });


        mTitleView = getView().findViewById(R.id.title);
        Bundle args = getArguments();
        String title = args.getString("title");
        // The argument title shows until the page reports its own title through onReceivedTitle.
        mTitleView.setText(title);
        String url = args.getString("url");
        if (args.containsKey("data"))
        {
            String data = args.getString("data");
            String mimeType = args.getString("mimeType");
            String encoding = args.getString("encoding");
            String historyUrl = args.getString("historyUrl");

            // url serves as the base for relative links in the data, and historyUrl as the history
            // entry.
            mWebView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
        } else
        {
            mWebView.loadUrl(Utils.urlify(url));
        }

        LogWrapper.d(TAG, "open: " + url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView wv)
    {
        WebSettings settings = wv.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);

                mTitleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                // Buttons only refresh when loading completes, e.g. progress 40 keeps the spinner
                // and 100 hides it and rechecks history.
                if (newProgress == 100)
                {
                    hideProgress();
                    updateNavigationButtons();
                } else
                {
                    showProgress();
                }
            }
        });

        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links starting with "mailto:" or "tel:" go to an external app and all others
                // load in this WebView; returning true in both cases stops the WebView from
                // loading the URL again itself.
                if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:")))
                {
                    MainActivity.openWebPageExternal(getActivity(), url);
                } else
                {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // WebView.onPause and onResume exist only from API level 11, which is HONEYCOMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // Only the flag changes here; the WebView itself lives until onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        if (mWebView != null)
        {
            // Nulling the field lets the toolbar listener skip its work after destruction.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public WebView getWebView()
    {
        // Returns null outside the view's lifetime, so callers must check for null.
        return mIsWebViewAvailable ? mWebView : null;
    }

    class BrowserNavigationController implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (mWebView != null)
            {
                int id = v.getId();

                if (id == R.id.navigate_back)
                {
                    if (mWebView.canGoBack())
                    {
                        mWebView.goBack();
                    }
                } else if (id == R.id.navigate_forward)
                {
                    if (mWebView.canGoForward())
                    {
                        mWebView.goForward();
                    }
                } else if (id == R.id.navigate_refresh)
                {
                    mWebView.reload();
                } else if (id == R.id.navigate_external)
                {
                    // Hands the page currently shown to an app outside.
                    MainActivity.openWebPageExternal(getActivity(), mWebView.getUrl());
                }
            }
            updateNavigationButtons();
        }
    }
}
