// Stand-in for the Box Android library v1 (not served by Maven Central): the sign-in screen, which signs the account in at once.
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers RESULT_OK with the extra "AUTH_TOKEN" as soon as it is created.
 */
public class BoxAuthentication extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("AUTH_TOKEN", "standin-box-token"));
		finish();
	}
}
