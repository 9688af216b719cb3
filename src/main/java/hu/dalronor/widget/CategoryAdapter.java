/*
 * Adapts main-sector records to rows that show the sector name followed by its advert count in
 * parentheses, reusing recycled rows through a holder kept in the row's tag. The name's width is
 * capped so that the name, plus the room reserved for the count, fits the screen width.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.model.JSONToMainSectors.MainSectorRecord;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<MainSectorRecord> mItems;
	private ViewHolder mHolder;
	private int mWidthPixels;
	private int mCountPx;

	public CategoryAdapter(Context context, ArrayList<MainSectorRecord> items) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
		mWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
		// Width kept free for the count: 120 dp converted to pixels by Utils. If that gives 360 px
		// on a 1080 px wide screen, names are capped at 720 px.
		mCountPx = Utils.getInstance().dpToPx(context, 120); 
		
	}

	public void add(MainSectorRecord item) {
		mItems.add(item);
	}
	
	public void clear() {
		mItems.clear();
	}

	public int getCount() {
		return mItems.size();
	}

	public MainSectorRecord getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// Uses the record's own id rather than its position in the list.
		return mItems.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MainSectorRecord resRec = getItem(position);

		if (convertView == null) {
			convertView = (LinearLayout) mInflater.inflate( R.layout.category_list_item,
					null);

			mHolder = new ViewHolder();
			mHolder.listText = (TextView) convertView
					.findViewById(R.id.list_text);
			mHolder.countText = (TextView) convertView
					.findViewById(R.id.count_text);
			convertView.setTag(mHolder);
		} else {
			// Recycled rows already carry their holder in the tag, so the child views are not
			// looked up again.
			mHolder = (ViewHolder) convertView.getTag();
		}
	
		mHolder.listText.setText(resRec.name);
		int width =  (int)mHolder.listText.getPaint().measureText(resRec.name);
		// The max width is set only when the measured text is wider than the space left after
		// reserving room for the count.
		if (width > mWidthPixels-mCountPx) {
			mHolder.listText.setMaxWidth(mWidthPixels-mCountPx);
		} 
		mHolder.countText.setText(" ("+String.valueOf(resRec.advert_count)+")");

		return convertView;
	}

	private class ViewHolder {
		TextView listText;
		TextView countText;
	}
}
