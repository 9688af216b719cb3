/*
 * Data source contract for ResultAdapter: the adapter reads rows, counts, the raw list and the
 * premium-marking flag through it and asks it to load more results.
 */
package hu.dalronor.model;

import android.app.Activity;

import hu.dalronor.event.AdvertisementInterface;

import java.util.ArrayList;

public interface ResultManagerInterface {

	public boolean isMarkPremium();

	public abstract void load(Activity callerActivity, AdvertisementInterface advertisementInterface);

	public abstract int getCount();

	public abstract ResultRecord getResultRec(int position);

	public abstract boolean getHasMorePage();
	
	public abstract int getAllCount();
	
	public abstract ArrayList<ResultRecord> getResultList();

	public abstract String getLimit();

}
