// Stand-in for the Google Play services account chooser (not on Maven Central): picks the one local account at once.
package standin.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers RESULT_OK with AccountManager.KEY_ACCOUNT_NAME = ACCOUNT_NAME as soon as it is created.
 */
public class AccountChooserActivity extends Activity {

	private static final String ACCOUNT_NAME = "standin.user@example.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the Play services chooser, the user can neither pick nor cancel.
		setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT_NAME));
		finish();
	}
}
