/*
 * Backs an ExpandableListView of groups and their checkable items, held in two parallel lists
 * where children.get(i) holds the items of groups.get(i). addGroup must run before addItem for
 * that group's items, because addItem finds the inner list by matching the group's id. Clicks on
 * group and item check boxes flip the checked flags on the model objects through setGroupChechked
 * and setChildChechked, then redraw. setDefaultSelections loads a selection from item ids.
 * getSelectedItemsIds and getSelectedItemsTitle2 read the flags back into an id list and a short
 * summary title.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.dalronor.model.WorkSpaceChild;
import hu.dalronor.model.WorkSpaceGroup;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Filled and emptied by setSelectedItems. The constructor replaces this default with the
	 * caller's list itself, not a copy, so the caller sees every change.
	 */
	private ArrayList<String> selectedItemsIds = new ArrayList<String>();
	/**
	 * Built by setSelectedItems as the checked item titles joined with ", ".
	 */
	private String selectedItemsTitle = "";
	private String selectedItemsTitle2 = "";
	private Context mContext;
	/**
	 * Screen width in pixels and the Utils.dpToPx result for 105; getGroupView subtracts both and
	 * 40 to get the widest a group title may be.
	 */
	private int mWidthPixels;
	private int mCountPx;

	/**
	 * Parallel to children: index i in both lists belongs to the same group.
	 */
	private final ArrayList<WorkSpaceGroup> groups;
	private final ArrayList<ArrayList<WorkSpaceChild>> children;

	public ExpandableListAdapter(Context context, ArrayList<String> selectedItemsIds2, String selectedItemsTitle2) {
		groups = new ArrayList<WorkSpaceGroup>();
		children = new ArrayList<ArrayList<WorkSpaceChild>>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		selectedItemsIds = selectedItemsIds2;
		selectedItemsTitle = selectedItemsTitle2;

		mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		mCountPx = Utils.getInstance().dpToPx(context, 105);

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Sets each item's flag to whether its id, as a string, is in selectedItemsIds2, and collects
	 * the positions of groups holding a selected item, each once, in the order first met. Example:
	 * ids ["7","9"], with item 7 in the group at position 2 and item 9 in the group at position 0,
	 * returns [2, 0]. An item whose groupId matches no group is still checked but adds no
	 * position.
	 */
	public ArrayList<Integer> setDefaultSelections(ArrayList<String> selectedItemsIds2) {
		ArrayList<Integer> groupPositions = new ArrayList<Integer>();
		// REFRESH CHILDS
		for (int j = 0; j < children.size(); j++) {
			ArrayList<WorkSpaceChild> mainlist = children.get(j);
			for (int k = 0; k < mainlist.size(); k++) {
				WorkSpaceChild wi = mainlist.get(k);
				wi.checked = false;
				if (selectedItemsIds2.contains(String.valueOf(wi.id))) {
					wi.checked = true;
					Integer position = getGroupPosition(wi.groupId);
					if (position != -1) {
						if (!groupPositions.contains(position)) {
							groupPositions.add(position);
						}
					}
				}
			}
		}
		
		// REFRESH GROUPS
		for (int i = 0; i < groups.size(); i++) {
			WorkSpaceGroup wg = groups.get(i);

			ArrayList<WorkSpaceChild> childs = (ArrayList<WorkSpaceChild>) getGroupChilds(i);

			boolean allChildChecked = true;
			for (int j = 0; j < childs.size(); j++) {
				WorkSpaceChild item = childs.get(j);
				if (!item.checked) {
					allChildChecked = false;
					break;
				}
			}
			wg.checked = allChildChecked;
		}
		
		notifyDataSetChanged();
		return groupPositions;
	}

	/**
	 * Groups are scanned before items, so the first checked group's title wins over any item
	 * title, and every later checked group or item, including the checked items of that first
	 * group, adds one to count. Example: group A checked with both its items checked gives "A"
	 * plus dialog_n_result formatted with 2. With nothing checked the result is an empty string.
	 */
	public String getSelectedItemsTitle2() {
		selectedItemsTitle2 = "";
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			WorkSpaceGroup wg = groups.get(i);
			if (wg.checked) {
				if (Utils.isEmpty(selectedItemsTitle2)) {
					selectedItemsTitle2 = wg.title;
				} else {
					count++;
				}
			}
		}
		for (int j = 0; j < children.size(); j++) {
			ArrayList<WorkSpaceChild> mainlist = children.get(j);
			for (int k = 0; k < mainlist.size(); k++) {
				WorkSpaceChild wi = mainlist.get(k);
				if (wi.checked) {
					if (Utils.isEmpty(selectedItemsTitle2)) {
						selectedItemsTitle2 = wi.title;
					} else {
						count++;
					}
				}
			}
		}
		selectedItemsTitle2 = selectedItemsTitle2 + (count > 0 ? " " + String.format(mContext.getString(R.string.dialog_n_result), count) : "");
		return selectedItemsTitle2;
	}

	/**
	 * Rebuilds the id list from the current flags before returning it, so the result includes
	 * clicks made since setDefaultSelections; the returned list is the field itself.
	 */
	public ArrayList<String> getSelectedItemsIds() {
		setSelectedItems();
		return selectedItemsIds;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Linear search from position 0 that returns the first group with this id, or -1 when none
	 * matches.
	 */
	public int getGroupPosition(int groupId) {
		int index = -1;
		for (int i = 0; i < groups.size(); i++) {
			WorkSpaceGroup actGroup = groups.get(i);
			if (actGroup.id == groupId) {
				index = i;
				break;
			}
		}
		return index;
	}

	public Object getGroupChilds(int groupPosition) {
		return children.get(groupPosition);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		final WorkSpaceGroup group = (WorkSpaceGroup) getGroup(groupPosition);
		GroupViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.work_space_group, null);
			viewHolder = new GroupViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.workSpaceGroupTitle);
			viewHolder.count = (TextView) convertView.findViewById(R.id.workSpaceGroupCount);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.workSpaceGroupCheck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The title is parsed as HTML, so markup in group.title is rendered rather than shown as
		// text.
		Spanned s = Html.fromHtml(group.title);
		viewHolder.title.setText(s);

		// Limit the title width so the count label still fits
		int wordWidth = (int) viewHolder.title.getPaint().measureText(s.toString());
		// Example: with mWidthPixels 1080 and mCountPx 315, a title that measures 800 px is capped
		// at 725 px. Shorter titles keep their own width.
		if (wordWidth > mWidthPixels - mCountPx - 40) {
			viewHolder.title.setMaxWidth(mWidthPixels - mCountPx - 40);
		}

		viewHolder.count.setText(" (" + String.valueOf(group.count) + ")");

		ArrayList<WorkSpaceChild> childs = (ArrayList<WorkSpaceChild>) getGroupChilds(groupPosition);

		boolean allChildChecked = true;
		for (int j = 0; j < childs.size(); j++) {
			WorkSpaceChild item = childs.get(j);
			if (!item.checked) {
				allChildChecked = false;
				break;
			}
		}

		viewHolder.checkBox.setFocusable(false);
		// Drawing writes back to the model: a group whose items are all checked, or that has no
		// items, is marked checked here, even after setChildChechked cleared its flag.
		if (group.checked) {
			viewHolder.checkBox.setChecked(true);
			group.checked = true;
		} else if (allChildChecked) {
			viewHolder.checkBox.setChecked(true);
			group.checked = true;
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		// Stores the position on the recycled box so the listener, which is created again on each
		// bind, toggles the group shown now.
		viewHolder.checkBox.setTag(groupPosition);
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				setGroupChechked(tag);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final WorkSpaceChild child = (WorkSpaceChild) getChild(groupPosition, childPosition);
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.work_space_child, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.title = (TextView) convertView.findViewById(R.id.workSpaceItemTitle);
			childViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.workSpaceItemCheck);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		childViewHolder.title.setText(child.title);

		childViewHolder.checkBox.setFocusable(false);
		// Both positions are stored as strings and parsed back in the listener; this is how a
		// recycled box knows which item it belongs to.
		childViewHolder.checkBox.setTag(new String[] { String.valueOf(groupPosition), String.valueOf(childPosition) });
		childViewHolder.checkBox.setChecked(child.checked);
		childViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] tags = (String[]) v.getTag();
				setChildChechked(Integer.valueOf(tags[0]), Integer.valueOf(tags[1]));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void addGroup(WorkSpaceGroup workSpaceGroup) {
		groups.add(workSpaceGroup);
		// Each group gets its inner list at once, so a group without items keeps the positions.
		children.add(new ArrayList<WorkSpaceChild>());
	}

	public void clear() {
		groups.clear();
		children.clear();
		notifyDataSetChanged();
	}

	/**
	 * Items go to the inner list addGroup made for their group, so they may come in any group
	 * order after their group was added. An unknown groupId leaves index at -1, and get(-1) throws.
	 */
	public void addItem(WorkSpaceChild workSpaceItem) {
		int index = -1;
		for (int i = 0; i < groups.size(); i++) {
			WorkSpaceGroup actGroup = groups.get(i);
			if (actGroup.id == workSpaceItem.groupId) {
				index = i;
				break;
			}
		}
		if (children.size() < index + 1) {
			children.add(new ArrayList<WorkSpaceChild>());
		}
		children.get(index).add(workSpaceItem);
	}

	private class GroupViewHolder {
		TextView title;
		TextView count;
		CheckBox checkBox;
	}

	private class ChildViewHolder {
		TextView title;
		CheckBox checkBox;
	}

	/**
	 * Walks groups and items in list order, so ids and titles come out in display order. The id
	 * list is cleared in place, which also empties the list the caller gave the constructor.
	 */
	public void setSelectedItems() {
		selectedItemsIds.clear();
		selectedItemsTitle = "";
		for (int j = 0; j < children.size(); j++) {
			ArrayList<WorkSpaceChild> mainlist = children.get(j);
			for (int k = 0; k < mainlist.size(); k++) {
				WorkSpaceChild wi = mainlist.get(k);
				if (wi.checked) {
					selectedItemsTitle = selectedItemsTitle + (selectedItemsTitle.equals("") ? "" : ", ") + wi.title;
					selectedItemsIds.add(String.valueOf(wi.id));
				}
			}
		}
	}

	/**
	 * Returns false for any arguments, so the checks in setChildChechked and setGroupChechked
	 * never stop a toggle.
	 */
	public boolean selectedCountTooMuch(int i, int groupId) {
		return false;
	}

	/**
	 * Flips one item's flag and always clears its group's flag; getGroupView sets the group flag
	 * again on the next draw if all its items end up checked. The click listener, not this method,
	 * calls notifyDataSetChanged.
	 */
	public void setChildChechked(int groupPosition, int childPosition) {
		WorkSpaceChild wi = children.get(groupPosition).get(childPosition);
		if (!wi.checked) {
			if (!selectedCountTooMuch(4, -1)) {
				wi.checked = !wi.checked;
			}
		} else {
			wi.checked = wi.checked ? false : true;
		}
		WorkSpaceGroup wg = groups.get(groupPosition);
		wg.checked = false;
	}

	/**
	 * Flips the group's flag and copies the new value to every item in the group, so unchecking a
	 * group unchecks all its items. This method notifies, and the group click listener notifies a
	 * second time.
	 */
	public void setGroupChechked(int groupPosition) {
		WorkSpaceGroup wg = groups.get(groupPosition);
		if (!wg.checked) {
			if (!selectedCountTooMuch(4, wg.id)) {
				wg.checked = !wg.checked ? true : false;
				for (int i = 0; i < children.get(groupPosition).size(); i++) {
					WorkSpaceChild wi = children.get(groupPosition).get(i);
					wi.checked = wg.checked;
				}
			}
		} else {
			wg.checked = !wg.checked ? true : false;
			for (int i = 0; i < children.get(groupPosition).size(); i++) {
				WorkSpaceChild wi = children.get(groupPosition).get(i);
				wi.checked = wg.checked;
			}
		}
		notifyDataSetChanged();
	}
}
