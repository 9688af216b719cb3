package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.bririlio.profession.activity.R;

/**
 * Shows a web page (a banner target or an external application form) inside the app.
 */
public class WebViewFragment extends Fragment implements FragmentInterface {

	private String mTitle;

	public static WebViewFragment newInstance(String url) {
		return newInstance(url, null);
	}

	/**
	 * A null title leaves the activity's title as it is.
	 */
	public static WebViewFragment newInstance(String url, String title) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		fragment.mTitle = title;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mTitle != null) {
			getActivity().setTitle(mTitle);
		}
		View root = inflater.inflate(R.layout.web_view_fragment, container, false);
		WebView webView = (WebView) root.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return root;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public void leave() {
	}
}
