/*
 * Shows the main job sectors as a list and opens a detailed result list for the sector the user
 * taps. onActivityCreated attaches an empty adapter, and downloadParamsReady fills it from the
 * shared ParametersDownloderHelper. The fill happens at once when the helper is already ready, or
 * from its ready callback after a load. onCallback repeats the same steps with a fresh adapter. A
 * tap maps the sector to its child ids through the same helper and hands them to a ResultFragment.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hu.dalronor.model.JSONToMainSectors;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CategoryAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class CategoryFragment extends ListFragment implements FragmentInterface, OnCallbackInterface {

    private String mTitle;

    /**
     * Set only by getMenuInstance; when true, onCreateView leaves the activity title alone and
     * mTitle stays null until setTitle is called, so getTitle returns null for a menu instance.
     */
    private boolean noChangeTitle = false;

    private CategoryAdapter adapter;

    public CategoryFragment() {
    }

    public static CategoryFragment getInstance() {
        return new CategoryFragment();
    }

    public static CategoryFragment getMenuInstance() {
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.noChangeTitle = true;
        return categoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!noChangeTitle) {
            mTitle = getResources().getString(R.string.title_category);
            getActivity().setTitle(mTitle);
        }
        return inflater.inflate(R.layout.category_fragment, null);
    }

    @Override
    public void onStart() {
        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.KATEGORIAK);
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty adapter is attached first so the list exists before any data arrives;
        // downloadParamsReady only appends records to it.
        adapter = new CategoryAdapter(getActivity(), new ArrayList<JSONToMainSectors.MainSectorRecord>());
        setListAdapter(adapter);

        getDownloderParameters(false, true);
    }

    private void getDownloderParameters(boolean doBackground, boolean askReload) {
        // When the helper already holds its data the list fills synchronously; otherwise the
        // listener fills it once load finishes.
        if (ParametersDownloderHelper.getInstance().isReady()) {
            downloadParamsReady();
        } else {
            ParametersDownloderHelper.getInstance().setOnParamsReadyListener(new ParametersDownloderHelper.OnParamsReadyListener() {
                @Override
                public void paramsReady() {
                    downloadParamsReady();
                }
            });
            ParametersDownloderHelper.getInstance().load(getActivity(), doBackground, askReload);
        }
    }

    private void downloadParamsReady() {
        JSONToMainSectors sectors = ParametersDownloderHelper.getInstance().getMainSectors();

        for (int i = 0; i < sectors.result.size(); i++) {
            adapter.add(sectors.result.get(i));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        JSONToMainSectors.MainSectorRecord mainSectorRecord = this.adapter.getItem(position);

        // The numeric sector id is turned into a string for the helper lookup; the ids it returns
        // become the workspace filter of the result search, with the sector name as title and
        // every other filter null.
        ArrayList<String> selectedItemsIds = ParametersDownloderHelper.getInstance().getGroupChildrenIds(String.valueOf(mainSectorRecord.id));

        ResultFragment homeFragment = ResultFragment.newInstance("detailed", selectedItemsIds,
                null, null, null, null, null, null, mainSectorRecord.name, false, true);

        Utils.switchFragment(getActivity(), homeFragment);
    }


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

    @Override
    public void onCallback() {
        // A new adapter is built rather than reusing the old one, because downloadParamsReady
        // appends records and would otherwise list each sector a second time.
        adapter = new CategoryAdapter(getActivity(), new ArrayList<JSONToMainSectors.MainSectorRecord>());
        setListAdapter(adapter);
        getDownloderParameters(false, true);
    }

}
