/*
 * Binds the records kept by a ResultManagerInterface to list rows, so the adapter holds no data of
 * its own: count, items and ids all come from the manager. getView returns one shared banner
 * layout for banner records. For every other record it fills a recycled row through a ViewHolder:
 * checkbox, premium and accent badges, texts, date, and, for a ResultManager only, the logo and a
 * save toggle backed by DbManager and SynchHelper. removeItemsAndClearSelections edits the
 * manager's list in place. refresh hands the manager a new load request.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.WebViewFragment;
import hu.dalronor.util.ImageLoader;
import hu.dalronor.util.SynchHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.BannerWebView;
import hu.dalronor.widget.SelectableAdapter;
import hu.bririlio.profession.activity.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public class ResultAdapter extends SelectableAdapter<String> {

	private LayoutInflater mInflater;
	private ResultManagerInterface mResultManager =null;
	private ImageLoader mImageLoader;
	/**
	 * Built the first time a banner record is shown and then returned for every banner position,
	 * so the banner web view is inflated and loaded once for this adapter.
	 */
	private LinearLayout bannerLayout=null;
	private Context mContext;
	private DbManager db;

	static class ViewHolder {
		LinearLayout buttonLayout;
		TextView buttonText;
		TextView resultPosition;
		TextView resultCompany;
		TextView resultCities;
		TextView resultDates;
		CheckBox listCheckbox;
		ImageView resultImg;
		ImageButton resultSaveJob;
		LinearLayout resultDataGrid;
		ImageView premiumImg;
		ImageView proImg;
		ImageView accenImg;
		ImageView accenBackgroundImg;
	}

	public ResultAdapter(Context context, ResultManagerInterface resultManager) {
		mInflater = LayoutInflater.from(context);
		mResultManager = resultManager;
		mImageLoader = ImageLoader.getSharedImageLoader(context);
		mContext=context;
		db=DbManager.getInstance();
		
		// Set on the shared loader: a fallback resource of -1 means the image view is hidden; any
		// other value is shown in its place, as with pr_logo in getView.
		mImageLoader.setOnImageNotFoundListener(new ImageLoader.OnImageNotFoundListener() {
			@Override
			public void onImageNotFound(ImageView v, int resource) {
				if(resource!=-1){
					v.setImageResource(resource);
				}else{
					v.setVisibility(View.GONE);
				}
			}
		});
		// Starts in view mode; getView shows the row checkboxes only while the mode is "edit".
		setMode("view");
	}

	public int getCount() {
		return mResultManager.getCount();
	}

	public ResultRecord getItem(int position) {
		return mResultManager.getResultRec(position);
	}

	public long getItemId(int position) {
		// The record's id is a string and is parsed here, so a non-numeric id throws
		// NumberFormatException.
		return Long.valueOf(mResultManager.getResultRec(position).getResultId());
	}
	
	/**
	 * Drops every selection and unchecks every remaining record before removing the given ids, so
	 * no stale checked flag survives on a record that stays in the list.
	 */
	public void removeItemsAndClearSelections(ArrayList<String> removeItemsIds){
		selectedItemsIds.clear();
		// Removing through the iterator edits the manager's own list without a
		// ConcurrentModificationException; the manager sees the removals at once.
		Iterator<ResultRecord> i=mResultManager.getResultList().iterator();
		while (i.hasNext()){
			ResultRecord resRec=i.next();
			resRec.setChecked(false);
			if (removeItemsIds.contains(resRec.getResultId())){
				i.remove();
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ResultRecord resRec = mResultManager.getResultRec(position);
		// The context passed to the constructor must be a ProfessionFragmentActivity, or this cast
		// throws on the first row.
		final String user=((ProfessionFragmentActivity)mContext).getUsername();
		//banner
		if (resRec.isBanner()){
			if (bannerLayout==null){
				bannerLayout = (LinearLayout) mInflater.inflate(R.layout.result_list_banner_item, null);
				BannerWebView bannerWebView = (BannerWebView) bannerLayout.findViewById(R.id.bannerWebView);
				bannerWebView.setPadding(0, 0, 0, 0);
				// Hidden until the banner content itself makes it visible; the layout may take no
				// visible space before then.
				bannerWebView.setVisibility(View.GONE);
				bannerWebView.loadBanner("2263076");
				ViewGroup.LayoutParams vc = bannerWebView.getLayoutParams();
				Log.d("Banner******","Height = "+vc.height);
				bannerWebView.setOnChangeURLListener(new BannerWebView.OnChangeURLListener() {
					@Override
					public void onChangeURL(WebView view, String url) {
						// Assumes the manager is a ResultManager; that is the class whose
						// downloadOk inserts banner records.
						if(((ResultManager)mResultManager).isEnableClickBanner()){
							WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
							Utils.switchFragment((Activity)mContext, webViewFragment);
						}
					}
				});
			}
			
			return bannerLayout;
		}
		//result item
		if (convertView != null && (convertView.getTag() != null) && (convertView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = (LinearLayout) mInflater.inflate(R.layout.result_list_item, null);
			holder = new ViewHolder();

			holder.listCheckbox = (CheckBox) convertView.findViewById(R.id.list_checkbox);
			// Created once per inflated row; it reads the record from the checkbox tag, so after
			// rebinding it toggles whichever record the row now shows, in both the adapter's
			// selection and the record's checked flag.
			holder.listCheckbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ResultRecord item = (ResultRecord)v.getTag();
		            if (item.isChecked()){
		            	unselectItem(item.getResultId()); 
		            	item.setChecked(false);
		            }else{
		            	selectItem(item.getResultId());
		            	item.setChecked(true);
		            }
				}
			});
			holder.resultPosition = (TextView) convertView.findViewById(R.id.resultPosition);
			holder.resultCompany = (TextView) convertView.findViewById(R.id.resultCompany);
			holder.resultCities =(TextView) convertView.findViewById(R.id.resultCities);
			holder.resultDates = (TextView) convertView.findViewById(R.id.resultDates);
			holder.resultImg = (ImageView) convertView.findViewById(R.id.resultImg);
			holder.resultSaveJob=(ImageButton) convertView.findViewById(R.id.resultSaveJob);
			holder.resultDataGrid=(LinearLayout)convertView.findViewById(R.id.resultDataGrid);
			holder.premiumImg = (ImageView) convertView.findViewById(R.id.premiumImg);
			holder.proImg = (ImageView) convertView.findViewById(R.id.proImg);
			holder.accenImg = (ImageView) convertView.findViewById(R.id.accenImg);
			holder.accenBackgroundImg = (ImageView) convertView.findViewById(R.id.accenBackgroundImg);
														
			convertView.setTag(holder);		
		}
		// Rebinding must refresh the tag and checked state, because recycled rows keep the
		// previous record's values.
		holder.listCheckbox.setTag(resRec);
		holder.listCheckbox.setChecked(resRec.isChecked());
		if ("edit".equals(getMode())){
			holder.listCheckbox.setVisibility(View.VISIBLE);
		}else{
			holder.listCheckbox.setVisibility(View.GONE);
		}
		// All badges are hidden first so a recycled row never keeps badges from its previous
		// record; the branches below only turn them back on.
		holder.premiumImg.setVisibility(View.GONE);
		holder.proImg.setVisibility(View.GONE);
		holder.accenImg.setVisibility(View.GONE);
		holder.accenBackgroundImg.setVisibility(View.GONE);
		int b,t,r,l;
		// Padding is saved because setBackgroundResource can replace it with the drawable's
		// padding; it is restored after the background is chosen.
		b=holder.resultDataGrid.getPaddingBottom();
		t=holder.resultDataGrid.getPaddingTop();
		r=holder.resultDataGrid.getPaddingRight();
		l=holder.resultDataGrid.getPaddingLeft();
		// With marking on, "optimum" keeps the normal background with the premium badge, "pro"
		// gets the premium background with the pro badge, and anything else, including null, gets
		// the normal background.
		if(mResultManager.isMarkPremium()&& resRec.getAdvType()!=null && resRec.getAdvType().equals("optimum")){
	    	holder.resultDataGrid.setBackgroundResource(R.drawable.result_list_selector);
	    	holder.premiumImg.setFocusable(false);
	    	holder.premiumImg.setVisibility(View.VISIBLE);
	    }else if(mResultManager.isMarkPremium()&& resRec.getAdvType()!=null && resRec.getAdvType().equals("pro")){
	    	holder.resultDataGrid.setBackgroundResource(R.drawable.premium_list_selector);	    	
	    	holder.proImg.setFocusable(false);
	    	holder.proImg.setVisibility(View.VISIBLE);
	    }else{
	    	holder.resultDataGrid.setBackgroundResource(R.drawable.result_list_selector);	    	
	    }
		// Accent wins over premium marking: for accen == 1 the accent images are shown and both
		// premium badges are hidden again, while the background chosen above stays.
		if(resRec.getAccen()==1){
			holder.accenBackgroundImg.setFocusable(false);
			holder.accenBackgroundImg.setVisibility(View.VISIBLE);
			holder.accenImg.setFocusable(false);
	    	holder.accenImg.setVisibility(View.VISIBLE);
	    	holder.premiumImg.setVisibility(View.GONE);
	    	holder.proImg.setVisibility(View.GONE);
		}
		holder.resultDataGrid.setPadding(l, t, r, b);
		
		holder.resultPosition.setText(resRec.getPosition());
		holder.resultCompany.setText(resRec.getCompany());
		holder.resultCities.setText(resRec.getCities());
		
		try {
			// Shows only the start date in short form followed by " | ", or nothing when there is
			// no start date; an unparseable date is logged and blanked.
			holder.resultDates.setText((Utils.isNotEmpty(resRec.getDateFrom()) ? Utils.toShortDate(resRec.getDateFrom()) + " | " : ""));
		} catch (ParseException e) {
			Log.d("profession", "Invalid date: " + resRec.getDateFrom());
			holder.resultDates.setText("");
		}

		// Logo and save button are bound only for a ResultManager; with other managers, recycled
		// rows keep whatever these views last showed.
		if(mResultManager instanceof ResultManager){
			String imgUrl = resRec.getLogoUrlThumbList();
			if (imgUrl != null && !"".equals(imgUrl)){
				mImageLoader.displayImage(imgUrl, holder.resultImg, R.drawable.pr_logo);
				holder.resultImg.setFocusable(false);
				holder.resultImg.setVisibility(View.VISIBLE);
			}else{
				// A recycled row may still show the logo of the record it held before.
				holder.resultImg.setVisibility(View.GONE);
			}
			//SAVE JOB button
			holder.resultSaveJob.setFocusable(false);
			holder.resultSaveJob.setVisibility(View.VISIBLE);
			// The icon is read from the local database on each bind, so it follows saves made
			// elsewhere for the same user.
			if(db.resultIsSaved(user,resRec.getResultId())){
				holder.resultSaveJob.setImageResource(R.drawable.result_list_saved_job_btn);
			}else{
				holder.resultSaveJob.setImageResource(R.drawable.result_list_save_job_btn);
			}
			holder.resultSaveJob.setTag(resRec);
			// A new listener replaces the old one on every bind; it takes the record from the tag,
			// not from the bind-time variable.
			holder.resultSaveJob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageButton btn=(ImageButton)v;
					ResultRecord rec=(ResultRecord)v.getTag();
					// Toggles on the current database state: the icon flips first, then the local
					// row is deleted or saved, then the same change is sent through SynchHelper.
					if(db.resultIsSaved(user,rec.getResultId())){
						btn.setImageResource(R.drawable.result_list_save_job_btn);
						db.deleteResult(user,rec.getResultId(),true);
						//delete job from remote
						SynchHelper.getInstance().deleteAdvertisement(mContext,user,rec.getResultId());
					}else{
						btn.setImageResource(R.drawable.result_list_saved_job_btn);
						db.saveResult(user,rec);
						//save job to remote
						SynchHelper.getInstance().saveAdvertisement(mContext,user,rec.getResultId());
					}
				}
			});	
		}

		return (convertView);
	}
	
	
	public void refresh(){
		// Calls load without resetting the manager, so it requests the page after the last one
		// received and passes no advertisement callback.
		mResultManager.load((Activity)mContext, null);
	}

}
