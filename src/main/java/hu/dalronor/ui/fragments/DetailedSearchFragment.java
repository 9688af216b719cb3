/*
 * Builds the detailed job search screen: a free-text field and four filter buttons in the list
 * header, an expandable list of sectors and sub-sectors, a banner footer and a search button.
 * Sectors come from the getMainSectors request, handled by the inner SectorDonwloader, which
 * offers a reload dialog on failure. Each filter button sends a getDetailedSearchOptions request
 * whose reply reaches this fragment's own downloadOk, which opens a selection dialog using the
 * act* fields the click stored. The search button passes the list selection, the filter id lists
 * and the text to a ResultFragment.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.dalronor.event.DonwloaderInterface;
import hu.dalronor.model.Downloader;
import hu.dalronor.model.DownloaderCache;
import hu.dalronor.model.DownloaderJson;
import hu.dalronor.model.DownloaderParam;
import hu.dalronor.model.JSONToMainSectors;
import hu.dalronor.model.JSONToSectors;
import hu.dalronor.model.WorkSpaceChild;
import hu.dalronor.model.WorkSpaceGroup;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.BannerWebView;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.ExpandableListAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DetailedSearchFragment extends Fragment implements DonwloaderInterface, FragmentInterface {

    /**
     * Diszpécsere a letöltéseknek.
     */
    private SectorDonwloader mSectorDonwloader = new SectorDonwloader();

    private TextView mSearchText;

    private Button mSearchButton;

    private Button mSearchChooseQualification;

    private final ArrayList<String> selectedQualificationId = new ArrayList<String>();

    private Button mSearchChooseLanguage;

    private final ArrayList<String> selectedLanguageId = new ArrayList<String>();

    private Button mSearchChoosePosition;

    private final ArrayList<String> selectedPositionId = new ArrayList<String>();

    private Button mSearchChooseCounty;

    private final ArrayList<String> selectedRegionsId = new ArrayList<String>();

    /**
     * Given to the ExpandableListAdapter at construction and later passed as the workspace filter
     * of the search.
     */
    private final ArrayList<String> selectedWorkspaceId = new ArrayList<String>();
    
    private ExpandableListAdapter adapter;

    private ExpandableListView mListView;

    private String mTitle;

    /**
     * actualBtn, actTitle, actSelectAll and actualSelIdList describe the filter button clicked
     * last; select sets them and downloadOk reads them when the option list arrives, so the dialog
     * uses whichever button was clicked most recently.
     */
    private Button actualBtn;
    
    private String actTitle;
    
    private Boolean actSelectAll;
    
    private ArrayList<String> actualSelIdList;
    
    /**
     * Looked up when sectors load: a group starts checked if "group" followed by its id is
     * present, a child if its plain id is present.
     */
    private ArrayList<String> selectedItemsIds = new ArrayList<String>();
    
    public static DetailedSearchFragment newInstance() {
        return new DetailedSearchFragment();
    }

    @Override
    public void onStart() {
        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.RESZLETES_KERESES);
        super.onStart();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = getResources().getString(R.string.title_detailed_search);
        getActivity().setTitle(mTitle);
        
        View root = inflater.inflate(R.layout.detailed_search_fragment, null);
        View header = inflater.inflate(R.layout.detailed_search_fragment_header, null);
        View footer = inflater.inflate(R.layout.result_list_banner_item, null);

        // searchText
        mSearchText = (TextView) header.findViewById(R.id.searchText);

        // searchButton
        mSearchButton = (Button) root.findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(search);
        
        // searcgChoose Qualification
        mSearchChooseQualification = (Button) header.findViewById(R.id.searchChooseQualification);
        mSearchChooseQualification.setOnClickListener(select);

        // searchChoose Language
        mSearchChooseLanguage = (Button) header.findViewById(R.id.searchChooseLanguage);
        mSearchChooseLanguage.setOnClickListener(select);

        // seargchoose Position
        mSearchChoosePosition = (Button) header.findViewById(R.id.searchChoosePosition);
        mSearchChoosePosition.setOnClickListener(select);

        // searchChoosecouty
        mSearchChooseCounty = (Button) header.findViewById(R.id.searchChooseCounty);
        mSearchChooseCounty.setOnClickListener(select);

        BannerWebView bannerWebView = (BannerWebView)footer.findViewById(R.id.bannerWebView);
        bannerWebView.loadBanner("2263076");
        // A URL change inside the banner opens that URL in a WebViewFragment instead of inside the
        // footer.
        bannerWebView.setOnChangeURLListener(new BannerWebView.OnChangeURLListener() {
            @Override
            public void onChangeURL(WebView view, String url) {

                WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
                Utils.switchFragment(getActivity(), webViewFragment);
            }
        });

        mListView = (ExpandableListView)root.findViewById(R.id.listView);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(header);
        mListView.addFooterView(footer);
        adapter = new ExpandableListAdapter(getActivity(), selectedWorkspaceId, "");
        mListView.setAdapter(adapter);
        int width = Utils.getWidth(getActivity());
        // Moves the group indicator to the right edge: if Utils.getWidth returns 720, the
        // indicator is drawn between x 670 and 720.
        mListView.setIndicatorBounds(width - 50, width);
        load();
        return root;
    }

    /**
     * Listener a kivalasztás gombokra.
     */
    private final View.OnClickListener select = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String typeName = "";
            switch (v.getId()) {
                case R.id.searchChooseQualification:
                    actualSelIdList = selectedQualificationId;
                    actTitle = getString(R.string.search_qualification);
                    typeName = "qualifications";
                    // Only the qualification list gets a select-all row; the other three types set
                    // the flag to false.
                    actSelectAll = true;
                    break;
                case R.id.searchChooseLanguage:
                    actualSelIdList = selectedLanguageId;
                    actTitle = getString(R.string.search_language);
                    typeName = "languages";
                    actSelectAll = false;
                    break;
                case R.id.searchChoosePosition:
                    actualSelIdList = selectedPositionId;
                    actTitle = getString(R.string.search_position);
                    typeName = "positionlevels";
                    actSelectAll = false;
                    break;
                case R.id.searchChooseCounty:
                    actualSelIdList = selectedRegionsId;
                    actTitle = getString(R.string.search_location);
                    typeName = "regions";
                    actSelectAll = false;
                    break;

            }

            // The clicked button is kept so the dialog's OK handler can write the chosen labels
            // onto it; the reply goes to this fragment's downloadOk, and the cache name matches
            // the field parameter, for example "languages".
            actualBtn = (Button)v;
            Downloader dld = new Downloader(getActivity(), DetailedSearchFragment.this);
            DownloaderParam param = new DownloaderParam("getDetailedSearchOptions");
            param.setCacheName(typeName);
            param.addParam("field", typeName);
            dld.execute(param);
        }
    };

    @Override
    public void downloadOk(String[] res) {
        ArrayList<String[]> list;
        // Each entry is an id and label pair, the same shape as the select-all row added below.
        list = DownloaderJson.getInstance().getList(res[0]);

        // An empty list only shows a warning and opens no dialog.
        if (list.size() == 0) {
            Utils.getInstance();
            Utils.showAlertDialog(getActivity(), getString(R.string.dialog_title_warning),
                    getString(R.string.search_select_list_download_error));
        } else {
            if (actSelectAll) {
                // a lista elejere bemasolom az Osszes elemet
                String[] seleactALlRecord = new String[]{"-1", getString(R.string.search_select_all_option)};
                // The select-all row uses id -1 and is inserted at index 0, so it is the top
                // choice in the dialog.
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
                // At most four choices are accepted: with five selected, a warning opens on top
                // and the selection dialog stays open so the user can change it.
                if (dialog.getSelectedItemsId().size() > 4) {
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
                } else {
                    // With nothing selected the button shows its type title again; otherwise it
                    // shows the labels returned by getSelectedItemsTitle2.
                    if (dialog.getSelectedItemsTitle().equals("")) {
                        actualBtn.setText(actTitle);
                    } else {
                        actualBtn.setText(dialog.getSelectedItemsTitle2());
                    }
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
        // A cancel made by the user is silent; any other cancel shows the same warning as an empty
        // option list.
        if (!fromUser) {
            Utils.getInstance();
            Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_warning), getString(R.string.search_select_list_download_error));
        }
    }
    
    
    private void load() {
        final DownloaderParam param = new DownloaderParam("getMainSectors");
        param.setCacheName("mainsectors");
        // Replies go to mSectorDonwloader rather than to this fragment, so sector data and filter
        // option lists arrive at separate downloadOk methods; the cache name "mainsectors" is one
        // of the two that refresh clears.
        final Downloader downloader = new Downloader(getActivity(), mSectorDonwloader);
        downloader.execute(param);
    } 
    
    private void refresh() {
        // The adapter and both named cache entries are emptied before load, so the retry rebuilds
        // groups and children instead of appending to the old ones.
        adapter.clear();
        DownloaderCache.getInstance().clear("mainsectors");
        DownloaderCache.getInstance().clear("sectors");
        load();
    } 

    private class SectorDonwloader implements DonwloaderInterface {
        @Override
        public void downloadOk(String[] res) {

            try {
                // res[0] holds the main sectors and res[1] the sub-sectors; a parse or number
                // error in either ends in the catch and offers a reload.
                JSONToMainSectors sectors = new Gson().fromJson(res[0], JSONToMainSectors.class);

                for (int i = 0; i < sectors.result.size(); i++) {
                    int sectorID = sectors.result.get(i).id;
                    // advert_count is parsed to an Integer, so a non-numeric count stops the loop
                    // in the catch block, leaving the groups added before it in the adapter until
                    // refresh clears them.
                    WorkSpaceGroup wg = new WorkSpaceGroup(sectorID, sectors.result.get(i).name, Integer.valueOf(sectors.result.get(i).advert_count),
                            selectedItemsIds.indexOf("group" + sectorID) > -1);
                    adapter.addGroup(wg);
                }
                JSONToSectors children = new Gson().fromJson(res[1], JSONToSectors.class);

                // children.result maps each parent sector id to a map from child id to name; both
                // ids are parsed as integers for WorkSpaceChild.
                Iterator iterator = children.result.keySet().iterator();

                while (iterator.hasNext()) {
                    String id = iterator.next().toString();
                    LinkedHashMap<String, String> val = children.result.get(id);
                    Iterator iterator2 = val.keySet().iterator();
                    while (iterator2.hasNext()) {
                        String childId = iterator2.next().toString();
                        String value = val.get(childId).toString();
                        WorkSpaceChild child = new WorkSpaceChild(Integer.valueOf(childId), Integer.valueOf(id), value, selectedItemsIds.indexOf(childId) > -1);
                        adapter.addItem(child);
                    }
                }
                // A single notify after all groups and children are added redraws the list once.
                adapter.notifyDataSetChanged();
            
            } catch (Exception e) {
                askReload();
            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            // As in the fragment's own downloadCancel, only a cancel not made by the user asks to
            // reload.
            if (!fromUser) {
                askReload();
            }
        }

        /**
         * kerdes hogy ujra akarjuk e tolteni :).
         */
        private void askReload() {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setIcon(R.drawable.ic_dialog_icon_alert);
            dialog.setTitle(getString(R.string.dialog_title_warning));
            dialog.setMessage(getString(R.string.dialog_ask_reload_mess));
            dialog.addButton(getString(R.string.dialog_button_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    refresh();
                }
            }, 40);
            dialog.addButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, 30);
            dialog.build();
            dialog.show();
        }
    } 


    private final View.OnClickListener search = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Called before selectedWorkspaceId, the list the adapter was constructed with, is
            // handed to the search.
            adapter.setSelectedItems();

            // All four filter id lists and the typed text are passed, with the search result title
            // and true as the first flag, where the category screen passes only sector ids and
            // false.
            ResultFragment resultFragment = ResultFragment.newInstance("detailed", selectedWorkspaceId, selectedRegionsId, selectedQualificationId,
                    selectedLanguageId, selectedPositionId, mSearchText.getText().toString(), null, getActivity().getString(R.string.title_search_result), true, true);

            Utils.switchFragment(getActivity(), resultFragment);
        }
    };


    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void leave() {

    }
}
