/*
 * Base for adapters whose rows can be selected, holding the selected values in a duplicate-free
 * list and a mode string that subclasses may read. Setting the mode calls notifyDataSetChanged so
 * visible rows are rebuilt. Subclasses supply the four adapter methods and call selectItem and
 * unselectItem. The change listener is only stored for subclasses; this class never calls it.
 */
package hu.dalronor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

abstract public class SelectableAdapter<T> extends BaseAdapter {
    /**
     * Values meant for setMode; the mode stays null until setMode is called.
     */
    public static final String MODE_EDIT = "edit";
    public static final String MODE_VIEW = "view";

    protected ArrayList<T> selectedItemsIds = new ArrayList<>();
    protected OnChangeChecked<T> mOnChangeChecked;
    private String mMode;

    public static interface OnChangeChecked<T> {
        void onSelectItem(T item);

        void onUnselectItem(T item);
    }

    /**
     * Copies the contents without duplicates, so later changes to the argument are not seen; a
     * null argument throws. The list from getSelectedItemsIds may be passed back.
     */
    public void setSelectedItemsIds(ArrayList<T> items) {
        // Copying first lets the caller pass selectedItemsIds itself, which the clear below would
        // otherwise empty before the loop reads it.
        ArrayList<T> copy = new ArrayList<>(items);
        selectedItemsIds.clear();
        for (T item : copy) {
            selectItem(item);
        }
    }

    /**
     * Returns the live list, so changes made by callers change the selection.
     */
    public ArrayList<T> getSelectedItemsIds() {
        return selectedItemsIds;
    }

    public void setOnChangeChecked(OnChangeChecked<T> onChangeChecked) {
        mOnChangeChecked = onChangeChecked;
    }

    /**
     * Matches with equals and removes only the first equal element; absent items are ignored.
     */
    protected void unselectItem(T item) {
        int idx = selectedItemsIds.indexOf(item);
        if (-1 < idx) {
            selectedItemsIds.remove(idx);
        }
    }

    protected void selectItem(T item) {
        if (!selectedItemsIds.contains(item)) {
            selectedItemsIds.add(item);
        }
    }

    public void setMode(String mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public String getMode() {
        return mMode;
    }

    @Override
    abstract public int getCount();

    @Override
    abstract public Object getItem(int position);

    @Override
    abstract public long getItemId(int position);

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);
}
