package hu.dalronor.model;

import android.app.Activity;

import hu.dalronor.db.DbManager;
import hu.dalronor.event.AdvertisementInterface;

import java.util.ArrayList;

/**
 * Result list read from the local database for one user; it has one page, no premium marking and a
 * fixed limit.
 */
public class SavedJobsManager implements ResultManagerInterface {


	private ArrayList<ResultRecord> res;
	private String mUser;
	/**
	 * Matches res.size() as loaded, or 0 when the database returns null; getAllCount reports it.
	 */
	int size = 0;

	public SavedJobsManager(String user) {
		this.mUser = user;
		res = DbManager.getInstance().getResultList(mUser);
		if (res != null) {
            size = res.size();
        }
        else {
            size = 0;
        }
	}

	@Override
	public int getAllCount() {
		return size;
	}

	@Override
	public ArrayList<ResultRecord> getResultList() {
		return  res;
	}

	@Override
	public void load(final Activity callerActivity,final AdvertisementInterface advertisementInterface){
		res = DbManager.getInstance().getResultList(mUser);
		if (res != null) {
            size = res.size();
        }
        else {
            size = 0;
        }
	}

	/**
	 * Read from the list itself: deleting rows in the Saved screen shrinks it in place.
	 */
	@Override
	public int getCount() {
		return res != null ? res.size() : 0;
	}

	@Override
	public ResultRecord getResultRec(int position) {
		// If the database returned null this throws, so callers must check getCount first.
		return res.get(position);
	}

	@Override
	public boolean isMarkPremium() {
		return false;
	}

	@Override
	public boolean getHasMorePage() {
		return false;
	}

	@Override
	public String getLimit() {
		return ResultManager.baseLimit;
	}

}
