/*
 * Shows a paged list of job-search results with a slide-out drawer holding a keyword box, filter
 * buttons for sector, region, qualification, language and position level, and a button that saves
 * the last run search by name. Static factories set a screen mode and put the search inputs into
 * the arguments bundle. onActivityCreated copies them into the selection lists, writes them as
 * extras on the host activity's intent and creates a ResultManager that loads pages into a
 * ResultAdapter. Filter dialogs open only once ParametersDownloderHelper has its option lists.
 */
package hu.dalronor.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.event.AdvertisementInterface;
import hu.dalronor.model.ResultAdapter;
import hu.dalronor.model.ResultManager;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.ResultService;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.SynchHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.ExpandableListAdapter;
import hu.dalronor.widget.MultiDirectionSlidingDrawer;
import hu.dalronor.widget.RightDrawableOnTouchListener;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Date;

public class ResultFragment extends ListFragment implements FragmentInterface,OnCallbackInterface, AdvertisementInterface {


	/**
	 * Built in code rather than from the layout and shown inside the sector dialog; it is reused
	 * for every opening, so showWorkplaceDialogList detaches it from its previous parent first.
	 */
	private ExpandableListView mSectorListView;
	/**
	 * Holds the sector tree and the current sector picks; the search button reads the picked ids
	 * from here, while selectedWorkSpaceId only seeds the initial selection.
	 */
	private ExpandableListAdapter mSectorAdapter;
	/**
	 * Row index of the last clicked result; downloadOk scrolls back to it, and resetPosition sets
	 * it to 0 for a new instance or a fresh search.
	 */
	private int savedScrollPosition;


	private String mTitle;
	public static final String MODE_START = "mode_start";
	public static final String MODE_NEWEST = "mode_newest";
	public static final String MODE_SAVED = "mode_saved";
	public static final String MODE_SEARCH = "mode_search";

	/**
	 * One of the MODE_ constants. newInstance sets MODE_SEARCH and the start, newest and saved
	 * factories overwrite it afterwards; it decides which search widgets are hidden and whether an
	 * empty start result is retried without regions.
	 */
	private String mode;

	/**
	 * Screen name sent to AnalyticsManager in onStart; newInstance sets the result-list name and
	 * the other factories replace it.
	 */
	private String trackName = null;

	private TextView mEmpty;
	/**
	 * Footer row with a load-more button, inflated here and wired to the result manager in
	 * onActivityCreated.
	 */
	private View mNextPage;
	private TextView mSearchText;
	private Button mSearchChooseWorkspace;
	private Button mSearchChooseLocation;
	private Button mSearchChooseQualification;
	private Button mSearchChooseLanguage;
	private Button mSearchChoosePosition;
	private Button mSearchButton;
	private Button mSaveButton;


	private MultiDirectionSlidingDrawer mDrawer;

	private LinearLayout mSearchTextLayout;
	private LinearLayout mSlidingDrawerButtonLayout;
	private Button mSliderButton;

	/**
	 * Created in onActivityCreated only when the arguments carry a type; it stays null otherwise.
	 */
	private ResultManager mResultManager = null;
	private ResultAdapter mResultAdapter = null;

	private boolean showBanner = false;
	private boolean markPremium = false;

	private DbManager db = null;
	private String mUsername = "";

	//storage for params
	private ArrayList<String> selectedWorkSpaceId = new ArrayList<String>();
	private ArrayList<String> selectedRegionsId = new ArrayList<String>();
	private ArrayList<String> selectedQualificationId = new ArrayList<String>();
	private ArrayList<String> selectedLanguageId = new ArrayList<String>();
	private ArrayList<String> selectedPositionId = new ArrayList<String>();

	//generic multiselect dialog managers
	private Button actualBtn;
	private ArrayList<String[]> actualList = new ArrayList<String[]>();
	/**
	 * Points at the selection list of the button being edited (qualification, language, position
	 * or region), chosen in showDialogList.
	 */
	private ArrayList<String> actualSelIdList;
	private String actTitle;
	/**
	 * True only for the qualification dialog, which gets an extra select-all row.
	 */
	private Boolean actSelectAll;

	/**
	 * getScarabData is given two empty lists for the user, or for the name anonymous when the
	 * context is not a ProfessionFragmentActivity, and those lists then go to newInstance as the
	 * sector and region filters. Mode and track name are set after newInstance because newInstance
	 * assigns its own defaults.
	 */
	public static ResultFragment getStartInstance(Context context) {
		ArrayList<String> selSector = new ArrayList<String>();
		ArrayList<String> selRegion = new ArrayList<String>();


		DbManager.getInstance().getScarabData((context instanceof ProfessionFragmentActivity) ? ((ProfessionFragmentActivity)context).getUsername() : "anonymous",selRegion, selSector);


		ResultFragment resultFragment = newInstance("detailed", selSector, selRegion,null,null,null, null,null, context.getResources().getString(R.string.title_start),true,true);
		resultFragment.mode = MODE_START;
		resultFragment.setTrackName(AnalyticsManager.FOOLDAL);
		
		
		return resultFragment;
	}

	/**
	 * Asks for the newest type with no filters; onActivityCreated hides the search drawer in this
	 * mode.
	 */
	public static ResultFragment getNewestInstance(Context context) {
		ResultFragment resultFragment = newInstance("newest", null, null,null,null,null, null,null,context.getResources().getString(R.string.title_newest_advs),true,true);
		resultFragment.mode = MODE_NEWEST;
		resultFragment.setTrackName(AnalyticsManager.LEGFRISSEBB_ALLASOK);
		return resultFragment;
	}

	/**
	 * The saved type carries only the search id; onActivityCreated puts it on the activity intent
	 * and hides the search widgets.
	 */
	public static ResultFragment getSavedSearchInstance(String serchid, String title) {
		ResultFragment resultFragment = newInstance("saved", null, null,null,null,null, null,serchid,title,true,true);
		resultFragment.mode=MODE_SAVED;
		resultFragment.setTrackName(AnalyticsManager.EGYEB_SCREENEK);
		return resultFragment;
	}

	/**
	 * Keeps newInstance's MODE_SEARCH and result-list track name; the keywords reach the search
	 * box in onCreateView and again in onActivityCreated.
	 */
	public static ResultFragment getKeywordInstance(Context context, String keywords) {
		return newInstance("detailed", null, null,null,null,null, keywords,null, context.getResources().getString(R.string.title_search),true,true);
	}

	/**
	 * Null lists and strings may go into the bundle, since onActivityCreated replaces each missing
	 * list with an empty one. Title, mode, banner flags and track name are not in the bundle; they
	 * are plain fields set on the new object.
	 */
	public static ResultFragment newInstance(String type,ArrayList<String> sector, ArrayList<String> region,ArrayList<String> qualifications,ArrayList<String> languages,ArrayList<String> positionlevels, String keywords,String searchid, String title, boolean showBanner, boolean premiumTop) {
		ResultFragment resultFragment = new ResultFragment();
		resultFragment.mode=MODE_SEARCH;
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putStringArrayList("sector", sector);
		args.putStringArrayList("region",region);
		args.putStringArrayList("qualifications",qualifications);
		args.putStringArrayList("languages",languages);
		args.putStringArrayList("positionlevels", positionlevels);
		args.putString("keywords", keywords);
		args.putString("searchId", searchid);
		resultFragment.setArguments(args);
		resultFragment.setTitle(title);
		resultFragment.showBanner=showBanner;
		resultFragment.markPremium=premiumTop;

		resultFragment.setTrackName(AnalyticsManager.ALLAS_LISTA);
		resultFragment.resetPosition();
		return resultFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mTitle has to be set before the view is built, which every factory does through
		// setTitle.
		this.getActivity().setTitle(mTitle);
		db = DbManager.getInstance();
		// The cast fails for any host other than ProfessionFragmentActivity.
		mUsername = ((ProfessionFragmentActivity) getActivity()).getUsername();
		mNextPage = inflater.inflate(R.layout.result_list_nextbutton_item, null);
		View v = inflater.inflate(R.layout.result_list, null);

		mEmpty = (TextView) v.findViewById(R.id.resultListEmpty);
		mSearchTextLayout = (LinearLayout) v.findViewById(R.id.searchTextLayout);
		mSlidingDrawerButtonLayout = (LinearLayout) v.findViewById(R.id.slidingDrawerButtonLayout);

		mSearchText = (TextView) v.findViewById(R.id.searchText);

		if(getArguments()!=null && getArguments().containsKey("keywords")) {
			mSearchText.setText(getArguments().getString("keywords"));
		}

		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {

				// Search and Done on the soft keyboard run the same listener as the search button;
				// returning false leaves the action to the default handling as well.
				if( actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE  ){
					mSearchButton.performClick();
				}

				return false;
			}
		});

		// A touch reported by onDrawableTouch also runs the search.
		mSearchText.setOnTouchListener(new RightDrawableOnTouchListener(mSearchText) {

			@Override
			public boolean onDrawableTouch(MotionEvent event) {

				mSearchButton.performClick();
				return false;
			}
		});


		mSearchText.addTextChangedListener(new TextWatcher() {         

			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count){
			}

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			} 

			@Override
			public void afterTextChanged (Editable s) {  
				//set search title in parent
				if(ResultFragment.this.getActivity() instanceof ProfessionFragmentActivity){
					((ProfessionFragmentActivity)ResultFragment.this.getActivity()).setMenuSearchText(mSearchText.getText().toString());
				}

				// Any edit means the results on screen no longer match the text, so saving stays
				// blocked until the next search run enables the button again.
				disableSaveButton();
			} 
		}); 

		mSearchButton = (Button) v.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(search);

		mSaveButton = (Button) v.findViewById(R.id.saveButton);
		mSaveButton.setOnClickListener(saveSearch);
		// The save button starts disabled; only the search listener enables it, after a reload.
		disableSaveButton();

		mSearchChooseWorkspace = (Button) v.findViewById(R.id.searchChooseWorkspace);
		mSearchChooseWorkspace.setOnClickListener(select);

		mSectorListView = new ExpandableListView(getActivity());
		mSectorListView.setGroupIndicator(getActivity().getResources().getDrawable(R.drawable.expander_group));

		// Starts empty; downloadParamsReady fills it once the option lists are available.
		mSectorAdapter = new ExpandableListAdapter(getActivity(), new ArrayList<>(),"");
		mSectorListView.setAdapter(mSectorAdapter);
		int width = Utils.getWidth(getActivity());
		// Draws the group indicator in the rightmost 100 pixels, e.g. from 980 to 1080 on a
		// 1080-pixel-wide screen.
		mSectorListView.setIndicatorBounds(width - 100, width);


		mSearchChooseLocation = (Button) v.findViewById(R.id.searchChooseLocation);
		mSearchChooseLocation.setOnClickListener(select);

		mSearchChooseQualification = (Button) v.findViewById(R.id.searchChooseQualification);
		mSearchChooseQualification.setOnClickListener(select);

		mSearchChooseLanguage = (Button) v.findViewById(R.id.searchChooseLanguage);
		mSearchChooseLanguage.setOnClickListener(select);

		mSearchChoosePosition = (Button) v.findViewById(R.id.searchChoosePosition);
		mSearchChoosePosition.setOnClickListener(select);

		mSliderButton = (Button) v.findViewById(R.id.slidingDrawerButton);
		mDrawer = (MultiDirectionSlidingDrawer) v.findViewById(R.id.drawer);
		ImageView handle = (ImageView) mDrawer.getHandle();
		mDrawer.setDrawerButton(mSliderButton);
		mSliderButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mDrawer.toggle();
			}
		});

		MultiDirectionSlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// While the drawer is open, list and banner clicks are off; the close listener
				// switches both back on. Both listeners use mResultManager, which only
				// onActivityCreated assigns.
				getListView().setEnabled(false);
				mResultManager.setEnableClickBanner(false);
			}
		};

		MultiDirectionSlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				getListView().setEnabled(true);
				mResultManager.setEnableClickBanner(true);
			}
		};

		mDrawer.setOnDrawerOpenListener(onDrawerOpenListener);
		mDrawer.setOnDrawerCloseListener(onDrawerCloseListener);

		mDrawer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false does not consume the touch, so the drawer's own touch handling
				// still runs.
				return false;
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Newest and saved screens have no search widgets; the other modes keep them and push the
		// list down by 10dp.
		if(MODE_NEWEST.equals(this.mode) || MODE_SAVED.equals(this.mode)){
			mSearchTextLayout.setVisibility(View.GONE);
			mDrawer.setVisibility(View.GONE);
			mSlidingDrawerButtonLayout.setVisibility(View.GONE);
		}else{
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.getListView().getLayoutParams();
			mlp.setMargins(0, Utils.getInstance().dpToPx(this.getActivity(),10), 0, 0);
		}

		if (getArguments()!=null && getArguments().getString("type") != null){
			String type = getArguments().getString("type");

			// The type is put on the activity's intent before the result manager is created.
			getActivity().getIntent().putExtra("type",type);
			if("detailed".equals(getArguments().getString("type"))){

				// Each missing list becomes a fresh empty one, so the selection lists are never
				// null after this branch.
				if (getArguments().getStringArrayList("sector") != null){
					selectedWorkSpaceId = getArguments().getStringArrayList("sector");
				}else{
					selectedWorkSpaceId = new ArrayList<String>();
				}

				if (getArguments().getStringArrayList("region") != null){
					selectedRegionsId = getArguments().getStringArrayList("region");
				}else{
					selectedRegionsId = new ArrayList<String>();
				}

				if (getArguments().getStringArrayList("qualifications") != null){
					selectedQualificationId = getArguments().getStringArrayList("qualifications");
				}else{
					selectedQualificationId = new ArrayList<String>();
				}

				if (getArguments().getStringArrayList("languages") != null){
					selectedLanguageId = getArguments().getStringArrayList("languages");
				}else{
					selectedLanguageId = new ArrayList<String>();
				}

				if (getArguments().getStringArrayList("positionlevels") != null){
					selectedPositionId = getArguments().getStringArrayList("positionlevels");
				}else{
					selectedPositionId = new ArrayList<String>();
				}

				if (Utils.isNotEmpty(getArguments().getString("keywords"))){
					mSearchText.setText(getArguments().getString("keywords"));
				}

				// In start mode the sector and region picks are not written back, as
				// getStartInstance has just read them from the database; other modes save them.
				setActivitySearchParams(selectedWorkSpaceId,(!MODE_START.equals(this.mode)?true:false));

				// Fills the filter button titles now if the option lists are ready, or once they
				// download.
				getSearchParameters(true,false);
			}else if("saved".equals(getArguments().getString("type"))){
				String searchId = getArguments().getString("searchId");
				// Old search extras are cleared so only the saved search id goes with the saved
				// type.
				Utils.cleanSearchExtra(this.getActivity());
				getActivity().getIntent().putExtra("type","saved");
				getActivity().getIntent().putExtra("searchId",searchId);
			}
			// Created for every type, after the intent extras are written; showBanner picks 3 or
			// -1 for the third argument and markPremium is passed on.
			mResultManager = (ResultManager)ResultService.getInstance().createResultManager(this.getActivity(),type,showBanner ? 3 : -1, markPremium);


			//set empty view
			this.getListView().setEmptyView(mEmpty);
			mResultManager.setEmptyView(mEmpty);

			//Add next page view
			LinearLayout btn = (LinearLayout) mNextPage.findViewById(R.id.resultDownloadNext);
			btn.setFocusable(false);
			TextView txt = (TextView) btn.findViewById(R.id.resultDownloadNextText);
			// The footer label shows the manager's page size through the format string.
			txt.setText(String.format(this.getActivity().getString(R.string.result_download_next), mResultManager.getLimit()));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap fetches the next page through load, unlike the search button, which
					// starts over with reLoad.
					mResultManager.load(ResultFragment.this.getActivity(), null);
				}
			});
			// The footer is added before the adapter is set; before KitKat, ListView only accepted
			// footers added before setAdapter.
			this.getListView().addFooterView(mNextPage);
			mResultManager.setNextPageView(mNextPage);
			mResultManager.setListView(this.getListView());

			if( MODE_START.equals(this.mode) ){
				mResultManager.setOnNoDataFoundListener(new ResultManager.OnNoDataFoundListener() {
					@Override
					public void noDataFound() {
						// Search returned no data: clear regions and reload
						mResultManager.setOnNoDataFoundListener(null);
						selectedRegionsId.clear();
						mSearchChooseLocation.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getLocationsId(),selectedRegionsId,getString(R.string.search_location),getActivity()));
						// Regions are dropped but sectors stay, and keepScarab false leaves the
						// stored picks in the database unchanged.
						setActivitySearchParams(mSectorAdapter.getSelectedItemsIds(),false);
						//reload
						mResultManager.reLoad(ResultFragment.this.getActivity(), null);
					}
				});
			}


			mResultAdapter = new ResultAdapter(this.getActivity(), mResultManager);
			setListAdapter(mResultAdapter);
			this.mResultManager.setAdapter(mResultAdapter);
			// The first load runs only after the adapter is attached to both the list and the
			// manager.
			this.mResultManager.load(this.getActivity(), null);
		}else{
			// Without a type no manager is created and only a warning is shown.
			Utils.showAlertDialog(this.getActivity(),this.getString(R.string.dialog_title_warning),this.getString(R.string.dialog_search_error));
		}
	}

	public void setSearchText(String text) {
		// Setting the text fires the text watcher, which updates the activity's menu text and
		// disables saving.
		mSearchText.setText(text.toString());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ResultRecord res = mResultAdapter.getItem(position);
		// Banner rows open nothing; any other row opens its detail screen. The position is kept
		// either way for downloadOk.
		if(!res.isBanner()){
			AdvertisementFragment vF = AdvertisementFragment.newInstance(res);
			Utils.switchFragment(ResultFragment.this.getActivity(), vF);
		}
		this.savedScrollPosition = position;
	}


	public boolean isDrawerOpened(){
		return mDrawer.isOpened();
	}

	public void closeDrawer(){
		mDrawer.close();
		this.getListView().setEnabled(true);
	}

	private void enableSaveButton(){
		// Padding is read before the background change and set again after it, because setting a
		// background resource on a View replaces its padding with the drawable's own.
		int bottom = mSaveButton.getPaddingBottom();
		int top = mSaveButton.getPaddingTop();
		int right = mSaveButton.getPaddingRight();
		int left = mSaveButton.getPaddingLeft();
		mSaveButton.setBackgroundResource(R.drawable.press_button_focused);
		mSaveButton.setEnabled(true);
		mSaveButton.setPadding(left, top, right, bottom);
	}

	private void disableSaveButton(){
		// Same padding save and restore as enableSaveButton; the disabled look uses the pressed
		// drawable.
		int bottom = mSaveButton.getPaddingBottom();
		int top = mSaveButton.getPaddingTop();
		int right = mSaveButton.getPaddingRight();
		int left = mSaveButton.getPaddingLeft();
		mSaveButton.setBackgroundResource(R.drawable.press_button_pressed);
		mSaveButton.setEnabled(false);
		mSaveButton.setPadding(left, top, right, bottom);
	}

	private final View.OnClickListener search = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The scroll position is reset so downloadOk after the reload lands on the top row,
			// and the intent extras are written and the picks stored through saveScarab before
			// reLoad runs.
			mDrawer.close();
			resetPosition();

			setActivitySearchParams(mSectorAdapter.getSelectedItemsIds());
			mResultManager.reLoad(ResultFragment.this.getActivity(),null);
			enableSaveButton();
		}
	};

	/**
	 * When the shared helper is ready the buttons are filled at once; otherwise listeners are set
	 * on it and the download starts. onActivityCreated calls this with true and false, a filter
	 * tap before the lists arrive with false and true.
	 */
	private void getSearchParameters(boolean doBackround,boolean checkReload) {
		//Download
		if(ParametersDownloderHelper.getInstance().isReady()){
			downloadParamsReady();
		}else{
			ParametersDownloderHelper.getInstance().setOnParamsReadyListener(new ParametersDownloderHelper.OnParamsReadyListener() {

				@Override
				public void paramsReady() {
					downloadParamsReady();
				}
			});

			ParametersDownloderHelper.getInstance().setOnDownloadErrorListener(new ParametersDownloderHelper.OnDownloadErrorListener() {
				// A failed download does nothing here; the buttons keep their titles and the next
				// filter tap starts another download.
				@Override
				public void downloadError() {
				}
			});

			ParametersDownloderHelper.getInstance().load(ResultFragment.this.getActivity(),doBackround,checkReload);
		}
	}

	private void downloadParamsReady() {
		mSearchChooseQualification.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getQualificationsId(), selectedQualificationId,getString(R.string.search_qualification),this.getActivity()));
		mSearchChooseLocation.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getLocationsId(),selectedRegionsId,getString(R.string.search_location),this.getActivity()));
		mSearchChooseLanguage.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getLanguagesId(),selectedLanguageId, getString(R.string.search_language),this.getActivity()));
		mSearchChoosePosition.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getPositionsId(),selectedPositionId,getString(R.string.search_experience),this.getActivity()));

		// Builds the sector tree with selectedWorkSpaceId as the initial picks.
		Utils.setExpandableListAdapter(ParametersDownloderHelper.getInstance().getMainSectors(),ParametersDownloderHelper.getInstance().getChildrenSectors(),mSectorAdapter,selectedWorkSpaceId);

		mSectorAdapter.setDefaultSelections(selectedWorkSpaceId);
		String workspaceTitle = mSectorAdapter.getSelectedItemsTitle2();
		// An empty title, when no sector is picked, falls back to the plain sector label.
		if(Utils.isEmpty(workspaceTitle))workspaceTitle=ResultFragment.this.getActivity().getString(R.string.search_sector);
		mSearchChooseWorkspace.setText(workspaceTitle);
	}

	/**
	 * Short form used by the search button, which also stores the picks in the database.
	 */
	private void setActivitySearchParams(ArrayList<String> selSector) {
		setActivitySearchParams(selSector, true);
	}

	/**
	 * keepScarab stores the region and sector picks per user, which getStartInstance reads back
	 * next time. Old extras are cleared before the full set is written; only the sector list comes
	 * from the argument, the other filters are the fields and the keywords are the current text.
	 */
	private void setActivitySearchParams(ArrayList<String> selSector,boolean keepScarab) {
		if(keepScarab){
			db.saveScarab(mUsername, this.selectedRegionsId, selSector);
		}
		Utils.cleanSearchExtra(this.getActivity());
		this.getActivity().getIntent().putExtra("type","detailed");
		this.getActivity().getIntent().putExtra("sector",selSector);
		this.getActivity().getIntent().putExtra("region",selectedRegionsId);
		this.getActivity().getIntent().putExtra("qualifications",selectedQualificationId);
		this.getActivity().getIntent().putExtra("languages",selectedLanguageId);
		this.getActivity().getIntent().putExtra("positionlevels",selectedPositionId);
		this.getActivity().getIntent().putExtra("keywords",mSearchText.getText().toString());
	}

	private final View.OnClickListener select = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before the option lists are ready a tap only starts the download; no dialog opens
			// until the user taps again.
			if( !ParametersDownloderHelper.getInstance().isReady()  ){
				ResultFragment.this.getSearchParameters(false,true);
			}else{
				// actualBtn records which button opened the dialog; both dialogs' OK handlers
				// write their title to it.
				actualBtn = (Button)v;
				if (actualBtn.getId() == R.id.searchChooseWorkspace){
					ResultFragment.this.showWorkplaceDialogList();
				}else{
					ResultFragment.this.showDialogList();
				}
				//set save button to disabled
				disableSaveButton();
			}
		}
	};

	private final View.OnClickListener saveSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDrawer.close();
			try  {
				// The search id, url and search object are read when the dialog opens, so the
				// record saved later describes the search loaded at that moment. The try covers
				// only building the dialog; the OK handler runs later, outside it.
				final String searchId = mResultManager.getSearchId();
				final String url  = mResultManager.getUrl();
				final String search_object  = mResultManager.getSearch_object();
				final CustomDialog dialog = new CustomDialog(ResultFragment.this.getActivity());
				dialog.setIcon(R.drawable.ic_dialog_icon_alert);
				dialog.setTitle(ResultFragment.this.getString(R.string.resultSaveSearchTitle));
				dialog.setInput(ResultFragment.this.getString(R.string.resultSaveSearchMess),"");
				View.OnClickListener save = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String name = dialog.getInputValue();
						// An empty name keeps the dialog open and shows a hint instead.
						if (name.equals("")) {
							dialog.setInputHint(ResultFragment.this.getString(R.string.resultSearchSaveName));
						} else {
							dialog.dismiss();
							// The record is stamped with the current date through
							// Utils.toDateString.
							SearchRecord rec = new SearchRecord(Utils.toDateString(new Date()), name, searchId);
							rec.setSearchObject(search_object);
							rec.setUrl(url);
							// searchIsSaved gives -1 when the user has no search with this name.
							// An existing name removes that search locally and through
							// SynchHelper, then rec is stored in its place.
							int id = db.searchIsSaved(mUsername,name);
							if(id!=DbManager.NO_DATA_FOUND) {
								db.deleteSearchByName(mUsername, name, true);
								SynchHelper.getInstance().deleteSearch((ProfessionFragmentActivity)ResultFragment.this.getActivity(),mUsername,id);
							}
							db.saveSearch(mUsername, rec);
							SynchHelper.getInstance().saveSearch((ProfessionFragmentActivity)ResultFragment.this.getActivity(),mUsername,rec);
						}
					}

				};
				dialog.addButton(ResultFragment.this.getString(R.string.dialogButtonOk),save,50);
				dialog.build();
				dialog.show();
			}catch (Exception e) {
				Utils.getInstance().showAlertDialog(ResultFragment.this.getActivity(), ResultFragment.this.getString(R.string.dialogTitleError), ResultFragment.this.getString(R.string.resultSaveSearchError));
			}
		}
	};

	private void showWorkplaceDialogList() {

		final CustomDialog dialog = new CustomDialog(ResultFragment.this.getActivity());
		dialog.setIcon(R.drawable.ic_dialog_icon_select);
		dialog.setTitle(ResultFragment.this.getString(R.string.search_sector));
		dialog.setSeparatorVisible(true);
		// A view can have only one parent; removeAllViews empties whatever container held the list
		// in an earlier dialog so setView can add it again.
		if(mSectorListView.getParent()!=null)((ViewGroup)mSectorListView.getParent()).removeAllViews();
		mSectorListView.setPadding(0, 0, 0, Utils.getInstance().dpToPx(this.getActivity(),50));
		dialog.setView(mSectorListView);
		View.OnClickListener ok = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the button title changes here; the picks themselves stay in mSectorAdapter
				// until the search button reads them.
				if(mSectorAdapter.getSelectedItemsTitle2().equals("")){
					actualBtn.setText(ResultFragment.this.getString(R.string.search_sector));
				}else{
					actualBtn.setText(mSectorAdapter.getSelectedItemsTitle2());
				}
				dialog.dismiss();
			}
		};
		dialog.addButton(this.getActivity().getString(android.R.string.ok),ok,50);
		dialog.build();
		dialog.show();




	}

	private void showDialogList() {
		//fill list
		actualList.clear();
		// There is no default case: any other button id leaves actualList empty and leads to the
		// warning below.
		switch (actualBtn.getId()){
			case R.id.searchChooseQualification:
				actualSelIdList = selectedQualificationId;
				actualList.addAll(ParametersDownloderHelper.getInstance().getQualificationsId());
				actTitle = getString(R.string.search_qualification);
				actSelectAll = true;
				break;
			case R.id.searchChooseLanguage:
				actualSelIdList = selectedLanguageId;
				actualList.addAll(ParametersDownloderHelper.getInstance().getLanguagesId());
				actTitle = getString(R.string.search_language);
				actSelectAll = false;
				break;
			case R.id.searchChoosePosition:
				actualSelIdList = selectedPositionId;
				actualList.addAll(ParametersDownloderHelper.getInstance().getPositionsId());
				actTitle = getString(R.string.search_position);
				actSelectAll = false;
				break;
			case R.id.searchChooseLocation:
				actualSelIdList = selectedRegionsId;
				actualList.addAll(ParametersDownloderHelper.getInstance().getLocationsId());
				actTitle = getString(R.string.search_location);
				actSelectAll = false;
				break;
		}

		// An empty list, e.g. after a download that returned no options, shows a warning instead
		// of the picker.
		if(actualList==null || actualList.size()==0){
			//Display error
			Utils.getInstance().showAlertDialog(this.getActivity(),this.getString(R.string.dialog_title_warning),this.getString(R.string.search_select_list_download_error));
		}else {
			if (actSelectAll) {
				// The select-all row uses id -1 and goes in at index 0, before the downloaded
				// options.
				String[] seleactALlRecord = {"-1", this.getString(R.string.search_select_all_option)};
				actualList.add(0, seleactALlRecord);
			}
			final CustomDialog dialog = new CustomDialog(ResultFragment.this.getActivity());
			dialog.setIcon(R.drawable.ic_dialog_icon_select);
			dialog.setTitle(actTitle);
			dialog.setSeparatorVisible(true);

			dialog.setList(actualList, actualSelIdList, actSelectAll);

			View.OnClickListener ok = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At most four picks are accepted: with five or more a warning opens over the
					// picker, which stays open so the choice can be changed.
					if (dialog.getSelectedItemsId().size() > 4) {
						//Display error
						final CustomDialog alertDialog = new CustomDialog(ResultFragment.this.getActivity());
						alertDialog.setIcon(R.drawable.ic_dialog_icon_alert);
						alertDialog.setTitle(ResultFragment.this.getString(R.string.dialog_title_warning));
						alertDialog.setMessage(ResultFragment.this.getString(R.string.dialog_too_much_mess));
						alertDialog.addButton(ResultFragment.this.getString(android.R.string.ok), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						}, 50);
						alertDialog.build();
						alertDialog.show();
					} else {
						// An empty selection puts the dialog's default title back on the button.
						if (dialog.getSelectedItemsTitle().equals("")) {
							actualBtn.setText(actTitle);
						} else {
							actualBtn.setText(dialog.getSelectedItemsTitle2());
						}
						actualSelIdList = dialog.getSelectedItemsId();
						dialog.dismiss();
					}
				}
			};
			dialog.addButton(ResultFragment.this.getActivity().getString(android.R.string.ok), ok, 50);
			dialog.build();
			dialog.show();
		}
	}

	public String getMode(){
		return mode;
	}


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
		// Refreshes the list, sets the empty view again and, in start mode, installs a fresh
		// no-data listener, since the previous one removed itself when it fired. reLoadAll then
		// gets this fragment as its callback.
		mResultAdapter.notifyDataSetChanged();

		//set empty view
		this.getListView().setEmptyView(mEmpty);
		mResultManager.setEmptyView(mEmpty);
		if( MODE_START.equals(this.mode) ){
			mResultManager.setOnNoDataFoundListener(new ResultManager.OnNoDataFoundListener() {
				@Override
				public void noDataFound() {
					// Search returned no data: clear regions and reload
					mResultManager.setOnNoDataFoundListener(null);
					selectedRegionsId.clear();
					mSearchChooseLocation.setText(Utils.getButtonTitle(ParametersDownloderHelper.getInstance().getLocationsId(),selectedRegionsId,getString(R.string.search_location),getActivity()));
					setActivitySearchParams(mSectorAdapter.getSelectedItemsIds(),false);
					//reload
					mResultManager.reLoad(ResultFragment.this.getActivity(), null);
				}
			});
		}

		mResultManager.reLoadAll(this.getActivity(), this);

	}

	@Override
	public void downloadOk() {

		// The selection is posted to the list's message queue so it applies after pending layout
		// of the new rows; e.g. after tapping row 12 and coming back, the list is set to row 12
		// again.
		this.getListView().post(new Runnable() {
			@Override
			public void run() {
				getListView().setSelection(savedScrollPosition);
			}
		});

	}

	@Override
	public void onStart() {
		// The screen name chosen by the factory is sent on every start, before super.onStart.
		AnalyticsManager.getInstance(this.getActivity()).track(this.trackName);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	/**
	 * Called by newInstance and by the search button so the next downloadOk lands on row 0.
	 */
	public void resetPosition(){
		this.savedScrollPosition = 0;
	}
}
