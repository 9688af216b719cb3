/*
 * List adapter of newsletters that shows each one's name, frequency and a check box. The box shows
 * only in "edit" mode; the constructor starts in "view". The selection lives in two places that
 * click handling keeps in step: the checked flag on each Newsletter, which sets the box state, and
 * the id strings in SelectableAdapter's selectedItemsIds, which getSelectedItemsIds returns.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.model.apivo.NewsletterListResponseVO;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Iterator;

public class NewsletterAdapter extends SelectableAdapter<String> {
	private LayoutInflater mInflater;

	private ArrayList<NewsletterListResponseVO.Newsletter> items;

	public NewsletterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		items = new ArrayList<NewsletterListResponseVO.Newsletter>();
		setMode("view");
	}

	/**
	 * Drops all items and selected ids before adding. It does not notify, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void addAll(ArrayList<NewsletterListResponseVO.Newsletter> items) {
		clear();
		this.items.addAll(items);
	}

	public void clear() {
		items.clear();
		selectedItemsIds.clear();
	}
	
	/**
	 * Unchecks every newsletter and clears every selected id before removing those whose id is in
	 * removeItemsIds, so both records of the selection end up empty.
	 */
	public void removeItemsAndClearSelections(ArrayList<String> removeItemsIds) {
		selectedItemsIds.clear();
		Iterator<NewsletterListResponseVO.Newsletter> i = items.iterator();
		while (i.hasNext()) {
			NewsletterListResponseVO.Newsletter newsletter = i.next();
			newsletter.setChecked(false);
			if (removeItemsIds.contains(newsletter.getId())) {
				i.remove();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<String> getSelectedItemsIds() {
		return selectedItemsIds;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NewsletterListResponseVO.Newsletter getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the string id and falls back to 0 when it is not numeric: "42" gives 42 and "abc"
		// gives 0.
		long ret = 0;
		try {
			ret = Long.valueOf(items.get(position).getId());
		} catch (NumberFormatException e) {}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final NewsletterListResponseVO.Newsletter rec = getItem(position);
		// Also inflates a new view when a recycled one carries no holder tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = (LinearLayout) mInflater.inflate(R.layout.newsletter_list_item, null);
			holder = new ViewHolder();
			holder.newsletterName = (TextView) convertView.findViewById(R.id.newsletterName);
			holder.newsletterFreqence = (TextView) convertView.findViewById(R.id.newsletterFreqence);
			holder.listCheckbox = (CheckBox) convertView.findViewById(R.id.list_checkbox);
			// Set once per inflated view. It reads the newsletter from the box's tag, which every
			// bind resets, so a recycled row toggles its current item.
			holder.listCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewsletterListResponseVO.Newsletter item = (NewsletterListResponseVO.Newsletter) v.getTag();
					if (item.isChecked()) {
						unselectItem(item.getId());
						item.setChecked(false);
					} else {
						selectItem(item.getId());
						item.setChecked(true);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.newsletterName.setText(rec.getNewsletter_name());
		holder.newsletterFreqence.setText(rec.getFrequency());
		if ("edit".equals(getMode())) {
			holder.listCheckbox.setVisibility(View.VISIBLE);
		} else {
			holder.listCheckbox.setVisibility(View.GONE);
		}
		holder.listCheckbox.setTag(rec);
		// The box state comes from the newsletter's own flag, not from selectedItemsIds.
		holder.listCheckbox.setChecked(rec.isChecked());

		return convertView;
	}

	static class ViewHolder {
		TextView newsletterName;
		TextView newsletterFreqence;
		CheckBox listCheckbox;
	}
}
