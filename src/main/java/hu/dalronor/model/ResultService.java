/*
 * Keeps one shared registry that maps a uid to the result manager made for it, so a screen can
 * build a manager once and look it up again later by the same uid. The instance is created on the
 * first getInstance call.
 */
package hu.dalronor.model;

import android.app.Activity;

import java.util.HashMap;

public class ResultService {

	private HashMap<String, ResultManagerInterface> managerList;

	private static ResultService instance = null;

	public ResultService() {
		managerList = new HashMap<String, ResultManagerInterface>();
	}

	public static ResultService getInstance() {
		if (instance == null) {
			instance = new ResultService();
		}
		return instance;
	}

	public ResultManagerInterface createResultManager(Activity callerActivity, String uid) {
		// Uses ad position -1 and no premium feed.
		return createResultManager(callerActivity, uid, -1, false);
	}

	public ResultManagerInterface createResultManager(Activity callerActivity, String uid, int AdPosition, boolean premiumFeed) {
		ResultManagerInterface resultManager = new ResultManager(callerActivity,uid,AdPosition,premiumFeed);
		// A second manager for the same uid replaces the first one in the map.
		managerList.put(uid, resultManager);
		return resultManager;
	}

	public ResultManagerInterface createSavedManager(String uid) {
		ResultManagerInterface resultManager = null;
		managerList.put(uid, resultManager);
		return resultManager;
	}

	public ResultManagerInterface getResultManager(String uid) {
		return managerList.get(uid);
	}
}
