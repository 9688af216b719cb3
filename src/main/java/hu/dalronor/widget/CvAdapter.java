/*
 * Feeds drawable resource ids to a list view. Each call to getView inflates a new row and ignores
 * convertView. The row's image comes from the id at that position, and its label from the
 * cv_sources string array at the same index, so that array needs at least as many entries as the
 * list.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * Shows a list of drawable resource ids, each as an image row with the CV source's name of its
 * position beside it.
 */
public class CvAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<Integer> items;

	public CvAdapter(Context context, ArrayList<Integer> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves the inflater null; getView needs the inflater that only the two-argument constructor
	 * sets.
	 */
	public CvAdapter() {
		this.items = new ArrayList<Integer>();
	}

	public boolean isEmpty() {
		return false;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0; rows are identified by position only.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Integer item = (Integer) getItem(position);
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.cv_selector_list_item, null);
		ImageView v = (ImageView) row.findViewById(R.id.list_image);
		v.setImageResource(item);
		((TextView) row.findViewById(R.id.list_text)).setText(row.getResources().getStringArray(R.array.cv_sources)[position]);
		return row;
	}
}
