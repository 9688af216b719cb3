/*
 * Lets the user edit and post a tweet prefilled from the share data in mBundle, with a
 * 140-character cap and a live remaining-character counter. Sending an empty text shows an alert.
 * With no stored token in the ProfessionSettings preferences, sending starts the Twitter login
 * through AccountHelper instead. Otherwise an AsyncTask posts the text with twitter4j using the
 * stored access token behind a non-cancelable progress dialog, then shows a success or error
 * dialog.
 */
package hu.dalronor.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.dalronor.common.AccountHelper;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterFragment extends Fragment implements FragmentInterface
{
	private Twitter twitter;
	/**
	 * The caller fills it before the view is created: onCreateView reads shareUrl, sharePosition
	 * and shareCompany from it, and shareUrl must be present because its length is taken.
	 */
	public Bundle mBundle = new Bundle();
	private EditText tweetText;

	/**
	 * The consumer key and secret TwitterActivity's sign-in also uses; they sign the twitter4j client.
	 */
	private final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String CALLBACK_URL = "profession://twitter";

	/**
	 * Assigned in onCreateView; holds twitterTokenKey and twitterTokenSecretKey, the stored access
	 * token pair.
	 */
	private SharedPreferences preferences;

	private CustomDialog oauthWaitDialog;

	// ui elements
	private TextView charCount;
	private Button btnSend;

	@Override
	public void onStart() {
		// An analytics event is sent on every start of the fragment, not only the first.
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.EGYEB_SCREENEK);
		super.onStart();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = inflater.inflate(R.layout.twitter_fragment, null);
		preferences = getActivity().getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);

		charCount = (TextView) root.findViewById(R.id.chCount);
		btnSend = (Button) root.findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		tweetText = (EditText) root.findViewById(R.id.edTweetText);
		tweetText.addTextChangedListener(charCountWatcher);
		InputFilter[] FilterArray = new InputFilter[1];
		// The hard 140-character input cap matches the 140 that the counter counts down from.
		FilterArray[0] = new InputFilter.LengthFilter(140);
		tweetText.setFilters(FilterArray);

		String url = mBundle.getString("shareUrl");
		// create default share text
		String text = getString(R.string.shareDefaultText);
		// The default text's placeholders are filled: *a with the position, *b with the company,
		// and *c removed.
		text = text.replace("*a", mBundle.getString("sharePosition"));
		String company = mBundle.getString("shareCompany");
		text = text.replace("*b", company);
		text = text.replace("*c", "");

		// leave room for the line break and the url (none when the url alone fills the tweet)
		int textLength = Math.max(0, 139 - url.length());
		if (text.length() < textLength)
		{
			textLength = text.length();
		}
		// don't allow to set length bigger than text
		text = text.substring(0, textLength);

		// set share text with url
		tweetText.setText(text + "\n" + url);

		tweetText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action posts just like the send button and consumes the
				// event; other actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});

		return root;
	}

	private void send()
	{
		// Only an empty text is refused here; a text of spaces alone passes on to posting.
		if (tweetText.getText().toString().length() == 0)
		{
			Utils.showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.twitterEmptyMess));
		}
		else
		{
			// An empty stored token key means no Twitter login yet, so this tap only starts the
			// login and a later send is needed to post.
			if (preferences.getString("twitterTokenKey", "").equals(""))
			{
				askOAuth();

			}
			else
			{
				new SendTwitterMessage().execute();
			}

		}
	}

	private void askOAuth()
	{
		// TwitterActivity's sign-in only mode fetches the request token off the UI thread, takes the
		// CALLBACK_URL redirect and stores the access token that the next send posts with.
		AccountHelper.twitterLogin(getActivity());
	}

	/**
	 * Posts the current tweet text off the UI thread, showing a progress dialog before and a
	 * result dialog after.
	 */
	private class SendTwitterMessage extends AsyncTask<Void, Void, Boolean>
	{

		private CustomDialog sendingDialog;

		@Override
		protected void onPreExecute()
		{
			sendingDialog = new CustomDialog(getActivity());
			sendingDialog.setLoading(R.string.dialogSendingInfo, false);
			// Not cancelable, so the user waits for the post to finish.
			sendingDialog.setCancelable(false);
			sendingDialog.build();
			sendingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// The token pair is read from preferences on every run, and a fresh twitter4j
				// client is built each time with the consumer key and that access token.
				String tokenId = preferences.getString("twitterTokenKey", "");
				String tokenSecretId = preferences.getString("twitterTokenSecretKey", "");
				AccessToken accessToken = new AccessToken(tokenId, tokenSecretId);

				twitter = new TwitterFactory().getInstance();

				twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				twitter.setOAuthAccessToken(accessToken);
				// use twitter4j
				twitter4j.Status response = twitter.updateStatus(tweetText.getText().toString());
				// Success means the status returned by the post has a non-empty text.
				return !response.getText().equals("");
			}
			catch (Exception e)
			{
				// Any failure, whether network, authentication or a missing token, becomes false
				// and leads to the error dialog.
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			sendingDialog.dismiss();
			// On success a dialog with one OK button that dismisses it is shown; otherwise a
			// generic send-error alert appears.
			if (result == true)
			{
				final CustomDialog customizeDialog;
				customizeDialog = new CustomDialog(getActivity());

				customizeDialog.setIcon(android.R.drawable.ic_dialog_alert);
				customizeDialog.setTitle(getString(R.string.resultShareTitle));
				customizeDialog.setMessage(getString(R.string.twitterSendSuccess));

				customizeDialog.addButton(getString(R.string.dialogButtonOk),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customizeDialog.dismiss();
							}
						}, 40);

				customizeDialog.build();
				customizeDialog.show();
			}
			else
			{
				Utils.getInstance().showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.twitterSendError));
			}
		}

	}

	@Override
	public String getTitle() {
		// This fragment has no title: getTitle returns null and setTitle ignores its argument.
		return null;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void leave() {
	}

	private final TextWatcher charCountWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Shows how many of the 140 characters remain, for example 100 typed characters give
			// "40 karakter".
			charCount.setText(String.valueOf(140 - s.toString().length()) + " karakter");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	};

}
