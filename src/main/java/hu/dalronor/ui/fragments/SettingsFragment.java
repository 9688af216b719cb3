/*
 * Builds a two-tab screen: a settings tab with Facebook, Twitter and LinkedIn login controls and
 * the user's saved searches, and an impressum tab with linked text and the app version. onCreate
 * creates the Facebook UiLifecycleHelper, and every lifecycle override after it forwards to that
 * helper. onCreateView fetches the database and the user name, inflates the views and fills the
 * search list, so it must run before refreshTexts, getSearchList or onCallback touch those fields.
 * Whenever the host activity reports no logged-in user, the impressum tab is forced and the
 * settings tab asks for a login. Ticking a saved search stores its push-notification flag in
 * DbManager for the current user name.
 */
package hu.dalronor.ui.fragments;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import hu.dalronor.common.AccountHelper;
import hu.dalronor.db.DbManager;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.IdValueVOAdapter;
import hu.dalronor.widget.SelectableAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements FragmentInterface, OnCallbackInterface {
	/**
	 * Title of the visible tab; changeTab updates it and pushes it to the activity, and getTitle
	 * returns it.
	 */
	private String mTitle;

	private Button mTwButton;
	private Button mLiButton;
	private TextView mTwUserName;
	private TextView mFbUserName;
	private TextView mLiUserName;

	private LoginButton mFbButton;
	/**
	 * Created in onCreate; every later lifecycle override calls into it, so nothing may forward to
	 * it before onCreate.
	 */
	private UiLifecycleHelper uiHelper;
	private IdValueVOAdapter mSavedSearchesAdapter;
	/**
	 * Assigned in onCreateView; the saved-search listener and getSearchList use it, so both need
	 * the view to have been created.
	 */
	private DbManager db;

	/**
	 * Tab tags compared in changeTab; addTab order makes the settings tab index 0 and the
	 * impressum tab index 1, the index that setCurrentTab(1) relies on.
	 */
	private static final String SETTINGS_SETTING_TAB = "settings_setting_tab";
	private static final String SETTINGS_IMPRESSIUM_TAB = "settings_impressium_tab";

	private TabHost mTabHost;
	private TextView mImpressumText;
	/**
	 * Empty until onCreateView reads it from the activity; every database call here is keyed by
	 * it.
	 */
	private String mUsername = "";

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Routes each Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTitle = getResources().getString(R.string.title_settings);
		getActivity().setTitle(mTitle);

		db = DbManager.getInstance();
		// The cast requires the host to be a ProfessionFragmentActivity, otherwise a
		// ClassCastException is thrown here.
		mUsername = ((ProfessionFragmentActivity) getActivity()).getUsername();

		View root = inflater.inflate(R.layout.settings_fragment, null);

		mImpressumText = (TextView) root.findViewById(R.id.impressumText);

		try {
			// The impressum HTML is the resource text followed by a bold version label, the
			// versionName and the versionCode, both read from this app's own PackageInfo.
			mImpressumText.setText(Html.fromHtml(getString(R.string.impressum_text) + "<br /><br /><b>Verzió:</b> " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " (verzió kód: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + ")"));
		} catch (PackageManager.NameNotFoundException e1) {
			// If the package lookup fails, the impressum keeps whatever text the layout gave it.
			Log.e(e1.getMessage(), "Error");
		}

		// Web URLs are always linked, and e-mail addresses are added to the mask only when a mail
		// client is present.
		int mask = Linkify.WEB_URLS;
		if (Utils.isMailClientPresent(getActivity())) {
			mask |= Linkify.EMAIL_ADDRESSES;
		}
		
		Linkify.addLinks(mImpressumText, mask);
		// Without LinkMovementMethod the link spans would render but taps would not open them.
		mImpressumText.setMovementMethod(LinkMovementMethod.getInstance());
		mImpressumText.setLinkTextColor(getResources().getColor(com.box.androidlib.R.color.contact_link_color));

		mTabHost = (TabHost) root.findViewById(R.id.fragmentTabhost);
		// A TabHost found by id needs setup() before any addTab call.
		mTabHost.setup();

		View settingsTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_settings_settings));
		View impressiumTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_settings_impressium));

		mTabHost.addTab(mTabHost.newTabSpec(SETTINGS_SETTING_TAB).setIndicator(settingsTab).setContent(R.id.settingsTab));
		mTabHost.addTab(mTabHost.newTabSpec(SETTINGS_IMPRESSIUM_TAB).setIndicator(impressiumTab).setContent(R.id.impressumTab));
		mTabHost.getTabWidget().setStripEnabled(false);
		mTabHost.setOnTabChangedListener(changeTab);
		mTabHost.setCurrentTab(0);

		mFbButton = (LoginButton) root.findViewById(R.id.facebookButton);
		mFbUserName = (TextView) root.findViewById(R.id.fbUserName);
		// When the LoginButton fetches the Facebook user, a non-null name is saved in the
		// ProfessionSettings preferences and a null user removes it; the label is then read again
		// through AccountHelper.
		mFbButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					SharedPreferences sp = getActivity().getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("FacebookPublicUserName", user.getName());
					editor.commit();
				} else {
					SharedPreferences sp = getActivity().getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sp.edit();
					editor.remove("FacebookPublicUserName");
					editor.commit();
				}
				mFbUserName.setText(AccountHelper.getFacebookUserName(getActivity()));
			}
		});

		mTwButton = (Button) root.findViewById(R.id.twitterButton);
		mTwUserName = (TextView) root.findViewById(R.id.twitterUserName);
		mTwUserName.setText(AccountHelper.getTwitterUserName(getActivity()));
		mTwButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button button = (Button) v;
				// The button toggles: logged in means log out, otherwise log in; the state is read
				// again afterwards to set the label, not assumed to have flipped.
				if (AccountHelper.isTwitterLoggedIn(getActivity())) {
					AccountHelper.twitterLogout(getActivity());
				} else {
					AccountHelper.twitterLogin(getActivity());
				}
				button.setText(AccountHelper.isTwitterLoggedIn(getActivity()) ? getString(R.string.button_logout) : getString(R.string.button_login));
				mTwUserName.setText(AccountHelper.getTwitterUserName(getActivity()));
			}
		});
		
		mLiButton = (Button) root.findViewById(R.id.linkedInButton);
		mLiUserName = (TextView) root.findViewById(R.id.linkedInUserName);
		mLiUserName.setText(AccountHelper.getLinkedInUserName(getActivity()));
		mLiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button button = (Button) v;
				if (AccountHelper.isLinkedInLoggedIn(getActivity())) {
					// Unlike Twitter, the name is cleared here directly on logout, and after a
					// login only the button label changes; the name appears once refreshTexts
					// runs.
					AccountHelper.linkedInLogout(getActivity());
					mLiUserName.setText("");
				} else {
					AccountHelper.linkedInLogin(getActivity());
				}
				button.setText(AccountHelper.isLinkedInLoggedIn(getActivity()) ? getString(R.string.button_logout) : getString(R.string.button_login));
			}
		});

		refreshTexts();

		ListView savedSearchseListView = (ListView) root.findViewById(R.id.savedSearchesListView);
		// Starts empty; getSearchList fills it from the database.
		mSavedSearchesAdapter = new IdValueVOAdapter(getActivity(), new ArrayList<IdValueVO>());
		mSavedSearchesAdapter.setWithBackground(false);
		mSavedSearchesAdapter.setOnChangeChecked(new SelectableAdapter.OnChangeChecked<IdValueVO>() {
			@Override
			public void onSelectItem(IdValueVO item) {
				// Compares the adapter's selection count with 4: under 4 the push flag is stored
				// for this search, at 4 or more the item is taken back out of the selection, the
				// list is redrawn and a warning shown without touching the database; for example a
				// count of 3 stores the flag and a count of 4 is refused.
				if (mSavedSearchesAdapter.getSelectedItemsIds().size() < 4) {
					db.setPushNotif(mUsername, item.getId(), true);
				} else {
					mSavedSearchesAdapter.getSelectedItemsIds().remove(item);
					mSavedSearchesAdapter.notifyDataSetChanged();
					Utils.showAlertDialog(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.dialog_too_much_searches));
				}
			}

			@Override
			public void onUnselectItem(IdValueVO item) {
				// Unticking always clears the push flag, with no limit check.
				db.setPushNotif(mUsername, item.getId(), false);
			}
		});
		savedSearchseListView.setAdapter(mSavedSearchesAdapter);

		getSearchList();

		Utils.initTabsAppearance(mTabHost.getTabWidget(), getResources());
		
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sends a user who is not logged in to the impressum tab as soon as the activity exists.
		changeTabToImpressumIfNotLogedIn();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Applied again after view state restore, because TabHost restores its previously selected
		// tab there.
		changeTabToImpressumIfNotLogedIn();
	}

	/**
	 * Uses views bound in onCreateView, so it must not run before it; the Facebook button is not
	 * relabelled here because LoginButton manages its own text, and only its name label is
	 * refreshed.
	 */
	public void refreshTexts() {
		mTwButton.setText(AccountHelper.isTwitterLoggedIn(getActivity()) ? getString(R.string.button_logout) : getString(R.string.button_login));
		mTwUserName.setText(AccountHelper.getTwitterUserName(getActivity()));

		mLiButton.setText(AccountHelper.isLinkedInLoggedIn(getActivity()) ? getString(R.string.button_logout) : getString(R.string.button_login));
		mLiUserName.setText(AccountHelper.getLinkedInUserName(getActivity()));

		mFbUserName.setText(AccountHelper.getFacebookUserName(getActivity()));
	}

	/**
	 * Picking the settings tab is allowed only for a logged-in user; otherwise a dialog offers a
	 * login, which opens a LoginFragment whose target is a new SettingsFragment, or a cancel,
	 * which jumps back to tab 1.
	 */
	private final TabHost.OnTabChangeListener changeTab = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (SETTINGS_SETTING_TAB.equals(tabId)) {
				if (((ProfessionFragmentActivity) getActivity()).isLoggedIn()) {
					mTitle = getResources().getString(R.string.title_settings);
					trackSettings();
				} else {
					Utils.showConfirmDialog(getActivity(), getString(R.string.dialog_title_please_login), getString(R.string.dialog_msg_must_login), getString(R.string.button_login), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginFragment newContent = new LoginFragment();
							newContent.setTarget(SettingsFragment.newInstance());
							if (newContent != null) {
								Utils.switchFragment(getActivity(), newContent);
							}
						}
					}, getString(android.R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTabHost.setCurrentTab(1);
						}
					});
				}
			} else if (SETTINGS_IMPRESSIUM_TAB.equals(tabId)) {
				mTitle = getResources().getString(R.string.title_impressium);
				trackImpressum();
			}
			// In the login-required branch mTitle is unchanged, so the activity keeps the previous
			// tab's title.
			getActivity().setTitle(mTitle);
		}
	};

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public void leave() {
	}

	@Override
	public void onCallback() {
		// Labels first, then the tab check, then the search list, so a change in login state
		// updates every part of the screen.
		refreshTexts();
		changeTabToImpressumIfNotLogedIn();
		getSearchList();
	}

	private void changeTabToImpressumIfNotLogedIn() {
		if (!((ProfessionFragmentActivity) getActivity()).isLoggedIn()) {
			// Index 1 is the impressum tab, added second in onCreateView.
			mTabHost.setCurrentTab(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only a cancelled or refused Facebook authorization shows an error dialog; a token update
		// calls handlePendingAction, and every other state or exception is ignored.
		if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
			Utils.showAlertDialog(getActivity(), getString(R.string.resultShareTitle), getString(R.string.twitterSendError));
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
	}

	private void handlePendingAction() {
	}

	private void getSearchList() {
		// Each SearchRecord becomes an IdValueVO of its search id and name, and records whose push
		// flag equals 1 are also put in the selection; for example records A with flag 1 and B
		// with flag 0 give two rows with only A ticked.
		ArrayList<SearchRecord> searchRecords = db.getSearchList(mUsername);
		ArrayList<IdValueVO> idValueVOs = new ArrayList<IdValueVO>(searchRecords.size());
		ArrayList<IdValueVO>selectedItems = new ArrayList<IdValueVO>();
		for (SearchRecord rec : searchRecords) {
			IdValueVO item = new IdValueVO(rec.getSearchId(), rec.getName());
			idValueVOs.add(item);
			if (rec.getIsPushnotif() == 1) {
				selectedItems.add(item);
			}
		}

		mSavedSearchesAdapter.addAll(idValueVOs);
		mSavedSearchesAdapter.setSelectedItemsIds(selectedItems);
		mSavedSearchesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Analytics events are sent each time a tab is selected: this one for the impressum tab,
	 * trackSettings for a logged-in settings tab.
	 */
	private void trackImpressum() {
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.IMPRESSZUM);
	}
	
	private void trackSettings() {
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.BEALLITASOK);
	}
}
