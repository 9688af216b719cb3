/*
 * List adapter of IdValueVO rows, each showing its value text and a check box. The box state comes
 * from SelectableAdapter's selectedItemsIds, which here holds the item objects themselves and is
 * matched by contains. A click adds or removes the row's item and tells mOnChangeChecked, if one
 * is set. Check boxes show only in "edit" mode, which the constructor sets.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.model.apivo.IdValueVO;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Iterator;

public class IdValueVOAdapter extends SelectableAdapter<IdValueVO> {
	private LayoutInflater inflater;

	private ArrayList<IdValueVO> items;
	private final ArrayList<IdValueVO> selectedIdList = new ArrayList<IdValueVO>();
	private boolean withBackground;

	public IdValueVOAdapter(Context context, ArrayList<IdValueVO> items) {
		// The caller's list is kept, not copied, so clear, addAll and
		// removeItemsAndClearSelections change it too.
		this.items = items;
		inflater = LayoutInflater.from(context);
		withBackground = true;
		setMode("edit");
	}

	public boolean isWithBackground() {
		return withBackground;
	}

	public void setWithBackground(boolean withBackground) {
		this.withBackground = withBackground;
	}

	/**
	 * Replaces the items and drops every selection. Neither this method nor clear calls
	 * notifyDataSetChanged, so the caller must.
	 */
	public void addAll(ArrayList<IdValueVO> items) {
		clear();
		this.items.addAll(items);
	}

	public void clear() {
		items.clear();
		selectedItemsIds.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IdValueVO getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Clears all selections, not only those of removed items, then removes each item that equals
	 * an entry in removeItems.
	 */
	public void removeItemsAndClearSelections(ArrayList<IdValueVO> removeItems) {
		selectedItemsIds.clear();
		Iterator<IdValueVO> i = items.iterator();
		while (i.hasNext()) {
			IdValueVO idValueVO = i.next();
			if (removeItems.contains(idValueVO)) {
				i.remove();
			}
		}
		notifyDataSetChanged();
	}

	public boolean isChecked(IdValueVO item) {
		return selectedItemsIds.contains(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		final IdValueVO nameValueVO = getItem(position);
		if (withBackground) {
			row = (LinearLayout) inflater.inflate(R.layout.check_list_item, null);
		} else {
			row = (LinearLayout) inflater.inflate(R.layout.check_list_item_no_background, null);
		}
		TextView listText = (TextView) row.findViewById(R.id.list_text);
		listText.setText(nameValueVO.value);
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.list_checkbox);
		// The item is stored on the box so the listener toggles the item bound to this row.
		checkBox.setTag(nameValueVO);
		checkBox.setChecked(isChecked(nameValueVO));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IdValueVO item = (IdValueVO) v.getTag();
				if (isChecked(item)) {
					unselectItem(item);
					if (mOnChangeChecked != null) {
						mOnChangeChecked.onUnselectItem(item);
					}
				} else {
					selectItem(item);
					if (mOnChangeChecked != null) {
						mOnChangeChecked.onSelectItem(item);
					}
				}
			}
		});

		if ("edit".equals(getMode())) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		return row;
	}
}
