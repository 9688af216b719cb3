/*
 * Runs a detailed search screen: a keyword field plus four option pickers build the criteria, and
 * the results show in this list fragment through a ResultManager and ResultAdapter. Each picker
 * button records which list, title and type it is editing, then starts a Downloader whose answer
 * comes back through downloadOk or downloadCancel, which read that recorded state. The search
 * listener writes the criteria as extras on the host activity's intent and asks the manager to
 * reload. onCreateView must run before onActivityCreated, which builds the manager and then fires
 * the first search. Saving stores the manager's current search locally and through SynchHelper.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.event.DonwloaderInterface;
import hu.dalronor.model.Downloader;
import hu.dalronor.model.DownloaderJson;
import hu.dalronor.model.DownloaderParam;
import hu.dalronor.model.ResultAdapter;
import hu.dalronor.model.ResultManager;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.ResultService;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.util.SynchHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.MultiDirectionSlidingDrawer;
import hu.dalronor.widget.RightDrawableOnTouchListener;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receives option-list downloads as the DonwloaderInterface and exposes its title to the host as a
 * FragmentInterface.
 */
public class SearchFragment extends ListFragment implements DonwloaderInterface, FragmentInterface {
	
	private TextView mSearchText;
	private Button mSearchButton;
	private Button mSaveButton;
	private MultiDirectionSlidingDrawer mDrawer;
	private Button mSliderButton;
	private Button mSearchChooseWorkspace;
	private Button mSearchChooseLocation;
	private Button mSearchChooseQualification;
	private Button mSearchChooseLanguage;
	private TextView mEmpty;
	
	private ResultManager mResultManager = null;
	private ResultAdapter mResultAdapter = null;
	
	/**
	 * Set in onCreateView and used only when a search is saved under the current user's name.
	 */
	private DbManager db = null;
	private String mUsername = "";
	private String mTitle;
	
	/**
	 * Ids chosen per option type; select points actualSelIdList at one of these and search sends
	 * all four as intent extras.
	 */
	private ArrayList<String> selectedWorkSpaceId = new ArrayList<String>();
	private final ArrayList<String> selectedRegionsId = new ArrayList<String>();
	private final ArrayList<String> selectedQualificationId = new ArrayList<String>();
	private final ArrayList<String> selectedLanguageId = new ArrayList<String>();
	
	/**
	 * Context of the picker whose download is pending, written by select and read by downloadOk
	 * after the download returns.
	 */
	private String actTitle;
	private ArrayList<String> actualSelIdList;
	private Button actualBtn;
	private String mTypeName = "";
	
	/**
	 * Stays null until a picker button has been clicked; downloadOk unboxes it, which works
	 * because it only runs after select has set it.
	 */
	private Boolean actSelectAll;

	/**
	 * The keyword is kept in the arguments under "keywords", which onCreateView copies into the
	 * search field.
	 */
	public static SearchFragment newInstance(String keyword) {
		SearchFragment searchFragment = new SearchFragment();
		
		Bundle args = new Bundle();
	    args.putString("keywords", keyword);
		searchFragment.setArguments(args);
		
		return searchFragment;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTitle = getResources().getString(R.string.title_search);
		getActivity().setTitle(mTitle);
		
		db = DbManager.getInstance();
		// The host activity must be a ProfessionFragmentActivity, or this cast throws.
		mUsername = ((ProfessionFragmentActivity) getActivity()).getUsername();
		
		View root = inflater.inflate(R.layout.search_fragment, null);
		
		mSearchText = (TextView) root.findViewById(R.id.searchText);
		if (getArguments() != null && getArguments().containsKey("keywords")) {
			mSearchText.setText(getArguments().getString("keywords"));
		}
		
		// The keyboard's search or done action runs the same path as the search button; returning
		// false leaves the default editor handling in place.
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                   actionId == EditorInfo.IME_ACTION_DONE) {
            	   // mSearchButton is assigned further down, but this runs only on a later key
            	   // event, when the field is already set.
            	   mSearchButton.performClick();
               }
              
               return false;
            }
        });
		
		// A touch on the field's drawable also starts a search; returning false lets the touch
		// continue to the field.
		mSearchText.setOnTouchListener(new RightDrawableOnTouchListener(mSearchText) {  
	         @Override  
	         public boolean onDrawableTouch(final MotionEvent event) { 
	        	 mSearchButton.performClick();
	             return false;  
	         }  
	    });
		
		mSearchButton = (Button) root.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(search);
		
		mSaveButton = (Button) root.findViewById(R.id.saveButton);		
		mSaveButton.setOnClickListener(saveSearch);
		
		mSearchChooseWorkspace = (Button) root.findViewById(R.id.searchChooseWorkspace);
		mSearchChooseWorkspace.setOnClickListener(select);
		
		mSearchChooseLocation = (Button) root.findViewById(R.id.searchChooseLocation);
		mSearchChooseLocation.setOnClickListener(select);
		
		mSearchChooseQualification = (Button) root.findViewById(R.id.searchChooseQualification);
		mSearchChooseQualification.setOnClickListener(select);
		
		mSearchChooseLanguage = (Button) root.findViewById(R.id.searchChooseLanguage);
		mSearchChooseLanguage.setOnClickListener(select);
		
		mSliderButton = (Button) root.findViewById(R.id.slidingDrawerButton);
		mDrawer = (MultiDirectionSlidingDrawer) root.findViewById(R.id.drawer);
		// The drawer is given its handle button, and the click below toggles it open or closed.
		mDrawer.setDrawerButton(mSliderButton);
		mSliderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("profession", "in mSliderButton onClick method");
				mDrawer.toggle();
			}
		});
		
		mEmpty = (TextView) root.findViewById(R.id.resultListEmpty);
		
		return root;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mResultManager = (ResultManager) ResultService.getInstance().createResultManager(getActivity(), 
				"newest", 3, true);
		
		// The same empty view goes to both the list and the manager.
		getListView().setEmptyView(mEmpty);
		mResultManager.setEmptyView(mEmpty);
		
		mResultAdapter = new ResultAdapter(getActivity(), mResultManager);
		setListAdapter(mResultAdapter);
		
		mResultManager.setAdapter(mResultAdapter);
		// The manager puts its next-page footer on this list, as in ResultFragment.
		View nextPage = LayoutInflater.from(getActivity()).inflate(R.layout.result_list_nextbutton_item, null);
		((TextView) nextPage.findViewById(R.id.resultDownloadNextText)).setText(String.format(getString(R.string.result_download_next), mResultManager.getLimit()));
		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the next page into the current result list, with no reset.
				mResultManager.load(getActivity(), null);
			}
		});
		mResultManager.setNextPageView(nextPage);
		mResultManager.setListView(getListView());
		
		// The first search must come after the manager is built, because the search listener calls
		// mResultManager.reLoad.
		mSearchButton.performClick();
	}
    
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ResultRecord res = mResultAdapter.getItem(position);
		AdvertisementFragment advertisementFragment = AdvertisementFragment.newInstance(res);
		Utils.switchFragment(getActivity(), advertisementFragment);
	}
    
    /**
     * Maps the clicked button to its id list, dialog title and request type; only qualifications
     * gets a select-all row. An unknown id keeps the previous context but still sets actualBtn and
     * starts a download.
     */
    private final View.OnClickListener select = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchChooseQualification:
				actualSelIdList = selectedQualificationId;
				actTitle = getString(R.string.search_qualification);
				mTypeName = "qualifications";
				actSelectAll = true;
				break;
			case R.id.searchChooseLanguage:
				actualSelIdList = selectedLanguageId;
				actTitle = getString(R.string.search_language);
				mTypeName = "languages";
				actSelectAll = false;
				break;
			case R.id.searchChooseWorkspace:
				actualSelIdList = selectedWorkSpaceId;
				actTitle = getString(R.string.search_sector);
				mTypeName = "mainsectors";
				actSelectAll = false;
				break;
			case R.id.searchChooseLocation:
				actualSelIdList = selectedRegionsId;
				actTitle = getString(R.string.search_location);
				mTypeName = "regions";
				actSelectAll = false;
				break;
			default:
				break;
			}
			actualBtn = (Button)v;
			// This fragment is passed as the callback, so the result arrives in downloadOk or
			// downloadCancel.
			Downloader dld = new Downloader(getActivity(), SearchFragment.this);
			
			// main sectors have their own request, every other option list goes through getDetailedSearchOptions
			DownloaderParam param;
			if ("mainsectors".equals(mTypeName)) {
				param = new DownloaderParam("getMainSectors");
				param.setCacheName("mainsectors");
			} else {
				param = new DownloaderParam("getDetailedSearchOptions");
				// The cache name and the "field" parameter both come from the type name, so each
				// option type is cached on its own.
				param.setCacheName(mTypeName);
				param.addParam("field", mTypeName);
			}
			dld.execute(param);
		}
	};
	
	private final View.OnClickListener search = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("profession", "in search onClick method");
			ArrayList<String> workSpaceIds = new ArrayList<String>();
			// The sector extra gets a copy of the list, while the other three lists go in as they
			// are.
			workSpaceIds.addAll(selectedWorkSpaceId.subList(0, selectedWorkSpaceId.size()));
			
			// Old search extras are cleared first, so nothing from an earlier search remains next
			// to the new criteria.
			Utils.cleanSearchExtra(getActivity());
			getActivity().getIntent().putExtra("type", "detailed");
			getActivity().getIntent().putExtra("sector", workSpaceIds);
		    getActivity().getIntent().putExtra("region", selectedRegionsId);
		    getActivity().getIntent().putExtra("qualifications", selectedQualificationId);
		    getActivity().getIntent().putExtra("languages", selectedLanguageId);
		    getActivity().getIntent().putExtra("keywords", mSearchText.getText().toString());
		    
		    // All criteria are on the intent before reLoad is called; the drawer closes
		    // afterwards.
		    mResultManager.reLoad(getActivity(), null);
		    
		    mDrawer.close();
		}
	};
	
	/**
	 * Searches are saved by name. The id, url and search object are read from the manager when the
	 * button is clicked, so the saved record reflects the search shown then, not one run while the
	 * dialog is open.
	 */
	private final View.OnClickListener saveSearch = new View.OnClickListener() {
		public void onClick(View v) {
			mDrawer.close();
			
			try {
				final String searchId = mResultManager.getSearchId();
				final String url = mResultManager.getUrl();
				final String search_object = mResultManager.getSearch_object();
				final CustomDialog dialog = new CustomDialog(getActivity());
				dialog.setIcon(R.drawable.ic_dialog_icon_alert);
				dialog.setTitle(getString(R.string.resultSaveSearchTitle));
				dialog.setInput(getString(R.string.resultSaveSearchMess), "");
				
				dialog.addButton(getString(R.string.dialogButtonOk), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = dialog.getInputValue();
						// An empty name only sets a hint and leaves the dialog open, so the user
						// can type a name and press OK again.
						if (name.equals("")) {
							dialog.setInputHint(getString(R.string.resultSearchSaveName));
						} else {
							dialog.dismiss();

							// The record is stamped with the current date as a string and keeps
							// the manager's search id.
							SearchRecord searchRec = new SearchRecord(Utils.toDateString(new Date()), 
									name, searchId);
							searchRec.setSearchObject(search_object);
							searchRec.setUrl(url);
							
							// searchIsSaved returns -1 when this user has no search under this
							// name. Otherwise the existing entry is deleted locally and through
							// SynchHelper using that id, and the new record is stored in its place.
							int id = db.searchIsSaved(mUsername, name);
							if (id != DbManager.NO_DATA_FOUND) {
								db.deleteSearchByName(mUsername, name, true);
								SynchHelper.getInstance().deleteSearch((ProfessionFragmentActivity) getActivity(), 
										mUsername, id);
							}
							// The record is saved both locally and through SynchHelper, whether or
							// not an older entry was removed first.
							db.saveSearch(mUsername, searchRec);
							SynchHelper.getInstance().saveSearch((ProfessionFragmentActivity) getActivity(), 
									mUsername, searchRec);
						}
					}
				}, 50);
				
				dialog.build();
				dialog.show();
			} catch(Exception e) {
				Utils utils = Utils.getInstance();
				utils.showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.resultSaveSearchError));
			}
			
		}
		
	};

	@Override
	public void leave() {
	}

	/**
	 * parameter[0] holds the downloaded text, which main sectors and the other option lists parse
	 * with different methods.
	 */
	@Override
	public void downloadOk(String[] parameter) {
		ArrayList<String[]> list;
		
		// main sectors come in a different format than the other option lists
		if ("mainsectors".equals(mTypeName)) {
			list = DownloaderJson.getInstance().getSectorsList(parameter[0]);
		} else {
			list = DownloaderJson.getInstance().getList(parameter[0]);
		}
		
		// An empty parse result gives a warning and no picker.
		if (list.size() == 0) {
			Utils utils = Utils.getInstance();
			utils.showAlertDialog(getActivity(), 
					getString(R.string.dialog_title_warning), getString(R.string.search_select_list_download_error));
		} else {
			if (actSelectAll) {
				// The select-all row goes at index 0 with id "-1"; for example, 10 qualification
				// options become 11 rows.
				String[] seleactALlRecord = {"-1", getString(R.string.search_select_all_option)};
				list.add(0, seleactALlRecord);
			}
			final CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setIcon(R.drawable.ic_dialog_icon_select);
			dialog.setTitle(actTitle);
			dialog.setSeparatorVisible(true);
			dialog.setList(list, actualSelIdList, actSelectAll);
			dialog.addButton(getActivity().getString(android.R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// More than four selected ids shows a warning and keeps the picker open: five
					// are refused, four are accepted.
					if(dialog.getSelectedItemsId().size() > 4){
						final CustomDialog alertDialog = new CustomDialog(getActivity());
						alertDialog.setIcon(R.drawable.ic_dialog_icon_alert);
						alertDialog.setTitle(getString(R.string.dialog_title_warning));
						alertDialog.setMessage(getString(R.string.dialog_too_much_mess));
						alertDialog.addButton(getString(android.R.string.ok), new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						}, 50);
						alertDialog.build();
						alertDialog.show();
					}else{
						// With nothing selected, the button goes back to the generic choose label;
						// otherwise it shows the selected titles.
						if(dialog.getSelectedItemsTitle().equals(""))
							actualBtn.setText(getString(R.string.search_choose));
						else 
							actualBtn.setText(dialog.getSelectedItemsTitle2());
						actualSelIdList = dialog.getSelectedItemsId();
						dialog.dismiss();
					}
				}
				
			}, 50);
			dialog.build();
			dialog.show();
		}
	}

	@Override
	public void downloadCancel(Boolean fromUser) {
		// A cancel the user made themselves is silent; any other cancel reports that the option
		// list could not be downloaded.
		if (!fromUser) {
			Utils utils = Utils.getInstance();
			utils.showAlertDialog(getActivity(), 
					getActivity().getString(R.string.dialog_title_warning), getString(R.string.search_select_list_download_error));
		}
	}

	@Override
	public String getTitle() {
		// Set in onCreateView from the search title resource, and can be replaced through
		// setTitle.
		return mTitle;
	}
	
	@Override
	public void setTitle(String title) {
		mTitle = title;
	}
}
