/*
 * Builds the side navigation menu: a search box, a list of menu entries chosen by the login state,
 * and sponsored entries fetched from the server. When the activity is created, the search
 * listeners are attached and the adapter is built from the string array for mState. A background
 * sponsor request is then started, and the list is bound to the adapter. When the request
 * finishes, the sponsor rows are stored in mSponsoreElements and the same adapter is refilled, so
 * the bound list picks them up. Item clicks map the item id to a fragment, an analytics event or a
 * logout, and switch the host activity to that fragment.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.GetMenuSponsorationRequestVO;
import hu.dalronor.model.apivo.GetMenuSponsorationResponseVO;
import hu.dalronor.scroll.MenuAdapter;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.RightDrawableOnTouchListener;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class LeftMenuFragment extends Fragment {

    private ListView mMenuListView = null;
    /**
     * Created by the first setMenuAdapter call that has an activity, then refilled in place on
     * every later call.
     */
    private MenuAdapter mMenuAdapter;
    /**
     * Must be ANONYMOUS, LOGGED_IN or OFFLINE; any other value makes setMenuAdapter throw
     * IllegalArgumentException.
     */
    private String mState;
    /**
     * Encoded sponsor menu rows, or null when the last download gave none or was cancelled;
     * inserted after the fourth base entry.
     */
    private ArrayList<String> mSponsoreElements;
    private EditText mSearchText;

    /**
     * The state is set directly on the new instance and is first read when the activity is
     * created.
     */
    public static LeftMenuFragment getInstance(String state) {
        LeftMenuFragment newMenu = new LeftMenuFragment();
        newMenu.mState = state;
        return newMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View letfMenuView = inflater.inflate(R.layout.left_menu, null);
        mSearchText = (EditText) letfMenuView.findViewById(R.id.searchText);
        mMenuListView = (ListView) letfMenuView.findViewById(R.id.menu_content_menulist);
        return letfMenuView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the keyboard Search and Done actions run the keyword search; returning false leaves
        // the editor's default action handling in place.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    performeSearch(v);
                }

                return false;
            }
        });
        // onDrawableTouch runs the same keyword search as the keyboard action, using the field's
        // current text.
        mSearchText.setOnTouchListener(new RightDrawableOnTouchListener(mSearchText) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                performeSearch(mSearchText);
                return false;
            }
        });
        // Order matters: the adapter must exist before setMenuView binds it to the list, and the
        // sponsor download, which finishes later, refills that same adapter.
        setMenuAdapter();
        addSponsorElements();
        setMenuView();
    }

    /**
     * Ignored before onCreateView has found the field, and for a null text.
     */
    public void setSearchText(String searchText) {
        if (mSearchText != null && searchText != null) {
            mSearchText.setText(searchText);
        }
    }

    /**
     * Rebuilds the entries for the new state, keeping any sponsor rows already downloaded.
     */
    public void changeState(String state) {
        mState = state;
        setMenuAdapter();
    }

    private void setMenuAdapter() {
        // Does nothing while detached from an activity, which can happen when the sponsor download
        // returns late.
        ProfessionFragmentActivity activity = (ProfessionFragmentActivity) getActivity();

        if (activity != null) {
            String[] menuNameStrings;
            if ("ANONYMOUS".equals(mState)) {
                menuNameStrings = activity.getResources().getStringArray(R.array.left_menu_anonymous);
            } else if ("LOGGED_IN".equals(mState)) {
                menuNameStrings = activity.getResources().getStringArray(R.array.left_menu_logged_in);
            } else if ("OFFLINE".equals(mState)) {
                menuNameStrings = activity.getResources().getStringArray(R.array.left_menu_offline);
            } else {
                throw new IllegalArgumentException("Class " + getClass().getSimpleName() + " ivalid menu state!");
            }
            // Copied into an ArrayList because the list view returned by Arrays.asList cannot
            // grow.
            ArrayList<String> menuNames = new ArrayList<String>(Arrays.asList(menuNameStrings));
            if (mSponsoreElements != null && mSponsoreElements.size() > 0) {
                // Sponsor rows go in at index 4, so the base array needs at least four entries or
                // addAll throws IndexOutOfBoundsException. For example, base A,B,C,D,E with S1,S2
                // gives A,B,C,D,S1,S2,E.
                menuNames.addAll(4, mSponsoreElements);
            }

            // Refilling the existing adapter keeps the ListView bound to it without calling
            // setAdapter again.
            if (mMenuAdapter == null) {
                mMenuAdapter = new MenuAdapter(getActivity(), menuNames);
            } else {
                mMenuAdapter.clearAndAddAll(menuNames);
                mMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts an asynchronous sponsor request with a fresh request object; the downloader's dialog
     * flag is disabled, and results arrive in GetMenuSponsorationDownloader.
     */
    private void addSponsorElements() {
        GetMenuSponsorationDownloader menuSponsorationDownloader = new GetMenuSponsorationDownloader();
        @SuppressWarnings("unchecked")
        ProfJsonApiDownloader<GetMenuSponsorationResponseVO> dldSaveAdvertisement = new ProfJsonApiDownloader<GetMenuSponsorationResponseVO>(getActivity(), menuSponsorationDownloader);
        GetMenuSponsorationRequestVO menuSponsorationRequestVO = new GetMenuSponsorationRequestVO();
        dldSaveAdvertisement.setDialogDisabled(true);
        dldSaveAdvertisement.execute(menuSponsorationRequestVO);
    }

    private void setMenuView() {
        mMenuListView.setFadingEdgeLength(0);
        mMenuListView.setAdapter(mMenuAdapter);

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment newContent = null;
                // Items the adapter reports as inactive show a must-login alert instead of
                // navigating.
                if (!mMenuAdapter.isActive(position)) {
                    Utils.showAlertDialog(getActivity(), getString(R.string.dialog_title_please_login), getString(R.string.dialog_msg_must_login));
                } else {
                    // Branches on the item id, while the sponsor lookups below use the list
                    // position.
                    switch ((int) id) {
                    case 0:
                        newContent = ResultFragment.getStartInstance(getActivity());
                        break;
                    case 1:
                        newContent = new CategoryFragment();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.KATEGORIAK);
                        break;
                    case 2:
                        newContent = ResultFragment.getNewestInstance(getActivity());
                        break;
                    case 3:
                        newContent = DetailedSearchFragment.newInstance();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.RESZLETES_KERESES);
                        break;
                    case 4:
                        newContent = NewsletterFragment.newInstance();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.HIRLEVELEK);
                        break;
                    case 5:
                        newContent = new ProfileFragment();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.ADATLAP);
                        break;
                    case 6:
                        newContent = new SavedFragment();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.MENTESEK);
                        break;
                    case 7:
                        newContent = SettingsFragment.newInstance();
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.BEALLITASOK);
                        break;
                    case 8:
                        newContent = new LoginFragment();
                        break;
                    // Logout creates no fragment; askLogout is called only when the host is a
                    // ProfessionFragmentActivity.
                    case 9:
                        if (getActivity() instanceof ProfessionFragmentActivity) {
                            ((ProfessionFragmentActivity) getActivity()).askLogout();
                        }
                        break;
                    // Id 99 matches the code that downloadOk writes into every sponsor row. An
                    // empty URL skips navigation, but the click is still tracked.
                    case 99:
                        String sponsoreUrl = mMenuAdapter.getSponsoreURL(position);
                        if (Utils.isNotEmpty(sponsoreUrl)) {
                            newContent = ResultFragment.getSavedSearchInstance(sponsoreUrl, mMenuAdapter.getItem(position));
                        }
                        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.SZPONZORALT_MENU);
                        break;
                    default:
                        break;
                    }
                    // Unknown ids, logout and sponsor rows without a URL leave newContent null, so
                    // no switch happens.
                    if (newContent != null) {
                        Utils.switchFragment(getActivity(), newContent);
                    }
                }
            }
        });
    }

    /**
     * Opens the keyword results for the current text, which may be empty; nothing happens unless
     * the host is a ProfessionFragmentActivity.
     */
    private void performeSearch(TextView view) {
        if (getActivity() instanceof ProfessionFragmentActivity) {
            Fragment resultFragment = ResultFragment.getKeywordInstance(getActivity(), view.getText().toString());
            Utils.switchFragment(getActivity(), resultFragment);
        }
    }

    /**
     * Receives the sponsor download result and updates mSponsoreElements, which the outer class
     * reads in setMenuAdapter.
     */
    private class GetMenuSponsorationDownloader implements ProfJsonApiDownloaderInterface<GetMenuSponsorationResponseVO> {

        @Override
        public void downloadOk(GetMenuSponsorationResponseVO response) {
            Log.d("profession", "downloadOk");
            // Sponsor rows are built only when the result and its image base URL are present;
            // otherwise they are removed and the menu is rebuilt without them.
            if (response.result != null && Utils.isNotEmpty(response.result.imageUrl)) {
                mSponsoreElements = new ArrayList<String>();
                for (LinkedHashMap<String, String> params : response.result.menuSponsoration) {
                    // Each row is text;99;1;image;url, where image is imageUrl followed by img.
                    // For example, text Jobs, imageUrl base/ and img a.png give
                    // Jobs;99;1;base/a.png; followed by the url value.
                    mSponsoreElements.add(new StringBuilder(params.get("text")).append(";99;1;").append(response.result.imageUrl).append(params.get("img")).append(";").append(params.get("url")).toString());
                }
                setMenuAdapter();
            } else {
                mSponsoreElements = null;
                setMenuAdapter();
            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            // Clears the rows without refilling the adapter, so the menu shows the change only at
            // the next setMenuAdapter call.
            mSponsoreElements = null;
        }

        @Override
        public Class<GetMenuSponsorationResponseVO> getClazz() {
            return GetMenuSponsorationResponseVO.class;
        }

        @Override
        public void refresh() {
        }
    }
}
