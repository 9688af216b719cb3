/*
 * Authorizes the app with Twitter through OAuth 1.0a and posts a tweet prefilled from intent
 * extras. The boolean extra "authOnly" picks the mode: auth-only mode just obtains a token and the
 * user's name, while share mode fills the text box and posts on Send. Authorization chains three
 * steps. AuthTwitter gets a request token and loads the authorize page in a WebView. onNewIntent
 * receives the callback verifier. RetrieveAccessToken exchanges it and saves the token pair in the
 * "ProfessionSettings" preferences. The consumer and provider fields carry the request token
 * between these steps, so they must run in order in the same instance. Each background task shows
 * a non-cancelable loading dialog while it works.
 */
package hu.dalronor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class TwitterActivity extends Activity {

	private static final String REQUEST_URL = "https://twitter.com/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "https://twitter.com/oauth/access_token";
    private static final String AUTH_URL = "https://twitter.com/oauth/authorize";
    /**
     * The authorize page redirects to this custom scheme. onNewIntent recognises the callback by
     * this prefix.
     */
    public static final String CALLBACK_URL = "profession://twitter";
    /**
     * Created in AuthTwitter. It holds the request token and, after RetrieveAccessToken, the
     * access token and secret that are then saved.
     */
    private CommonsHttpOAuthConsumer consumer;
    private OAuthProvider provider;
    /**
     * Chooses what follows a successful authorization: fetch the user name and finish, or post the
     * tweet.
     */
    private boolean mAuthOnly;

    private TextView charCount;
	private EditText tweetText;
	
	private SharedPreferences preferences;
	private Twitter twitter;
	private Button btnSend;
	
	@Override
	public void onStart() {
		AnalyticsManager.getInstance(this).track(AnalyticsManager.EGYEB_SCREENEK);
		super.onStart();
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.twitter_activity);
        
        Utils.getInstance().initializeHeader(this, getString(R.string.twitterHeaderTilte), null);
        
        preferences = getSharedPreferences("ProfessionSettings",MODE_PRIVATE);
        
        charCount = (TextView) findViewById(R.id.chCount);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
        tweetText = (EditText) findViewById(R.id.edTweetText);
        tweetText.addTextChangedListener(charCountWatcher);
        // The 140-character cap on the edit box matches the remaining-count arithmetic in
        // charCountWatcher.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(140);
        tweetText.setFilters(FilterArray);
        
        Bundle data = this.getIntent().getExtras();
        mAuthOnly = data.getBoolean("authOnly");
        // An empty string stands for "no token saved"; send uses the same test.
        String tokenId = preferences.getString("twitterTokenKey","");
        
        // In auth-only mode, a saved token ends the activity at once without contacting Twitter.
        if(mAuthOnly)
        {
        	if(tokenId.equals(""))
        		askOAuth();
        	else
        		finish();
        }
        else
        {
        	String url = data.getString("shareUrl");
        
        	// The placeholders *a and *b take the position and company extras, and *c is removed.
        	String text = getString(R.string.shareDefaultText).replace("*a",data.getString("sharePosition")).replace("*b",data.getString("shareCompany")).replace("*c","");
        	// The text gets 139 minus the URL length, leaving one slot for the newline. A
        	// 23-character URL leaves 116, and 116 + 1 + 23 = 140. A shorter text is kept whole,
        	// and a URL longer than 139 characters leaves no room for the text.
        	int textLength = Math.max(0, 139 - url.length());
        	if(text.length() < textLength)
        		textLength = text.length();
        	
        	// The tweet is the trimmed text, a newline, then the URL.
        	tweetText.setText(text.substring(0,textLength) + "\n" + url);
        	
        	// The keyboard's send action also posts. Only that action returns true, so other
        	// actions keep their default handling.
        	tweetText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				boolean handled = false;
    				if (actionId == EditorInfo.IME_ACTION_SEND) {
    					send();
    					handled = true;
    				}
    			    return handled;
    			}
    		});
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    super.onNewIntent(intent);
	    Uri uri = intent.getData();
	    // Intents that are not the OAuth callback are ignored.
	    if (uri != null && uri.toString().startsWith(CALLBACK_URL)) 
	    {
	        String verifier = uri.getQueryParameter("oauth_verifier");
	        RetrieveAccessToken retrieveTwitterAccessToken = new RetrieveAccessToken();
	        // This step relies on consumer and provider set by AuthTwitter in this same instance.
	        retrieveTwitterAccessToken.execute(verifier);
	    }
	}
    
    private void send() 
	{
		// Empty text only raises an error dialog and contacts nothing.
		if(tweetText.getText().toString().length() == 0)
		{
			Utils.showAlertDialog(this, getString(R.string.dialogTitleError), getString(R.string.twitterEmptyMess));
		}
		else
		{
			// Without a token the tweet is not lost: after authorization, RetrieveAccessToken
			// posts it because mAuthOnly is false in share mode.
			if(preferences.getString("twitterTokenKey","").equals(""))
				askOAuth();
			else
				new SendTwitterMessage().execute();
		}
	}
    
    private void askOAuth()
    {
    	new AuthTwitter().execute();
    }
    
    private class AuthTwitter extends AsyncTask<Void, Void, String> 
	{
		private CustomDialog sendingDialog;
		
		@Override
		protected void onPreExecute() 
		{
			sendingDialog = new CustomDialog(TwitterActivity.this);
			sendingDialog.setLoading(R.string.dialogSendingInfo, false);
			sendingDialog.setCancelable(false);
			sendingDialog.build();
			sendingDialog.show();
		}
			
		@Override
	    protected String doInBackground(Void... params) 
		{
			String authUrl = null;
			
			try {
				consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
				provider = new CommonsHttpOAuthProvider(REQUEST_URL,ACCESS_TOKEN_URL,AUTH_URL);
				// With 1.0a enabled, the verifier from the callback is required when exchanging
				// for the access token.
				provider.setOAuth10a(true);
				
				// Stores the request token in consumer and returns the authorize URL that carries
				// it.
				authUrl = provider.retrieveRequestToken(consumer,CALLBACK_URL);
			} catch (Exception e) {
				// Any failure leaves authUrl null, which onPostExecute turns into an error dialog.
				Log.d("Twitter", e.getLocalizedMessage(), e);
			}
			
			return authUrl;
		}
			
		@Override
		protected void onPostExecute(String authUrl) 
		{
			sendingDialog.dismiss();
			
			if(authUrl != null)
			{
				// This replaces the tweet layout. tweetText still refers to the earlier EditText,
				// whose text SendTwitterMessage later posts.
				setContentView(R.layout.webview_activity);
				WebView webview = (WebView)findViewById(R.id.webView);
				webview.loadUrl(authUrl);
				webview.setFocusable(true);
				webview.requestFocus(View.FOCUS_DOWN);
			}
			else
			{
				Utils.showAlertDialog(TwitterActivity.this, getString(R.string.dialogTitleError), getString(R.string.twitterAllowError));
			}
		}
    }
	
	private class RetrieveAccessToken extends AsyncTask<String, Void, Boolean> 
	{
		private CustomDialog sendingDialog;
		
		@Override
		protected void onPreExecute() 
		{
			sendingDialog = new CustomDialog(TwitterActivity.this);
			sendingDialog.setLoading(R.string.dialogSendingInfo, false);
			sendingDialog.setCancelable(false);
			sendingDialog.build();
			sendingDialog.show();
		}
		
		@Override
	    protected Boolean doInBackground(String... params) 
		{
			Boolean result = false;
			
			try {
	            // Exchanges the request token and verifier for the access token, which the
	            // provider stores in consumer.
	            provider.retrieveAccessToken(consumer, params[0]);
	            result = true;
	        } catch (Exception e) {
	            Log.d("Twitter", e.getLocalizedMessage(), e);
	            result = false;
	        }
			
			return result;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) 
		{
			sendingDialog.dismiss();
			
			if(result) 
			{
				SharedPreferences.Editor edit = preferences.edit();
	            // These keys are read back by onCreate, send, RetrieveUserInfo and
	            // SendTwitterMessage.
	            edit.putString("twitterTokenKey", consumer.getToken());
	            edit.putString("twitterTokenSecretKey", consumer.getTokenSecret());
	            edit.commit();
	            
	            if(!mAuthOnly)
	            	new SendTwitterMessage().execute();
	            else
	            	new RetrieveUserInfo().execute();
			}
			else 
			{
				// In auth-only mode a failure closes silently. In share mode an error is shown and
				// the activity stays open.
				if(mAuthOnly)
					finish();
				else
					Utils.showAlertDialog(TwitterActivity.this, getString(R.string.dialogTitleError), getString(R.string.twitterAllowError));
			}
		}
	}
	
	private class RetrieveUserInfo extends AsyncTask<Void, Void, User> 
	{
		private CustomDialog sendingDialog;
		
		@Override
		protected void onPreExecute() 
		{
			sendingDialog = new CustomDialog(TwitterActivity.this);
			sendingDialog.setLoading(R.string.dialogSendingInfo, false);
			sendingDialog.setCancelable(false);
			sendingDialog.build();
			sendingDialog.show();
		}
		
		@Override
	    protected User doInBackground(Void... params) 
		{
			User user = null;
			
			try {
				String tokenId = preferences.getString("twitterTokenKey","");
				String tokenSecretId = preferences.getString("twitterTokenSecretKey","");
				AccessToken accessToken = new AccessToken(tokenId,tokenSecretId);
				
				twitter = new TwitterFactory().getInstance(); 
				
				twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
				twitter.setOAuthAccessToken(accessToken);
				
				// The user id is read from the stored access token, so no extra lookup is needed
				// before showUser.
				long user_id = accessToken.getUserId();
				user = twitter.showUser(user_id);
				
			} catch (Exception e) {
				Log.d("Twitter", e.getLocalizedMessage(), e);
			}
			
			return user;
		}
		
		@Override
	    protected void onPostExecute(User user) 
		{
			sendingDialog.dismiss();
			
			// When user is null because of a failure, nothing is saved. The activity finishes
			// either way.
			if(user != null) {
				SharedPreferences.Editor edit = preferences.edit();
		        edit.putString("twitterTokenUserName", user.getName());
		        edit.commit();
			}
			
			finish();
		}
	}
	
	private class SendTwitterMessage extends AsyncTask<Void, Void, Boolean> 
	{
		private CustomDialog sendingDialog;
		
		@Override
		protected void onPreExecute() 
		{
			sendingDialog = new CustomDialog(TwitterActivity.this);
			sendingDialog.setLoading(R.string.dialogSendingInfo, false);
			sendingDialog.setCancelable(false);
			sendingDialog.build();
			sendingDialog.show();
		}
		
		@Override
	    protected Boolean doInBackground(Void... params) 
		{
			boolean result = false;
			
			try 
			{
				String tokenId = preferences.getString("twitterTokenKey","");
				String tokenSecretId = preferences.getString("twitterTokenSecretKey","");
				AccessToken accessToken = new AccessToken(tokenId,tokenSecretId);
				
				twitter = new TwitterFactory().getInstance(); 
				twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
				twitter.setOAuthAccessToken(accessToken);
					
				// Any exception, including a rejected or duplicate status, makes the result false.
				// A returned status with non-empty text counts as success.
				twitter4j.Status status = twitter.updateStatus(tweetText.getText().toString());
				result = (!status.getText().equals(""));
					
			} catch (Exception e) {
				result = false;
			}
			
			return result;
		}
		
		@Override
	    protected void onPostExecute(Boolean response) 
		{
			sendingDialog.dismiss();
			
			if(response) 
			{
				final CustomDialog customizeDialog = new CustomDialog(TwitterActivity.this);
		        customizeDialog.setIcon(android.R.drawable.ic_dialog_alert);
		        customizeDialog.setTitle(getString(R.string.resultShareTitle));
		        customizeDialog.setMessage(getString(R.string.twitterSendSuccess));        
		        customizeDialog.addButton(getString(R.string.dialogButtonOk), new View.OnClickListener() {
		 			public void onClick(View v) {
		            	customizeDialog.dismiss();
		            	// The activity closes only after a successful post is acknowledged. On
		            	// failure it stays open so the user can retry.
		            	TwitterActivity.this.finish();
		 			}
		         }, 40);
		        customizeDialog.build();
		        customizeDialog.show();
			}
			else 
			{
				Utils.showAlertDialog(TwitterActivity.this, getString(R.string.dialogTitleError), getString(R.string.twitterSendError));
			}
		}
	}
	
	private final TextWatcher charCountWatcher = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
			// Shows how many of the 140 characters remain; for example, 116 typed characters
			// display "24 karakter".
			charCount.setText(String.valueOf(140 - s.toString().length()) + " karakter");
		}
	};
}
