/*
 * Feeds a list view with rows of main-sector records, each showing a name and a checkbox, and
 * tracks which records are checked as a list of their ids in string form. getView ties each row's
 * checkbox to its record id through the view tag and sets its checked state from the selection
 * list. A click then flips that id in or out of the list. The record list is the caller's own
 * list, so add and clear change it directly, and clear also drops every selection.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.model.JSONToMainSectors;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class SectorAdapet extends BaseAdapter {

    private ArrayList<JSONToMainSectors.MainSectorRecord> items;
    /**
     * Ids made with String.valueOf, kept free of duplicates by selectItem, in the order the boxes
     * were checked.
     */
    private final ArrayList<String> selectedIdList = new ArrayList<>();
    private LayoutInflater inflater;

    public SectorAdapet(Context context, ArrayList<JSONToMainSectors.MainSectorRecord> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void add(JSONToMainSectors.MainSectorRecord item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        selectedIdList.clear();
    }

    /**
     * Removes the one entry equal to itemId; an id that is not selected is ignored.
     */
    private void unselectItem(String itemId) {
        int idx = selectedIdList.indexOf(itemId);
        if (-1 < idx) {
            selectedIdList.remove(idx);
        }
    }

    private void selectItem(String itemId) {
        if (!selectedIdList.contains(itemId)) {
            selectedIdList.add(itemId);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the selection.
     */
    public ArrayList<String> getSelectedIdList() {
        return selectedIdList;
    }

    public boolean isChecked(String itemId) {
        return selectedIdList.contains(itemId);
    }


    @Override
    public int getCount () {
        return items.size();
    }

    @Override
    public JSONToMainSectors.MainSectorRecord getItem (int position) {
        return items.get(position);
    }

    @Override
    public long getItemId (int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final JSONToMainSectors.MainSectorRecord resRec = getItem(position);

        LinearLayout row = (LinearLayout)inflater.inflate(
                R.layout.check_list_item,
                null);

        TextView listText = (TextView)row.findViewById(R.id.list_text);
        listText.setText(resRec.name);

        CheckBox checkBox = (CheckBox) row.findViewById(R.id.list_checkbox);
        // The id is stored on the checkbox so the listener reads it from the clicked view rather
        // than from the position.
        checkBox.setTag(String.valueOf(resRec.id));
        // Restores the state from the selection list, so a row built again for the same record
        // shows the box as it was.
        checkBox.setChecked(isChecked(String.valueOf(resRec.id)));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemId = (String)v.getTag();
                // The selection list, not the checkbox, decides the toggle: for example, if id "7"
                // is already selected it is removed, otherwise it is added.
                if(isChecked(itemId)) {
                    unselectItem(itemId);
                } else {
                    selectItem(itemId);
                }
            }
        });
        return row;
    }
}
