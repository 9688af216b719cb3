package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.model.ResultAdapter;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.SavedJobsManager;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.SynchHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.IdValueVOAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * Fragment - Megtartott hirdetések listájának kezelése<br/>
 * Két listából áll: megtartott hirdetések - megtartott keresések.<br/>
 * Mindkét lista elemei módosítás engedélyezése után törölhetők.
 */
public class SavedFragment extends Fragment implements EditableFragmentInterface, OnCallbackInterface {
	
	/** Megtartott - hirdetések tab azonosító */
	private static final String TAB_ADVERTISEMENTS = "tab_advertisements";
	/** Megtartott - keresések tab azonosító */
	private static final String TAB_SEARCHES = "tab_searches";
	/** Az aktív menüt jelző taghelper Advert. tab */
	private int mTabAdvertisementsMenuMode;
	/** Az aktív menüt jelző taghelper Search. tab */
	private int mTabSearchesMenuMode;

	/** Aktuális fragment címe */
	private String mTitle;
	/** Bejelenetkezett felhasználó neve - a felhasználó rekordjai */
	private String mUsername = "";
	/** Adatbázis kezelő példánya */
	private DbManager db;
	/** Views root kontrollja */
	private View mRoot;
	/** Fülek konterner kontrollja */
	private TabHost mTabHost;
	
	/** Megtartott hirdetések lista adaptere */
	private ResultAdapter mSavedJobsAdapter;
	/** Megtartott keresések lista adaptere */
	private IdValueVOAdapter mSavedSearchesAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//beállítjuk a fragment címét
		mTitle = getResources().getString(R.string.title_saved_advertisements);
		getActivity().setTitle(mTitle);
		
		//db kezelő inicializálása
		db = DbManager.getInstance();
		//bejelentkezett felhasználó nevének lekérése
		mUsername = ((ProfessionFragmentActivity)getActivity()).getUsername();
		// Inflated without a parent, so layout params on the root element of saved_fragment are
		// not applied.
		mRoot = inflater.inflate(R.layout.saved_fragment, null);

		//pointers to widget instances
		//megtartott hirdetéseket tartalmazó lista kontrollja
		final ListView savedJobsListView = (ListView) mRoot.findViewById(R.id.savedJobsListView);
		
		SavedJobsManager savedJobsManager = new SavedJobsManager(((ProfessionFragmentActivity)getActivity()).getUsername());
		
		//megtartott hirdetések listájának adapterének példányosítása
		mSavedJobsAdapter = new ResultAdapter(getActivity(), savedJobsManager);
		savedJobsListView.setAdapter(mSavedJobsAdapter);
		
		//megtartott hirdetések listájának eseménykezelője
		savedJobsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Banner rows are skipped and open nothing.
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				//lekérjük az adapterből az elemet
				ResultRecord res = mSavedJobsAdapter.getItem(position);
				//ha nem banner, példányosítjuk a hirdetés nézet fragmentre
				if(!res.isBanner()) {
					AdvertisementFragment advertisementFragment = AdvertisementFragment.newInstance(res);
					//csere
					Utils.switchFragment(getActivity(), advertisementFragment);
				}
			}

		});
		
		//megtartott keresések listájának kontrollja
		final ListView savedSearchseListView = (ListView) mRoot.findViewById(R.id.savedSearchesListView);
		//megtartott keresések adapterének példányosítása
		mSavedSearchesAdapter = new IdValueVOAdapter(getActivity(), 
				new ArrayList<IdValueVO>());
		// The list starts in "view" mode, which matches menu mode 2.
		mSavedSearchesAdapter.setMode("view");
		savedSearchseListView.setAdapter(mSavedSearchesAdapter);

		//megtartott keresések listájának eseménykezelője
		savedSearchseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				//lekérjük az elemet az adapterből
				IdValueVO res = mSavedSearchesAdapter.getItem(position);
				//példányosítjuk a fragment a lekérdezés id-jével
				ResultFragment resultFragment = ResultFragment.getSavedSearchInstance(res.getId(), res.getValue());
				//csere
				Utils.switchFragment(getActivity(), resultFragment);
			}
		});
		//megtartott keresések listájának feltöltése adatokkal
		getSearchList();
		
		//fülek kontrollja
		mTabHost = (TabHost) mRoot.findViewById(R.id.fragmentTabhost);
		// setup() has to run before addTab, because this TabHost is found with findViewById and is
		// not hosted by a TabActivity.
		mTabHost.setup();
		
		//specializált füleket hozunk létre, lekérjük a string erőforrást
		View advTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_advertisements));
		View searchTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_searches));
		
		//egyedi tabspec-ek példányosítása, name - view - content
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ADVERTISEMENTS).setIndicator(advTab).setContent(R.id.savedJobsListTab));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SEARCHES).setIndicator(searchTab).setContent(R.id.savedSearchesListTab));
		//elrejtjük és megjelenítjük a megfelelő listákat
		TextView noJobText = (TextView) mRoot.findViewById(R.id.noJobsTextView);
		// An empty list is hidden and the noJobs text is shown instead. The same toggle is
		// repeated after each confirmed deletion.
		if (mSavedJobsAdapter.getCount() > 0) {
			noJobText.setVisibility(View.GONE);
			savedJobsListView.setVisibility(View.VISIBLE);
		} else {
			noJobText.setVisibility(View.VISIBLE);
			savedJobsListView.setVisibility(View.GONE);
		}
		
		TextView noSearchText = (TextView) mRoot.findViewById(R.id.noSearchTextView);
		if (mSavedSearchesAdapter.getCount() > 0) {
			noSearchText.setVisibility(View.GONE);
			savedSearchseListView.setVisibility(View.VISIBLE);
		} else {
			noSearchText.setVisibility(View.VISIBLE);
			savedSearchseListView.setVisibility(View.GONE);
		}
		//fülek alatti csík kikapcsolása
		mTabHost.getTabWidget().setStripEnabled(false);
		// The first addTab already selected tab 0, so setCurrentTab(0) below does not fire this
		// listener. The starting title and menu are therefore set directly in this method.
		mTabHost.setOnTabChangedListener(changeTab);
		//menü beállítása
		mTabAdvertisementsMenuMode = 2;
		// Both tabs start in menu mode 2, the value that advertismentEditMode and searchesEditMode
		// also use together with adapter mode "view". Only the advertisements value is applied
		// here, since tab 0 is shown first.
		mTabSearchesMenuMode = 2;
		((ProfessionFragmentActivity)getActivity()).changeMenu(mTabAdvertisementsMenuMode);
		mTabHost.setCurrentTab(0);
		Utils.initTabsAppearance(mTabHost.getTabWidget(), getResources());
		
		return mRoot;
	}
	
	/**
	 * Megtartott keresések betöltése, feltöltés adapterjével
	 */
	private void getSearchList() {
		// addAll replaces the adapter's current items, so a later call rereads the list.
		ArrayList<SearchRecord> searchRecords = db.getSearchList(mUsername);
		ArrayList<IdValueVO> idValueVOs = new ArrayList<IdValueVO>(searchRecords.size());
		for(SearchRecord rec : searchRecords) {
			// Each record becomes an IdValueVO of its search id and name. Deletion later goes by
			// this name.
			idValueVOs.add(new IdValueVO(rec.getSearchId(), rec.getName()));
		}
		mSavedSearchesAdapter.addAll(idValueVOs);
		mSavedSearchesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Megtartott hirdetések frissítése
	 */
	private void refreshAdvertisementList() {
		//új elemek lekérése
		mSavedJobsAdapter.refresh();
		//frissítés
		mSavedJobsAdapter.notifyDataSetChanged();
		// The list and the "no jobs" text follow the reloaded count, as in onCreateView.
		mRoot.findViewById(R.id.noJobsTextView).setVisibility(mSavedJobsAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		mRoot.findViewById(R.id.savedJobsListView).setVisibility(mSavedJobsAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Megtartott keresések frissítése
	 */
	private void refreshSearchList() {
		// Rereads the database; the list and the "no searches" text follow the new count.
		getSearchList();
		mRoot.findViewById(R.id.noSearchTextView).setVisibility(mSavedSearchesAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		mRoot.findViewById(R.id.savedSearchesListView).setVisibility(mSavedSearchesAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void leave() {

	}

	/**
	 * Only the active tab switches to delete mode; the other tab keeps its mode.
	 */
	@Override
	public void onClickEdit() {
		//adat tab azonosítók elkérése az aktív tabról
		String tabId = mTabHost.getCurrentTabTag();
		//adatmódosító mód beállítása
		if (TAB_ADVERTISEMENTS.equals(tabId)) {
			advertismentDeleteMode();
		} else if (TAB_SEARCHES.equals(tabId)) {
			searchesDeleteMode();
		}
	}

	/**
	 * With nothing selected, pressing delete leaves delete mode instead of asking.
	 */
	@Override
	public void onClickDelete() {
		//tab azonosító lekérése
		String tabId = mTabHost.getCurrentTabTag();
		//ha hirdetések fülön vagyunk
		if (TAB_ADVERTISEMENTS.equals(tabId)) {						
			//ha van kijelölt elem
			if (mSavedJobsAdapter.getSelectedItemsIds().size() > 0) {
				//kérdés
				askDeleteAdvertisments();
			} else {
				//egyébként visszatérünk a hirdetés müvelet menüjéhez
				advertismentEditMode();
			}
		//ha keresések fülön vagyunk
		} else if (TAB_SEARCHES.equals(tabId)) {
			//ha van kijelölt elem
			if (mSavedSearchesAdapter.getSelectedItemsIds().size() > 0) {
				//kérdés
				askDeleteSearches();
			} else {
				//egyébként visszatérünk a kereső müvelet menüjéhez
				searchesEditMode();
			}
		}
	}
	
	/**
	 * Nothing is deleted until the user confirms in the dialog; cancelling leaves both the
	 * database and the list unchanged.
	 */
	public void askDeleteAdvertisments() {
		Utils.showConfirmOkCancelDialog(getActivity(), getString(R.string.dialog_title_ask), 
				getString(R.string.dialog_confirm_delete), new View.OnClickListener(){
			public void onClick(View v) {
				// The ids are collected first and removed from the adapter only after the loop, so
				// the loop never changes the adapter while it walks the selection.
				ArrayList<String> deleteItems = new ArrayList<String>(mSavedJobsAdapter.getSelectedItemsIds().size());
				//kijelölt rekordok törlése
				for(String id : mSavedJobsAdapter.getSelectedItemsIds()) {
					deleteItems.add(id);
	    			// Each id is removed from the local database and then sent for sync, one at a
	    			// time.
	    			db.deleteResult(mUsername, id, true);
	    			//törlés szinkronizálása
	    			SynchHelper.getInstance().deleteAdvertisement(getActivity(), mUsername, id);
	    		}
				//eltávolítás lista nézetből
				mSavedJobsAdapter.removeItemsAndClearSelections(deleteItems);
				//módosítás befejezése
				advertismentEditMode();
				//elrejtem, illetve megjelenítem a megfelelő listákat
				TextView noJobText = (TextView) mRoot.findViewById(R.id.noJobsTextView);
				//hirdetés lista kontrollja
				ListView savedJobsListView = (ListView) mRoot.findViewById(R.id.savedJobsListView);
				if (mSavedJobsAdapter.getCount() > 0) {
					noJobText.setVisibility(View.GONE);
					savedJobsListView.setVisibility(View.VISIBLE);
				} else {
					noJobText.setVisibility(View.VISIBLE);
					savedJobsListView.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	public void askDeleteSearches(){
		Utils.showConfirmOkCancelDialog(getActivity(), getString(R.string.dialog_title_ask), 
				getString(R.string.dialog_confirm_delete), new View.OnClickListener(){
			public void onClick(View v) {
				ArrayList<IdValueVO> deleteItems = new ArrayList<IdValueVO>(mSavedSearchesAdapter.getSelectedItemsIds().size());

				// The sync id must be read before the row is deleted by name. A result of -1 means
				// no id was found, and then only the local delete happens.
				for(IdValueVO idValueVO : mSavedSearchesAdapter.getSelectedItemsIds()) {
					deleteItems.add(idValueVO);
					//keresési id lekérése a szinkronizáláshoz
					int id = db.getSavedSearchIdByName(mUsername, idValueVO.getValue());
					//keresés törlése szinkronizált
		    		db.deleteSearchByName(mUsername, idValueVO.getValue(), true);
		    		//törlés szinkronizálása, ha van azonosító
		    		if(id != DbManager.NO_DATA_FOUND)
		    			SynchHelper.getInstance().deleteSearch(getActivity(), mUsername, id);
				}
				
				// The adapter is updated only after every selected search has been deleted.
				mSavedSearchesAdapter.removeItemsAndClearSelections(deleteItems);
				//müvelet menübe visszatérés 
				searchesEditMode();
				//elrejtem megjelenítem a megfelelő tartalmat
				TextView noSearchText = (TextView) mRoot.findViewById(R.id.noSearchTextView);
				ListView savedSearchesListView = (ListView) mRoot.findViewById(R.id.savedSearchesListView);
				if (mSavedSearchesAdapter.getCount() > 0) {
					noSearchText.setVisibility(View.GONE);
					savedSearchesListView.setVisibility(View.VISIBLE);
				} else {
					noSearchText.setVisibility(View.VISIBLE);
					savedSearchesListView.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	/**
	 * Returns the advertisements tab to menu mode 2 and plain list rows.
	 */
	private void advertismentEditMode() {
		//menü beállítása
		mTabAdvertisementsMenuMode = 2;
		((ProfessionFragmentActivity)getActivity()).changeMenu(mTabAdvertisementsMenuMode);
		//adapter nézet beállítása
		mSavedJobsAdapter.setMode("view");
	}
	
	private void searchesEditMode() {
		//menübe visszatérés
		mTabSearchesMenuMode = 2;
		((ProfessionFragmentActivity)getActivity()).changeMenu(mTabSearchesMenuMode);
		mSavedSearchesAdapter.setMode("view");
	}
	
	/**
	 * Menu mode 3 pairs with adapter mode "edit", which shows the selection checkboxes.
	 */
	private void advertismentDeleteMode() {
		//menü beállítása
		mTabAdvertisementsMenuMode = 3;
		((ProfessionFragmentActivity)getActivity()).changeMenu(mTabAdvertisementsMenuMode);
		//checkbox adapter beállítása
		mSavedJobsAdapter.setMode("edit");
		
	}
	
	private void searchesDeleteMode() {
		//menü beállítása
		mTabSearchesMenuMode = 3;
		((ProfessionFragmentActivity)getActivity()).changeMenu(mTabSearchesMenuMode);
		//checkbox adapter beállítása
		mSavedSearchesAdapter.setMode("edit");
	}
	
	/**
	 * menü beállítás a tab fül alapján - a módosítás engedélyezése miatt 
	 */
	@Override
	public int getMenuMode() {
		//ha már van tabhost és nem üres az aktív tag
		if (mTabHost != null && Utils.isNotEmpty(mTabHost.getCurrentTabTag())) {
			//lekérjük az aktív tag-et
			String tabId = mTabHost.getCurrentTabTag();
			// Each tab keeps its own menu mode, so switching tabs restores whatever mode that tab
			// was left in.
			if (TAB_ADVERTISEMENTS.equals(tabId)) {
				return mTabAdvertisementsMenuMode;
			} else if (TAB_SEARCHES.equals(tabId)) {
				return mTabSearchesMenuMode;
			}
		} 

		// This fallback is used before onCreateView has built the tabs, or when no tab tag is set.
		return 2;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}
	
	/**
	 * Fülváltási esemény kezelő
	 */
	private final TabHost.OnTabChangeListener changeTab = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			//lekérjük az aktivitást
			ProfessionFragmentActivity activity = (ProfessionFragmentActivity)getActivity();
			//megtartott hirdetésektab
			if (TAB_ADVERTISEMENTS.equals(tabId)) {
				//googlestat beállítása
				AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.MENTESEK);
				//activity címének beállítása
				mTitle = getResources().getString(R.string.title_saved_advertisements);
				activity.setTitle(mTitle);
				//menü elemek beállítása
				activity.changeMenu(mTabAdvertisementsMenuMode);
				//szükség esetén hirdetések listájának frissítése
				if (activity.isSaveDirty()) {
					// Only the advertisements tab reloads on switch, and only when the activity
					// marks saved jobs as changed. The flag is cleared so the next switch does not
					// reload again.
					refreshAdvertisementList();	
					activity.setSaveDirty(false);
				}
			//keresések tab
			} else if (TAB_SEARCHES.equals(tabId)) {
				//googlestat beállítása
				AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.MENTETT_KERESESEK);
				//cím beállítása
				mTitle = getResources().getString(R.string.title_saved_searches);
				activity.setTitle(mTitle);
				//menü beállítása
				activity.changeMenu(mTabSearchesMenuMode);
			}
		}
	};

	/**
	 * Both lists are reread from the database.
	 */
	@Override
	public void onCallback() {
		//frissítés meghívása
		refreshAdvertisementList();
		refreshSearchList();
	}
}
