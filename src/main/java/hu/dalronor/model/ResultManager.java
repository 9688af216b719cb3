/*
 * Runs a paged job search and keeps its results in a list that ResultAdapter displays. load builds
 * a getSearchResults request from the search type and the launching Intent's extras and runs a
 * Downloader. The Downloader answers through downloadOk or downloadCancel. downloadOk parses the
 * JSON page, appends new records, may insert one banner record on page one, manages the "next
 * page" footer and empty text, and notifies the adapter. setAdapter, setEmptyView, setNextPageView
 * and setListView must be called before loading, since the reload and result paths use those views
 * without null checks. Failures open a retry dialog that reloads through refresh.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.dalronor.event.AdvertisementInterface;
import hu.dalronor.event.DonwloaderInterface;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class ResultManager implements ResultManagerInterface, DonwloaderInterface {

	public static final String searchTypeKeyword="keyword";
	public static final String searchTypeNewest="newest";
	public static final String searchTypeDetailed="detailed";
	public static final String searchTypeSaved="saved";
	public static final String searchParamKeyword="keywords";
	public static final String searchParamSearchId="searchId";
	public static final String baseLimit="20";
	public static final String searchType="type";
	//---------------- Detailed search ---------------
	public static final String searchParamSector="sector";
	public static final String searchParamRegion="region";
	public static final String searchParamQualifications="qualifications";
	public static final String searchParamLanguages="languages";
	public static final String searchParamPositionlevels="positionlevels";

	/**
	 * Page size sent to the server, kept as a string; load parses it, so it must be numeric.
	 */
	private String limit=baseLimit; //limit/page
	/**
	 * Running total of rows requested since the last reset, not rows received; reLoadAll reuses it
	 * as one large page size.
	 */
	private int allLoaded = 0; // all loaded result
	/**
	 * Last page number the server returned; the next load asks for this plus one.
	 */
	private int pageAct = 0;
	private int allCount = 0;
	private boolean hasMorePage;
	/**
	 * Empty means no page has arrived for the current search, which makes downloadOk treat the
	 * next response as the first page.
	 */
	private String searchId = "";
    
	private ResultAdapter adapter;
	private boolean markPremium = false;

	private final ArrayList<ResultRecord> list = new ArrayList<ResultRecord>(); // ResultRecords
	private TextView empty;
	private View nextPageView=null;

	private final Intent intent;
	
	private ListView listView=null;
	private Activity activity;
	private boolean enableClickBanner=true;
	private String url;
	private String search_object;
	private String mType;
	/**
	 * List index for the banner record; -1 disables the banner.
	 */
	private int bannerPos = -1;
	private AdvertisementInterface advertisementInterface=null;
	
	
	public ResultManager(Activity activity, String type,int bannerPos,boolean markPremium) {
		intent = activity.getIntent();
		mType=type;
		this.bannerPos=bannerPos;
		this.markPremium = markPremium;
	}
	public boolean isEnableClickBanner() {
		return enableClickBanner;
	}
	public void setEnableClickBanner(boolean enableClickBanner) {
		this.enableClickBanner = enableClickBanner;
	}
	
	public String getSearch_object() {
		return search_object;
	}
	public void setSearch_object(String search_object) {
		this.search_object = search_object;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public ResultManager(Activity activity, String type) {
		this(activity,type,-1,false);
	}

	public void setAdapter(ResultAdapter adapter) {
		this.adapter = adapter;
	}

	public void setEmptyView(TextView empty) {
		this.empty = empty;
	}
	
	public void setNextPageView(View nextPage){
		nextPageView=nextPage;
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * A "type" extra on the launching Intent overrides the type given to the constructor.
	 */
	private String getType() {
		String type=intent.getStringExtra(searchType);
		if(type==null){
			type=mType;
		}
		return type;
	}

	/**
	 * Clears paging, totals and the list and notifies the adapter before loading, so the list
	 * empties at once and the next response counts as a first page.
	 */
	public void reLoad(Activity callerActivity,AdvertisementInterface advertisementInterface,String limit) {
		empty.setText("");
    	searchId = "";
    	pageAct = 0;
    	this.limit = limit;
    	allLoaded = 0;
    	this.list.clear();
    	adapter.notifyDataSetChanged();
		load(callerActivity,advertisementInterface);
	}
	public void reLoad(Activity callerActivity,AdvertisementInterface advertisementInterface){
		reLoad(callerActivity,advertisementInterface,baseLimit);
	}
	public void reLoadAll(Activity callerActivity,AdvertisementInterface advertisementInterface){
		// Re-requests everything loaded so far as one page: after pages of 20 and 20, allLoaded is
		// 40, so the reset load asks for page 1 with limit 40.
		reLoad(callerActivity,advertisementInterface,String.valueOf(allLoaded));
	}
	
	public void load(Activity callerActivity, AdvertisementInterface advertisementInterface) {
		this.activity=callerActivity;
		this.advertisementInterface=advertisementInterface;
		String type=getType();
		DownloaderParam param=new DownloaderParam("getSearchResults");		
		param.addParam(searchType, type);
		// Pages on the wire are 1-based; pageAct starts at 0, so the first request asks for page
		// 1.
		param.addParam("page", String.valueOf(pageAct+1));		
		param.addParam("limit",String.valueOf(limit));
		// Counted when the request is made, so a failed or cancelled download still adds to the
		// total.
		allLoaded+=Integer.parseInt(limit);
		//SPECIFIC PARAMS
		if(type.equals(searchTypeKeyword)){
			ArrayList<String> filter=new ArrayList<String>();
			filter.add(intent.getStringExtra(searchParamKeyword));
			param.addFilter(searchParamKeyword, filter);
		}else if(type.equals(searchTypeSaved)){
			param.addParam(searchParamSearchId, intent.getStringExtra(searchParamSearchId));
		}else if(type.equals(searchTypeDetailed)){
			// BEGIN SECTOR PARAM                                            
			 param.addFilter(searchParamSector,intent.getStringArrayListExtra(searchParamSector));

			 // END SECTOR PARAM

			 // BEGIN REGION PARAM                                            
			 param.addFilter(searchParamRegion,intent.getStringArrayListExtra(searchParamRegion));

			 // END REGION PARAM

			 // BEGIN QUALIFICATIONS PARAM                                     
			 param.addFilter(searchParamQualifications,intent.getStringArrayListExtra(searchParamQualifications));
			 
			 // END QUALIFICATIONS PARAM

			 // BEGIN LANGUAGES PARAM
			 param.addFilter(searchParamLanguages,intent.getStringArrayListExtra(searchParamLanguages));
			 
			 //  END LANGUAGES PARAM
			 
			 // BEGIN POSITION LEVEL PARAM
			 if (intent.hasExtra(searchParamPositionlevels)){
			 // Position levels are sent only when the extra exists, unlike the other detailed
			 // filters above, which are always added.
			 param.addFilter(searchParamPositionlevels,intent.getStringArrayListExtra(searchParamPositionlevels));
			 }
			 //  END POSITION LEVEL PARAM
			
			//keyword
			if(Utils.isNotEmpty(intent.getStringExtra(searchParamKeyword))){
				 ArrayList<String> filter=new ArrayList<String>();
				 filter.add(intent.getStringExtra(searchParamKeyword));
				 param.addFilter(searchParamKeyword, filter);
			 }
		}
		// The download runs asynchronously; its outcome comes back through downloadOk or
		// downloadCancel on this object.
		Downloader downloader = new Downloader(callerActivity, this);
		downloader.execute(new DownloaderParam[] { param });

	}
	
	private OnNoDataFoundListener onNoDataFoundListener = null;

	public void setOnNoDataFoundListener(OnNoDataFoundListener onNoDataFoundListener) {
		this.onNoDataFoundListener = onNoDataFoundListener;
	}
	

	public String getSearchId() {
		return searchId;
	}
	public int getPageAct() {
		return pageAct;
	}
	@Override
	public String getLimit() {
		return limit;
	}

	public int getCount() {
		return list.size();
	}

	public int getAllCount() {
		return allCount;
	}
	
	public boolean getHasMorePage() {
		return hasMorePage;
	}

	public ResultRecord getResultRec(int position) {
		return list.get(position);
	}
	
	public ArrayList<ResultRecord> getResultList(){
		return list;
	}

	@Override
	public boolean isMarkPremium() {
		return markPremium;
	}

	@Override
	public void downloadOk(String[] res) {
		try {

			// Any failure from here on, including bad JSON or a missing field, is caught below and
			// turned into the retry dialog.
			JSONToResult result = new Gson().fromJson(res[0], JSONToResult.class);
			// A record count of "0" is replaced by the number of results actually on this page, so
			// the title and allCount never show zero while rows exist.
			if(result.result.records.equals("0"))
				result.result.records=""+result.result.results.size();
			// The footer is removed before new rows are added and re-added only when more pages
			// remain, so the list never holds it twice.
			listView.removeFooterView(nextPageView);
			//first page
			if (searchId.equals("")) {
				searchId = result.result.searchID;
				boolean isNewest = getType().equals(searchTypeNewest);
				// The count title is this list's: a page that arrives after the user has left the
				// list (its view is off the window) leaves the other screen's title alone.
				if (listView.getWindowToken() != null)
					Utils.getInstance()
							.initializeHeader(
									activity,
									activity.getString(isNewest ? R.string.result_header_title_newest
											: R.string.result_header_title,
											"("+result.result.records+" db)"),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											refresh(true);
										}
									});
			}
			
			for (int i = 0; i < result.result.results.size(); i++) {
				JSONToResult.ResultRecords actRec = result.result.results
						.get(i);
				ResultRecord newRec = new ResultRecord(actRec.cities, actRec.company,
						actRec.date_from, actRec.date_to, actRec.position,
						actRec.profession_id, actRec.url,
						actRec.logo_url_thumb_list, actRec.logo_url_thumb,
						actRec.logo_url,actRec.premium,actRec.accen,actRec.adv_type);
				Log.d("****** ResultManage add: ",newRec.getResultId());
				// Duplicates, as judged by ResultRecord.equals, are skipped, so a page that
				// overlaps rows already held adds only the new ones.
				if(!list.contains(newRec)){
					Log.d("****** ResultManage added: ",newRec.getResultId());
					list.add(newRec);
				}else{
					Log.d("****** ResultManage already added: ",newRec.getResultId());
				}
			}
			// Later pages also overwrite the total, page number and paging flag with the latest
			// response.
			allCount = Integer.valueOf(result.result.records);
			pageAct = result.result.page;
			// For example, page 2 of 3 leaves more pages; page 3 of 3 does not, so no footer is
			// added.
			hasMorePage = pageAct < result.result.pages;
			url = result.result.url;
			search_object = result.result.search_object;
			// The banner goes in only when the first page has rows; its index is clamped to the
			// list size, so bannerPos 5 with 3 rows puts it at the end, index 3.
			if (pageAct == 1 && bannerPos>-1 && list.size()!=0) {
				ResultRecord newRec = new ResultRecord(ResultRecord.BANNER);
				
				if(!list.contains(newRec)){
					int i = bannerPos>list.size()?list.size():bannerPos;
					list.add(i,newRec);
				}else{
					Log.d("****** ResultManage already added: ",newRec.getResultId());
				}
				
			}
			
			if(hasMorePage){
				//show more result button
				listView.addFooterView(nextPageView);
			}
			// With no rows, a registered no-data listener takes over; only without one is the
			// empty text shown.
			if (list.size() == 0) {
				if(onNoDataFoundListener != null){
					onNoDataFoundListener.noDataFound();
				}else{
					empty.setText(activity.getString(R.string.result_empty_text));
				}
			}
			adapter.notifyDataSetChanged();
			if(advertisementInterface!=null){
				advertisementInterface.downloadOk();
			}

		} catch (Exception e) {
			// The exception is reported to analytics and the user is offered a retry instead of a
			// crash.
			AnalyticsManager.getInstance(activity).trackException(e);
			askReload();
		}

	}
	
	public void showNextPage(boolean show){
	}


	@Override
	public void downloadCancel(Boolean fromUser) {
		// Only a cancel that did not come from the user asks to reload.
		if(!fromUser)
			askReload();
	}
	
	private void askReload(){
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setIcon(R.drawable.ic_dialog_icon_alert);
		dialog.setTitle(activity.getString(R.string.dialog_title_warning));
		dialog.setMessage(activity.getString(R.string.dialog_ask_reload_mess));
		dialog.addButton(activity.getString(R.string.dialog_button_again),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Retries without clearing, so the same next page is requested and rows
						// already loaded stay.
						refresh(false);
					}
				},
				40);
		dialog.addButton(activity.getString(R.string.dialog_button_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String type = getType();
						// Cancelling a keyword search closes the screen; other types stay and show
						// a count-free title whose tap refreshes from scratch.
						if (type.equals(searchTypeKeyword)) {
							activity.finish();
						} else {
							boolean isNewest = type.equals(searchTypeNewest);
							Utils.getInstance()
									.initializeHeader(
											activity,
											activity.getString(
													isNewest ? R.string.result_header_title_newest
															: R.string.result_header_title,
													""),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													refresh(true);
												}
											});
						}
					}
				},
				30);
		dialog.build();
		dialog.show();
	}
	private void refresh(boolean calledOnMain){
		// A full refresh resets state like reLoad but keeps the current limit; otherwise load
		// simply continues from the current page.
		if(calledOnMain){
			empty.setText("");
	    	searchId = "";
	    	pageAct = 0;
	    	allLoaded = 0;
	    	this.list.clear();
	    	adapter.notifyDataSetChanged();		
		}
		// Only when the activity's class name matches is it passed on as the advertisement
		// callback, and the cast requires that class to implement AdvertisementInterface.
		if(activity.getClass().getName().equals("hu.dalronor.activity.AdvertisementActivity")){
			load(activity,(AdvertisementInterface)activity);
		}else{
			load(activity,null);
		}
	}
	
	public static interface OnNoDataFoundListener{
		public void noDataFound();
	}

}
