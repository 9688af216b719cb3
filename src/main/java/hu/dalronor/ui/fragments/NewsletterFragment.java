/*
 * Lets the signed-in user list, create, edit and delete newsletter subscriptions on two tabs: a
 * list tab and an add/edit form tab. On view creation it builds both tabs and the form, then waits
 * for shared option parameters from ParametersDownloderHelper before it loads the list. Tapping a
 * list row stores that newsletter in mNewsletter and switches to the form tab, whose tab listener
 * fills the form from it. Saving validates the form and sends it, with the id only when editing.
 * Each server call runs through a ProfJsonApiDownloader with a private callback class, whose
 * refresh() repeats the call when the host activity offers a reload. Every path that touches the
 * host casts it to ProfessionFragmentActivity, so the fragment must live in that activity.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.DeleteNewsletterRequestVO;
import hu.dalronor.model.apivo.DeleteNewsletterResponseVO;
import hu.dalronor.model.apivo.NewsletterListRequestVO;
import hu.dalronor.model.apivo.NewsletterListResponseVO;
import hu.dalronor.model.apivo.NewsletterParamsResponseVO;
import hu.dalronor.model.apivo.SaveNewsletterRequestVO;
import hu.dalronor.model.apivo.SaveNewsletterResponseVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.ExpandableListAdapter;
import hu.dalronor.widget.NewsletterAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * The fragment is the EditableFragmentInterface for the host's edit/delete menu. As
 * OnCallbackInterface, onCallback reloads the newsletter list.
 */
public class NewsletterFragment extends Fragment implements EditableFragmentInterface, OnCallbackInterface {

    /**
     * Callback objects are created once per fragment and reused for every request of their kind.
     * Because of this, a retry through askReload(this) reaches the same refresh() that repeats the
     * matching request.
     */
    private SaveNewsletterDownloader mSaveNewsletterDownloader = new SaveNewsletterDownloader();

    private NewsletterListDownloader mNewsletterListDownloader = new NewsletterListDownloader();

    private DeleteNewsletterDownloader mDeleteNewsletterDownloader = new DeleteNewsletterDownloader();

    /**
     * Tab tags are compared in changeTab and getMenuMode to tell which tab is showing.
     */
    private static final String NEWSLETTER_LIST_TAB = "newsletter_list_tab";
    private static final String NEWSLETTER_ADD_TAB = "newsletter_add_tab";

    private String mTitle;
    private NewsletterAdapter mAdapter;
    private TextView mNameText;
    private TextView mKeywordText;
    private Button mChooseFreshness, mChooseQualification, mChooseLanguage, mChooseExperience, mChooseLocation, mChooseFrequency, mSaveButton;

    private TabHost mTabHost;
    /**
     * Menu mode for the list tab: editMode sets 2 with the adapter in "view" mode, and deleteMode
     * sets 3 with "edit" mode. getMenuMode reports it only while the list tab is showing, and 0
     * otherwise.
     */
    private int mListTabMenuMode = 2;

    /**
     * The final lists are the same objects for the fragment's lifetime. fillNewsletterForm clears
     * and refills them in place, and saveNewsletter reads them when building the request.
     */
    private final ArrayList<String> selectedFreshnessId = new ArrayList<>();
    private final ArrayList<String> selectedQualificationId = new ArrayList<>();
    private final ArrayList<String> selectedLanguageId = new ArrayList<>();
    private final ArrayList<String> selectedExperienceId = new ArrayList<>();
    private final ArrayList<String> selectedLocationId = new ArrayList<>();
    private final ArrayList<String> selectedFrequencyId = new ArrayList<>();
    /**
     * This list is passed to the sector adapter in onCreateView and to
     * Utils.setExpandableListAdapter. The save listener requires it to be non-empty.
     */
    private ArrayList<String> selectedSectorsIds = new ArrayList<>();


    /**
     * These fields hold the state of the picker dialog that is currently open. The select listener
     * sets them, and the dialog's OK handler reads them later, so only one picker can be tracked
     * at a time.
     */
    private Boolean actMultiSelect;
    private Boolean actSelectAll;
    private ArrayList<String> actualSelIdList;
    private ArrayList<String[]> actualItemsArrayList;
    private Button actualBtn;
    private String actTitle;

    /**
     * Holds the option lists for each picker and the button titles. It stays null until
     * newsletterParamsReady runs, and both the select listener and fillNewsletterForm dereference
     * it.
     */
    private NewsletterParamsResponseVO.Result mNewsletterParams;

    private View mRoot;

    // Kiválasztott elem, null, ha egy új elem hozzáadás módban vagyunk.
    private NewsletterListResponseVO.Newsletter mNewsletter = null;

    private ExpandableListView mSaveNewsletterListView;
    private ExpandableListAdapter mSaveNewsletterSectorAdapter;

    /**
     * Errors from both checks go into one buffer, so a form with neither a sector nor a location
     * shows both messages in a single dialog. The request is sent only when the buffer stays
     * empty.
     */
    private final Button.OnClickListener save = new Button.OnClickListener() {
        @Override
        public void onClick(final View v) {
            StringBuffer error = new StringBuffer();
            // This runs before the size check so the sector choices in the expandable list are
            // applied first, and the check then reads the current selection.
            mSaveNewsletterSectorAdapter.setSelectedItems();
            if (selectedSectorsIds.size() == 0) {
                Utils.addErrorText(error, getString(R.string.newsletter_at_least_one_sector_req));
            }
            if (selectedLocationId.size() == 0) {
                Utils.addErrorText(error, getString(R.string.newsletter_at_least_one_location_req));
            }
            if (error.length() > 0) {
                Utils.showAlertDialog(getActivity(),
                        getString(R.string.register_req_field_error), error.toString());
            } else {
                saveNewsletter();
            }
        }
    };


    /**
     * Sets up one picker for whichever category button was tapped. Qualification, language,
     * experience and location allow several choices, while freshness and frequency allow one.
     * actSelectAll is reset to false on every tap.
     */
    private final View.OnClickListener select = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actMultiSelect = false;
            actSelectAll = false;
            switch (v.getId()) {
                case R.id.chooseQualification:
                    actMultiSelect = true;
                    actualSelIdList = selectedQualificationId;
                    actualItemsArrayList = mNewsletterParams.getQualificationList();
                    actTitle = getString(R.string.newsletter_qualific);
                    break;
                case R.id.chooseLanguage:
                    actMultiSelect = true;
                    actualSelIdList = selectedLanguageId;
                    actualItemsArrayList = mNewsletterParams.getLanguageList();
                    actTitle = getString(R.string.newsletter_language);
                    break;
                case R.id.chooseExperience:
                    actMultiSelect = true;
                    actualSelIdList = selectedExperienceId;
                    actualItemsArrayList = mNewsletterParams.getExperienceList();
                    actTitle = getString(R.string.newsletter_experience);
                    break;
                case R.id.chooseLocation:
                    actMultiSelect = true;
                    actualSelIdList = selectedLocationId;
                    actualItemsArrayList = mNewsletterParams.getLocationList();
                    actTitle = getString(R.string.newsletter_location);
                    actMultiSelect = true;
                    break;
                case R.id.chooseFreshness:
                    actualSelIdList = selectedFreshnessId;
                    actualItemsArrayList = mNewsletterParams.getFreshnessList();
                    actTitle = getString(R.string.newsletter_freshness);
                    break;
                case R.id.chooseFrequency:
                    actualSelIdList = selectedFrequencyId;
                    actualItemsArrayList = mNewsletterParams.getFrequencyList();
                    actTitle = getString(R.string.newsletter_frequency);
                    actMultiSelect = false;
                    break;
                default:
                    break;
            }
            // base button ez alapán írjuk felül a gombok szövegét
            actualBtn = (Button) v;
            // If the option list for the category came back empty, a warning is shown and no
            // dialog opens.
            if (actualItemsArrayList.size() == 0) {
                Utils.showAlertDialog(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.search_select_list_download_error));
            } else {
                if (actSelectAll) {
                    // The option records are String[] pairs. This inserted record uses "-1" in the
                    // id position and the localized "all" label in the title position.
                    String[] seleactALlRecord = {"-1", getString(R.string.search_select_all_option)};
                    actualItemsArrayList.add(0, seleactALlRecord);
                }
                final CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setIcon(R.drawable.ic_dialog_icon_select);
                dialog.setTitle(actTitle);
                dialog.setSeparatorVisible(true);
                dialog.setMultiselect(actMultiSelect);
                dialog.addButton(getActivity().getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Choosing more than four items opens a warning and leaves the picker
                        // open, so the user can trim the choice. For example, 5 ticked languages
                        // are refused and 4 are accepted.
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
                            // When nothing is selected, the title is empty and the button falls
                            // back to the category title. Otherwise it shows the chosen titles.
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
                // Passing the current selection list pre-ticks the items that were chosen before.
                dialog.setList(actualItemsArrayList, actualSelIdList, actSelectAll);
                dialog.build();
                dialog.show();
            }
        }
    };


    /**
     * An empty public constructor lets the framework recreate the fragment. newInstance only wraps
     * it.
     */
    public NewsletterFragment() {
    }

    public static NewsletterFragment newInstance() {
        return new NewsletterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mTitle = getResources().getString(R.string.title_newsletter);
        getActivity().setTitle(mTitle);

        // The header and footer are inflated separately because they become the head and foot of
        // the expandable sector list further down. Their buttons are looked up before they are
        // attached.
        mRoot = inflater.inflate(R.layout.newsletter_fragment, null);

        View newsletterAddTabHeader = inflater.inflate(R.layout.newsletter_add_tab_header, null);
        View newsletterAddTabFooter = inflater.inflate(R.layout.newsletter_add_tab_footer, null);

        ListView mListView = (ListView) mRoot.findViewById(R.id.listView);
        mAdapter = new NewsletterAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // A row tap hands the adapter's item to selectItem, which opens it in the form tab for
        // editing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                selectItem(mAdapter.getItem(position));
            }
        });

        mNameText = (TextView) newsletterAddTabHeader.findViewById(R.id.nameText);
        mKeywordText = (TextView) newsletterAddTabHeader.findViewById(R.id.keywordText);

        mChooseFreshness = (Button) newsletterAddTabHeader.findViewById(R.id.chooseFreshness);
        mChooseFreshness.setOnClickListener(select);
        mChooseQualification = (Button) newsletterAddTabHeader.findViewById(R.id.chooseQualification);
        mChooseQualification.setOnClickListener(select);
        mChooseLanguage = (Button) newsletterAddTabHeader.findViewById(R.id.chooseLanguage);
        mChooseLanguage.setOnClickListener(select);
        mChooseExperience = (Button) newsletterAddTabHeader.findViewById(R.id.chooseExperience);
        mChooseExperience.setOnClickListener(select);
        mChooseLocation = (Button) newsletterAddTabHeader.findViewById(R.id.chooseLocation);
        mChooseLocation.setOnClickListener(select);
        mChooseFrequency = (Button) newsletterAddTabHeader.findViewById(R.id.chooseFrequency);
        mChooseFrequency.setOnClickListener(select);

        mSaveButton = (Button) mRoot.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(save);

        mTabHost = (TabHost) mRoot.findViewById(R.id.fragmentTabhost);
        mTabHost.setup();

        View listTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_newsletter_list));
        View addTab = Utils.createTabView(mTabHost.getContext(), getString(R.string.tab_newsletter_add));

        // The list tab is added first and the form tab second. selectItem and the save callback
        // rely on these positions through setCurrentTab(1) and setCurrentTab(0).
        mTabHost.addTab(mTabHost.newTabSpec(NEWSLETTER_LIST_TAB).setIndicator(listTab).setContent(R.id.newsletterListTab));
        mTabHost.addTab(mTabHost.newTabSpec(NEWSLETTER_ADD_TAB).setIndicator(addTab).setContent(R.id.newsletterAddTab));
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.setOnTabChangedListener(changeTab);
        // Starts on the list tab in view mode, so the host menu is set to match before the first
        // tab is shown.
        mListTabMenuMode = 2;
        ((ProfessionFragmentActivity) getActivity()).changeMenu(mListTabMenuMode);

        mTabHost.setCurrentTab(0);

        Utils.initTabsAppearance(mTabHost.getTabWidget(), getResources());

        mSaveNewsletterListView = (ExpandableListView) mRoot.findViewById(R.id.saveNewsletterListView);
        // Passing false as the third argument makes the header and footer non-selectable, so taps
        // on the form fields are not treated as list item clicks.
        mSaveNewsletterListView.addHeaderView(newsletterAddTabHeader, null, false);
        mSaveNewsletterListView.addFooterView(newsletterAddTabFooter, null, false);

        mSaveNewsletterSectorAdapter = new ExpandableListAdapter(getActivity(), selectedSectorsIds, "");
        mSaveNewsletterListView.setAdapter(mSaveNewsletterSectorAdapter);

        int width = Utils.getWidth(getActivity());
        // This places the group expand indicator in a 50-wide strip at the right edge. For
        // example, if getWidth returns 1080, the bounds are 1030 to 1080.
        mSaveNewsletterListView.setIndicatorBounds(width - 50, width);

        // Called last, because both the ready path and the deferred path use
        // mSaveNewsletterSectorAdapter and the list adapter created above.
        setNewsletterParameters();

        return mRoot;
    }

    /**
     * Leaving for the list tab drops the newsletter being edited, so a later visit to the form
     * starts empty. Entering the form tab hides the list menu with mode 0 and refills the form
     * from mNewsletter.
     */
    private final TabHost.OnTabChangeListener changeTab = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            if (NEWSLETTER_LIST_TAB.equals(tabId)) {
                mNewsletter = null;
                ((ProfessionFragmentActivity) getActivity()).changeMenu(mListTabMenuMode);
                AnalyticsManager.getInstance(NewsletterFragment.this.getActivity()).track(AnalyticsManager.HIRLEVELEK);
            } else if (NEWSLETTER_ADD_TAB.equals(tabId)) {
                AnalyticsManager.getInstance(NewsletterFragment.this.getActivity()).track(AnalyticsManager.HIRLEVEL_HOZZAADAS);
                ((ProfessionFragmentActivity) getActivity()).changeMenu(0);
                fillNewsletterForm();
            }

        }
    };


    /**
     * If the parameters are already loaded, they are used at once. Otherwise both listeners are
     * registered before load starts, so either success or failure reaches this fragment. A failure
     * leads to askReloadParams, whose retry button calls this method again.
     */
    private void setNewsletterParameters() {
        if (ParametersDownloderHelper.getInstance().isReady()) {
            newsletterParamsReady();
        } else {
            ParametersDownloderHelper.getInstance().setOnParamsReadyListener(new ParametersDownloderHelper.OnParamsReadyListener() {
                @Override
                public void paramsReady() {
                    newsletterParamsReady();
                }
            });
            ParametersDownloderHelper.getInstance().setOnDownloadErrorListener(new ParametersDownloderHelper.OnDownloadErrorListener() {
                @Override
                public void downloadError() {
                    askReloadParams();
                }
            });
            ParametersDownloderHelper.getInstance().load(getActivity(), false);
        }
    }

    /**
     * The params are stored before anything else runs, because fillNewsletterForm and the pickers
     * read them. The list download and the sector tree are started only once the parameters exist.
     */
    private void newsletterParamsReady() {
        this.mNewsletterParams = ParametersDownloderHelper.getInstance().getNewsletterParams();
        getNewsletterList();
        Utils.setExpandableListAdapter(ParametersDownloderHelper.getInstance().getMainSectors(), ParametersDownloderHelper
                .getInstance().getChildrenSectors(), mSaveNewsletterSectorAdapter, selectedSectorsIds);
    }

    /**
     * mNewsletter must be set before the tab switch, because switching to position 1 fires
     * changeTab. changeTab then calls fillNewsletterForm, which reads this field.
     */
    private void selectItem(NewsletterListResponseVO.Newsletter newsletter) {
        // Kitöltjük a formot a kiválaszott elemmel.
        mNewsletter = newsletter;

        mTabHost.setCurrentTab(1);
    }

    /**
     * Fills the list tab from the server response. A null response or result, or a cancel that did
     * not come from the user, asks the host to offer a reload, and refresh() repeats
     * getNewsletterList.
     */
    private class NewsletterListDownloader implements ProfJsonApiDownloaderInterface<NewsletterListResponseVO> {

        @Override
        public void downloadOk(NewsletterListResponseVO responseVO) {
            Log.d("profession", "downloadOk");
            if (responseVO == null || responseVO.result == null) {
                Log.d("profession", "newsletterListError");
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            } else {
                Log.d("profession", "newsletterListOk");
                if (responseVO.result.newsletterList != null && responseVO.result.newsletterList.size() > 0) {
                    // addAll replaces the items the adapter holds. A null or empty list leaves
                    // them and shows the "no newsletters" text instead.
                    mAdapter.addAll(responseVO.result.newsletterList);
                    mAdapter.notifyDataSetChanged();
                }

                // The empty-text and list visibility are set on every successful response. A null
                // or empty newsletterList shows the text and hides the list, and any non-empty
                // list does the reverse.
                TextView noNewLettersText = (TextView) mRoot.findViewById(R.id.noNewslettersTextView);
                ListView listView = (ListView) mRoot.findViewById(R.id.listView);
                if (responseVO.result.newsletterList != null && responseVO.result.newsletterList.size() > 0) {
                    noNewLettersText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noNewLettersText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            // Ha nem a felhasználó cancelálta (pl. réális idő utánivan), akkor újrapróbálkozunk, ha kéri a felhasználó.
            if (!fromUser) {
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        @Override
        public Class<NewsletterListResponseVO> getClazz() {
            return NewsletterListResponseVO.class;
        }

        /**
         * The host calls this when the user accepts a reload, and it sends the list request again.
         */
        @Override
        public void refresh() {
            getNewsletterList();
        }
    }

    /**
     * Removes the deleted rows only after the server confirms success. A null result or a false
     * isSucces() goes through askReload instead, and refresh() then repeats deleteNewsletters with
     * the adapter's current selection.
     */
    private class DeleteNewsletterDownloader implements ProfJsonApiDownloaderInterface<DeleteNewsletterResponseVO> {

        @Override
        public void downloadOk(DeleteNewsletterResponseVO responseVO) {
            Log.d("profession", "downloadOk");
            if (responseVO == null || responseVO.result == null || !responseVO.result.isSucces()) {
                Log.d("profession", "deleteNewsletterError");
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            } else {
                Log.d("profession", "deleteNewsletterOk");
                // The ids go into a new list rather than the object getSelectedItemsIds returned,
                // and that new list is passed to removeItemsAndClearSelections.
                ArrayList<String> deleteItems = new ArrayList<>(mAdapter.getSelectedItemsIds().size());
                for (String itemId : mAdapter.getSelectedItemsIds()) {
                    deleteItems.add(itemId);
                }
                mAdapter.removeItemsAndClearSelections(deleteItems);
                TextView noNewLettersText = (TextView) mRoot.findViewById(R.id.noNewslettersTextView);
                ListView listView = (ListView) mRoot.findViewById(R.id.listView);
                // When the last row has been removed, the empty-text replaces the list. Then
                // editMode returns the menu and adapter to view mode.
                if (mAdapter.getCount() < 1) {
                    noNewLettersText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                editMode();
            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            // Ha nem a felhasználó cancelálta (pl. réális idő utánivan), akkor újrapróbálkozunk, ha kéri a felhasználó.
            if (!fromUser) {
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        @Override
        public Class<DeleteNewsletterResponseVO> getClazz() {
            return DeleteNewsletterResponseVO.class;
        }

        @Override
        public void refresh() {
            deleteNewsletters();
        }
    }

    /**
     * Builds a list request from the host's user email and token and runs it. The result arrives
     * in NewsletterListDownloader.
     */
    private void getNewsletterList() {
        ProfJsonApiDownloader<NewsletterListResponseVO> dld = new ProfJsonApiDownloader<>(getActivity(), this.mNewsletterListDownloader);
        NewsletterListRequestVO newsletterListRequestVO =
                new NewsletterListRequestVO(((ProfessionFragmentActivity) getActivity()).getUserEmail(), ((ProfessionFragmentActivity) getActivity()).getUserToken());
        dld.execute(newsletterListRequestVO);
    }

    /**
     * When editing, each multi-select list is refilled from the newsletter's search object, and
     * the single-choice frequency and freshness get one entry each. With mNewsletter null, every
     * list and text field is cleared. In both cases the six button titles are rebuilt at the end
     * from the option lists and the selections.
     */
    private void fillNewsletterForm() {
        if (mNewsletter != null) {
            mNameText.setText(mNewsletter.getNewsletter_name());

            mKeywordText.setText(mNewsletter.getAdv_pattern());

            selectedExperienceId.clear();
            if (Utils.isNotEmpty(mNewsletter.getSearch_object().getE())) {
                selectedExperienceId.addAll(mNewsletter.getSearch_object().getE());
            }

            selectedLocationId.clear();
            if (Utils.isNotEmpty(mNewsletter.getSearch_object().getL())) {
                selectedLocationId.addAll(mNewsletter.getSearch_object().getL());
            }

            selectedQualificationId.clear();
            if (Utils.isNotEmpty(mNewsletter.getSearch_object().getQ())) {
                selectedQualificationId.addAll(mNewsletter.getSearch_object().getQ());
            }

            selectedLanguageId.clear();
            if (Utils.isNotEmpty(mNewsletter.getSearch_object().getLg())) {
                // Each language entry must contain "@", and only the part before it is kept, so
                // "12@3" becomes "12". Without "@", indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                for (String lang : mNewsletter.getSearch_object().getLg()) {
                    selectedLanguageId.add(lang.substring(0, lang.indexOf("@")));
                }
            }

            selectedFrequencyId.clear();
            selectedFrequencyId.add(mNewsletter.getF_ind());

            selectedFreshnessId.clear();
            selectedFreshnessId.add((mNewsletter.getFreshness()));

            // setDefaultSelections returns the positions of the sector groups that hold a selected
            // sector. Only those groups are expanded, and all others are collapsed so no group
            // stays open from an earlier edit.
            ArrayList<Integer> positions = mSaveNewsletterSectorAdapter.setDefaultSelections(mNewsletter.getSearch_object().getS());
            for (int i = 0; i < mSaveNewsletterSectorAdapter.getGroupCount(); i++) {
                if (positions.contains(i)) {
                    mSaveNewsletterListView.expandGroup(i);
                } else {
                    mSaveNewsletterListView.collapseGroup(i);
                }
            }

        } else {
            mNameText.setText("");
            selectedSectorsIds.clear();
            mKeywordText.setText("");
            selectedExperienceId.clear();
            selectedLocationId.clear();
            selectedQualificationId.clear();
            selectedLanguageId.clear();
            selectedFrequencyId.clear();
            selectedFreshnessId.clear();
            // An empty list clears every sector selection in the adapter, and the loop below
            // collapses all groups.
            mSaveNewsletterSectorAdapter.setDefaultSelections(new ArrayList<>());
            for (int i = 0; i < mSaveNewsletterSectorAdapter.getGroupCount(); i++) {
                mSaveNewsletterListView.collapseGroup(i);
            }
        }

        // A gombok beállítása
        mChooseFreshness.setText(Utils.getButtonTitle(mNewsletterParams.getFreshnessList(),
                selectedFreshnessId, getString(R.string.newsletter_freshness), getActivity()));
        mChooseQualification.setText(Utils.getButtonTitle(mNewsletterParams.getQualificationList(),
                selectedQualificationId, getString(R.string.newsletter_qualific), getActivity()));
        mChooseLanguage.setText(Utils.getButtonTitle(mNewsletterParams.getLanguageList(),
                selectedLanguageId, getString(R.string.newsletter_language), getActivity()));
        mChooseExperience.setText(Utils.getButtonTitle(mNewsletterParams.getExperienceList(),
                selectedExperienceId, getString(R.string.newsletter_experience), getActivity()));
        mChooseLocation.setText(Utils.getButtonTitle(mNewsletterParams.getLocationList(),
                selectedLocationId, getString(R.string.newsletter_location), getActivity()));
        mChooseFrequency.setText(Utils.getButtonTitle(mNewsletterParams.getFrequencyList(),
                selectedFrequencyId, getString(R.string.newsletter_frequency), getActivity()));
    }

    /**
     * Handles the save response. On success the list is reloaded and the view returns to the list
     * tab, which also clears mNewsletter through changeTab. On failure, refresh() runs
     * saveNewsletter again with the form's current values.
     */
    private class SaveNewsletterDownloader implements ProfJsonApiDownloaderInterface<SaveNewsletterResponseVO> {

        @Override
        public void downloadOk(SaveNewsletterResponseVO responseVO) {
            Log.d("profession", "downloadOk");
            if (responseVO == null || responseVO.result == null || !responseVO.result.isSucces()) {
                Log.d("profession", "saveNewsletterError");
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            } else {
                Log.d("profession", "saveNewsletterOk");
                getNewsletterList();
                mTabHost.setCurrentTab(0);
                TextView noNewLettersText = (TextView) mRoot.findViewById(R.id.noNewslettersTextView);
                ListView listView = (ListView) mRoot.findViewById(R.id.listView);
                // After a successful save at least one newsletter exists, so the list is shown and
                // the empty-text is hidden without waiting for the reload.
                noNewLettersText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            // Ha nem a felhasználó cancelálta (pl. réális idő utánivan), akkor újrapróbálkozunk, ha kéri a felhasználó.
            if (!fromUser) {
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        @Override
        public Class<SaveNewsletterResponseVO> getClazz() {
            return SaveNewsletterResponseVO.class;
        }

        @Override
        public void refresh() {
            saveNewsletter();
        }
    }

    /**
     * Builds the request from the form. Name, sectors and match type are always sent, while the
     * keyword and each multi-select list are set only when non-empty.
     */
    private void saveNewsletter() {
        ProfJsonApiDownloader<SaveNewsletterResponseVO> dld = new ProfJsonApiDownloader<>(getActivity(), this.mSaveNewsletterDownloader);

        SaveNewsletterRequestVO.Newsletter newsletter = new SaveNewsletterRequestVO.Newsletter();
        newsletter.setNewsletter_name(mNameText.getText().toString());

        // beállítjuk a szekciókat
        newsletter.setSector(selectedSectorsIds);

        if (!TextUtils.isEmpty(mKeywordText.getText())) {
            newsletter.setAdv_pattern(mKeywordText.getText().toString());
        }
        newsletter.setMatch_type("1");
        if (selectedExperienceId.size() > 0) {
            newsletter.setExperience(selectedExperienceId);
        }
        if (selectedLocationId.size() > 0) {
            newsletter.setLocation(selectedLocationId);
        }
        if (selectedQualificationId.size() > 0) {
            newsletter.setQualification(selectedQualificationId);
        }
        if (selectedLanguageId.size() > 0) {
            newsletter.setLang(selectedLanguageId);

            // minden nyelvhez ugyanaz a szint
            ArrayList<String> langLevels = new ArrayList<>(selectedLanguageId.size());
            // One level entry is added per selected language, so both lists have equal length. For
            // example, 3 languages give 3 entries.
            for (int i = 0; i < selectedLanguageId.size(); i++) {
                langLevels.add("156");
            }
            newsletter.setLang_level(langLevels);
        }

        // Single select, only one element
        if (selectedFrequencyId.size() > 0) {
            // Only the first element is sent. With mNewsletter null and no choice made, f_ind and
            // freshness are left unset.
            newsletter.setF_ind(selectedFrequencyId.get(0));
        }
        if (selectedFreshnessId.size() > 0) {
            newsletter.setFreshness(selectedFreshnessId.get(0));
        }

        String email = ((ProfessionFragmentActivity) getActivity()).getUserEmail();
        String token = ((ProfessionFragmentActivity) getActivity()).getUserToken();

        // Ha módosítunk, akkor beállítjuk az id-t, egyébként ez null marad.
        if (mNewsletter != null) {
            newsletter.setId(mNewsletter.getId());
        }
        // The request sends the host's email and token alongside the newsletter.
        SaveNewsletterRequestVO saveNewsletterRequestVO = new SaveNewsletterRequestVO(email, token, newsletter);
        dld.execute(saveNewsletterRequestVO);
    }

    /**
     * Sends every id currently selected in the adapter. DeleteNewsletterDownloader later removes
     * those same ids from the list.
     */
    private void deleteNewsletters() {
        ProfJsonApiDownloader<DeleteNewsletterResponseVO> dld = new ProfJsonApiDownloader<>(getActivity(), this.mDeleteNewsletterDownloader);
        DeleteNewsletterRequestVO.NewsletterId newsletterId = new DeleteNewsletterRequestVO.NewsletterId(mAdapter.getSelectedItemsIds());
        String email = ((ProfessionFragmentActivity) getActivity()).getUserEmail();
        String token = ((ProfessionFragmentActivity) getActivity()).getUserToken();
        DeleteNewsletterRequestVO deleteNewsletterRequestVO = new DeleteNewsletterRequestVO(email, token, newsletterId);
        dld.execute(deleteNewsletterRequestVO);
    }

    @Override
    public String getTitle() {
        return this.mTitle;
    }

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void leave() {
    }

    /**
     * The host's edit action switches the list into selection mode for deleting.
     */
    @Override
    public void onClickEdit() {
        deleteMode();
    }

    @Override
    public void onClickDelete() {

        // With at least one row selected, the delete action asks for confirmation first. With none
        // selected, it just leaves selection mode.
        if (mAdapter.getSelectedItemsIds().size() > 0) {
            askDelete();
        } else
            editMode();
    }

    @Override
    public
    int getMenuMode() {
        // Returns 0 before onCreateView has created the TabHost and while the form tab is showing.
        // Otherwise it returns the list tab's current mode.
        return mTabHost != null && NEWSLETTER_LIST_TAB.equals(mTabHost.getCurrentTabTag()) ? mListTabMenuMode : 0;
    }

    /**
     * The request is sent only from the dialog's confirm button, so cancelling leaves both the
     * selection and the mode unchanged.
     */
    public void askDelete() {
        Utils.showConfirmOkCancelDialog(getActivity(), getString(R.string.dialog_title_ask), getString(R.string.dialog_confirm_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteNewsletters();
            }
        });
    }

    /**
     * Sets list mode 2 and tells the host and the adapter. Both the delete callback and
     * onClickDelete with no selection call it.
     */
    private void editMode() {
        mListTabMenuMode = 2;
        ((ProfessionFragmentActivity) getActivity()).changeMenu(mListTabMenuMode);
        mAdapter.setMode("view");

    }

    /**
     * Sets mode 3 and switches the adapter to "edit" so rows can be selected for deletion.
     */
    private void deleteMode() {
        mListTabMenuMode = 3;
        ((ProfessionFragmentActivity) getActivity()).changeMenu(mListTabMenuMode);
        mAdapter.setMode("edit");
    }

    /**
     * Megkérdezi a felhasználót, hogy újra letöltsük-e a paramétereket.
     */
    public void askReloadParams() {

        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setIcon(com.box.androidlib.R.drawable.ic_menu);
        dialog.setTitle(getString(R.string.dialog_title_warning));
        dialog.setMessage(getString(R.string.dialog_ask_reload_mess));

        // The retry button closes the dialog and restarts the whole parameter load, including
        // re-registering the listeners. Cancel only closes the dialog, which leaves the pickers
        // without data.
        dialog.addButton(getString(R.string.dialog_button_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setNewsletterParameters();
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

    @Override
    public void onCallback() {
        getNewsletterList();
    }
}
