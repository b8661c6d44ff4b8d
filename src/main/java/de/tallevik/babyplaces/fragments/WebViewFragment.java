/*
 * Hosts a WebView that loads either a url or inline data taken from the arguments, with a title
 * and a back button. A chrome client swaps the WebView for a progress view until progress reaches
 * 100. A web view client intercepts links: mailto and tel links go to an external handler, and any
 * other non-null url opens a new in-app browser screen carrying this fragment's title. Lifecycle
 * overrides pause, resume and destroy the WebView along with the fragment, and getWebView returns
 * null once the view has been destroyed.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;

public class WebViewFragment extends Fragment {

	private WebView mWebView;
	private View mProgressView;
	/**
	 * True from onActivityCreated until onDestroyView; getWebView checks it so it does not hand
	 * out a WebView whose views are gone.
	 */
	private boolean mIsWebViewAvailable;

	private TextView title;
	private View back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A WebView kept from an earlier view of this same fragment instance is destroyed before a
		// new layout is inflated.
		if (mWebView != null) {
			mWebView.destroy();
		}
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView = getView().findViewById(R.id.webview);
		mProgressView = getView().findViewById(R.id._internalProgressContainer);
		mIsWebViewAvailable = true;

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any value below 100, including 0 for a fresh page, shows the progress view and
				// hides the page.
				if (newProgress == 100) {
					hideProgress();
				} else {
					showProgress();
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					if (url.startsWith("mailto:") || url.startsWith("tel:")) {
						MainActivity.openWebPageExternal(getActivity(), url);
					} else {
						Bundle webViewExtras = new Bundle();
						webViewExtras.putString("url", url);
						// title is assigned later in onActivityCreated, but it is only read here
						// once a link is clicked, after that assignment has run.
						webViewExtras.putString("title", (String) title.getText());
						MainActivity.openWebPageInAppBrowser(getActivity(), webViewExtras);
					}
				}
				// Returning true for every url, null included, stops the WebView itself from
				// navigating, so this screen keeps the first content it loaded.
				return true;
			}
		});

		back = this.getView().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.closeWebViewScreen(WebViewFragment.this);
			}
		});

		title = this.getView().findViewById(R.id.title);

		Bundle extras = getArguments();
		title.setText(extras.getString("title"));
		String url = extras.getString("url");
		// When "data" is present, the url serves as the base url for loadDataWithBaseURL;
		// otherwise the url itself is loaded.
		if (extras.containsKey("data")) {
			String data = extras.getString("data");
			String mimeType = extras.getString("mimeType");
			String encoding = extras.getString("encoding");
			String historyUrl = extras.getString("historyUrl");
			mWebView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
		} else {
			mWebView.loadUrl(url);
		}
	}

	protected void showProgress() {
		mProgressView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	protected void hideProgress() {
		mProgressView.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		mIsWebViewAvailable = false;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The field is nulled after destroy, so the check in onCreateView cannot destroy the same
		// WebView a second time.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	public WebView getWebView() {
		return mIsWebViewAvailable ? mWebView : null;
	}

}
