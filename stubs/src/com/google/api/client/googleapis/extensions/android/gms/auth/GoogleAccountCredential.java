// Stand-in for google-api-client-android's GoogleAccountCredential (its Google Play services sign-in is not on Maven Central): only the members this app calls.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import standin.google.AccountChooserActivity;

/**
 * Signs the requests of the selected account with the bearer token "standin-<account name>",
 * which the stand-in server accepts.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {

	private final Context context;
	private String accountName;

	private GoogleAccountCredential(Context context) {
		this.context = context;
	}

	/** The scope is not checked. */
	public static GoogleAccountCredential usingOAuth2(Context context, String scope) {
		return new GoogleAccountCredential(context);
	}

	/** Starts the stand-in account chooser, which answers RESULT_OK with KEY_ACCOUNT_NAME. */
	public final Intent newChooseAccountIntent() {
		return new Intent(context, AccountChooserActivity.class);
	}

	public final GoogleAccountCredential setSelectedAccountName(String accountName) {
		this.accountName = accountName;
		return this;
	}

	@Override
	public void initialize(HttpRequest request) {
		// Without a selected account the request goes out unsigned; the library class instead
		// fetches a real token from Google Play services for the account.
		if (accountName != null) {
			request.getHeaders().setAuthorization("Bearer standin-" + accountName);
		}
	}
}
