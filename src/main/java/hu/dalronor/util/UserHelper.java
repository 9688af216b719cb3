/*
 * Keeps one shared copy of the signed-in user's profile and loads it from the server on request.
 * load() first makes sure the registration parameters are available through
 * ParametersDownloderHelper, then calls downloadUser(), which either hands the cached User
 * straight to the listener or starts a new GetUserRequestVO download. When the download succeeds,
 * GetUserDownloader builds a User, turns its ids into display names using the registration
 * parameters, sets the ready flag and notifies the OnUserReadyListener. When it fails, it can ask
 * the hosting activity to reload, and refresh() repeats load() with the stored credentials.
 * logout() clears the cached user and credentials.
 */
package hu.dalronor.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.GetUserRequestVO;
import hu.dalronor.model.apivo.GetUserResponseVO;
import hu.dalronor.model.apivo.RegistrationParamsResponseVO;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.model.apivo.SaveUserRequestVO;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;

public class UserHelper {
	private static UserHelper sInstance;

	/**
	 * Context from the most recent load() call. It is cast to Activity when a download starts and
	 * to ProfessionFragmentActivity when a reload prompt is shown, so it has to be such an
	 * activity.
	 */
	private Context mContext;
	private String mEmail;
	private String mToken;
	private String mActivated;
	private boolean ready;
	
	/**
	 * Only one listener is held; each call to setOnUserReadyListener replaces the previous one.
	 */
	protected OnUserReadyListener mOnUserReadyListener;
	
	private User mUser;
	/**
	 * When true, downloads run without the downloader dialog and failures do not ask the activity
	 * to reload.
	 */
	private boolean mBackground;

	/**
	 * The same callback object serves every download, and it reads the outer fields that hold the
	 * current request's values.
	 */
	private GetUserDownloader mGetUserDownloader = new GetUserDownloader();

	/**
	 * The download currently in flight, if any; it is cancelled before a new one takes its place.
	 */
	private ProfJsonApiDownloader<GetUserResponseVO> dldUser;


	/**
	 * Private constructor of the singleton
	 */
	private UserHelper() {
		ready = false;
	}
	
	/**
	 * Constructor, not used now
	 */
	private UserHelper(String email, String token, String activated) {
		mEmail = email;
		mToken = token;
		mActivated = activated;
	}

	/**
	 * Returns the instance of UserHelper class
	 */
	public static UserHelper getInstance() {
		if (sInstance == null) {
			// Created on the first call and reused on every later call.
			sInstance = new UserHelper();
		}
		return sInstance;
	}
	
	
	/**
	 * Start loading User data if not is loaded yet
	 */
	public void load(final Context context, final String email, final String token, final String activated, final boolean background) {
		load(context, email, token, activated, background, false);
	}

	/**
	 * Start loading User data if not is loaded
	 * 
	 * @param force to force loading User data even if not changed params
	 */
	public void load(final Context context, final String email, final String token, final String activated, final boolean background, final boolean force) {

		mContext = context;
		mBackground = background;

		// If the registration parameters are not ready, the user download waits for the parameters
		// callback, because downloadOk needs those parameters to resolve ids into names.
		if (ParametersDownloderHelper.getInstance().isReady()) {
			downloadUser(email, token, activated, background, force);
		} else {
			ParametersDownloderHelper.getInstance().setOnParamsReadyListener(new ParametersDownloderHelper.OnParamsReadyListener() {
				@Override
				public void paramsReady() {
					downloadUser(email, token, activated, background, force);
				}
			});

			ParametersDownloderHelper.getInstance().setOnDownloadErrorListener(new ParametersDownloderHelper.OnDownloadErrorListener() {
				@Override
				public void downloadError() {
					// A failed parameter download is handled like a failed user download: a reload
					// prompt, unless the load runs in the background.
					mGetUserDownloader.downloadCancel(false);
				}
			});
			ParametersDownloderHelper.getInstance().load(mContext, background);
		}
	}
	
	/**
	 * @return the ready flag, set when a user download has succeeded and cleared on logout
	 */
	public boolean isReady() {
		return ready;
	}

	public void setOnUserReadyListener(OnUserReadyListener onUserReadyListener) {
		mOnUserReadyListener = onUserReadyListener;
	}

	/**
	 * Returns an User data object. 
	 * 
	 * @return Can be null if no User data loaded
	 */
	public User getUser() {
		return mUser;
	}
	
	/**
	 * Invalidates user data
	 */
	public void logout() {
		mUser = null;
		mEmail = null;
		mToken = null;
		mActivated = null;
		ready = false;
	}
	
	
	/**
	 * Sets User data from RegistrationParamsResponseVO
	 */
	public static void setUserDataFromReqParams(User user){
		// Fills the display fields of the given user from its ids, so the registration parameters
		// must already be loaded. Language and sector names are joined with ", "; for example, two
		// language ids that look up "English" and "German" give "English, German", and an empty id
		// list gives "".
		RegistrationParamsResponseVO.Result rp = ParametersDownloderHelper.getInstance().getRegistrationParams();
		user.setExperience(rp.getExperienceByKey(user.getExperience_id()));
		user.setLocation(rp.getLocationByKey(user.getLocation_id()));
		user.setQualification(rp.getQualificationByKey(user.getQual_id()));
		StringBuilder langs = new StringBuilder();
		for (String lang_id : user.getLang()) {
			if (langs.length() > 0) langs.append(", ");
			langs.append(rp.getLangByKey(lang_id));
		}
		user.setLangs(langs.toString());
		StringBuilder sectors = new StringBuilder();
		for (String sector_id : user.getSector()) {
			if (sectors.length() > 0) sectors.append(", ");
			sectors.append(rp.getSectorByKey(sector_id));
		}
		user.setSectors(sectors.toString());
	}
	
	private void downloadUser(final String email, final String token, final String activated, final boolean background, final boolean force) {
		
		// The cached user is reused only when all of these hold: a user is cached, force is false,
		// email and token match the stored ones, activated is non-null and equal to the stored
		// value, and a listener is set. If any of them fails, the user is downloaded again. email
		// and token must be non-null, since equals is called on them.
		if ( mUser != null && !force && email.equals(mEmail) && token.equals(mToken) && activated != null && activated.equals(mActivated) && mOnUserReadyListener != null) {
			mOnUserReadyListener .userReady(mUser);

		} else {
			mEmail = email;
			mToken = token;
			mActivated = activated;
			// Cancels the earlier download so that only the newest request keeps running.
			if (dldUser != null) {
				dldUser.cancel(true);
			}
			dldUser = new ProfJsonApiDownloader<GetUserResponseVO>((Activity) mContext, mGetUserDownloader);

			GetUserRequestVO rm = new GetUserRequestVO(mEmail, mToken);
			// In background mode the downloader's dialog is turned off.
			dldUser.setDialogDisabled(background);
			dldUser.execute(new RequestVO[]{rm});
		}
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *  User data downloader methods
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private class GetUserDownloader implements ProfJsonApiDownloaderInterface<GetUserResponseVO> {

		@Override
		public void downloadOk(GetUserResponseVO response) {
			Log.d("profession", "downloadOk");

			// A null response or null result leaves the state unchanged and reports nothing to
			// either listener.
			if (response != null && response.result != null) {

				if (response.result.isSucces()) {
					Log.d("profession", "getUserOk");
					GetUserResponseVO.Result result = response.result;
					mUser = new User();
					// Email and activated come from the stored request values, not from the
					// response.
					mUser.setEmail(mEmail);
					mUser.setActivated(mActivated);
					mUser.setName(result.user.getName());
					mUser.setLast_apply_text(result.user.getLast_apply_text());
					mUser.setQual_id(result.user.getQual_id());
					mUser.setLang(result.user.getLang());
					mUser.setSector(result.user.getSector());
					mUser.setExperience_id(result.user.getExperience_id());
					mUser.setLocation_id(result.user.getLocation_id());
					mUser.setCurrently_working(result.user.getCurrently_working());

					RegistrationParamsResponseVO.Result rp = ParametersDownloderHelper.getInstance().getRegistrationParams();
					// Uses the same id-to-name mapping as setUserDataFromReqParams.
					mUser.setExperience(rp.getExperienceByKey(mUser.getExperience_id()));
					mUser.setLocation(rp.getLocationByKey(mUser.getLocation_id()));
					mUser.setQualification(rp.getQualificationByKey(mUser.getQual_id()));
					StringBuilder langs = new StringBuilder();
					for (String lang_id : mUser.getLang()) {
						if (langs.length() > 0) langs.append(", ");
						langs.append(rp.getLangByKey(lang_id));
					}
					mUser.setLangs(langs.toString());
					StringBuilder sectors = new StringBuilder();
					for (String sector_id : mUser.getSector()) {
						if (sectors.length() > 0) sectors.append(", ");
						sectors.append(rp.getSectorByKey(sector_id));
					}
					mUser.setSectors(sectors.toString());
					ready = true;

					if (mOnUserReadyListener != null) {
						mOnUserReadyListener.userReady(mUser);
					}
				} else {
					// When the server reports no success, the user is treated as a failed download
					// and the cached user is dropped; the ready flag keeps its value.
					downloadCancel(false);
					mUser = null;
				}
			}

		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			// The reload prompt is shown only for foreground loads.
			if (!mBackground) {
				((ProfessionFragmentActivity) mContext).askReload(this);
			}
		}

		@Override
		public void refresh() {
			// Runs the five-argument load, so force is false. After a failure mUser is null, so
			// the user is downloaded again.
			load(mContext, mEmail, mToken, mActivated, mBackground);
		}

		@Override
		public Class<GetUserResponseVO> getClazz() {
			return GetUserResponseVO.class;
		}

	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *  User data 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public static class User extends SaveUserRequestVO.User {

		/**
		 * Display strings derived from the ids held by the superclass; activated is copied from
		 * the load call.
		 */
		private String langs;
		private String sectors;
		private String experience;
		private String location;
		private String qualification;
		private String activated;
		
		public String getLangs() {
			return langs;
		}
		public void setLangs(String langs) {
			this.langs = langs;
		}
		public String getSectors() {
			return sectors;
		}
		public void setSectors(String sectors) {
			this.sectors = sectors;
		}
		public String getExperience() {
			return experience;
		}
		public void setExperience(String experience) {
			this.experience = experience;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public String getQualification() {
			return qualification;
		}
		public void setQualification(String qualification) {
			this.qualification = qualification;
		}
		public String getActivated() {
			return activated;
		}
		public void setActivated(String activated) {
			this.activated = activated;
		}
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *  OnUserReady listener for notify data is loaded
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public interface OnUserReadyListener  {
		/**
		 * Receives either the cached user or a freshly downloaded and resolved one.
		 */
		public void userReady(User user);
	}

}
