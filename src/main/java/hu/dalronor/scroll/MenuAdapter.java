package hu.dalronor.scroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.dalronor.util.ImageLoader;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * Left menu entries written as "label;id;active[;imageUrl;url]": active is "1" or "0", the image
 * and the url (a saved-search id) belong to sponsored entries.
 */
public class MenuAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<String[]> mItems = new ArrayList<String[]>();

	public MenuAdapter(Context context, ArrayList<String> items) {
		mContext = context;
		clearAndAddAll(items);
	}

	public void clearAndAddAll(ArrayList<String> items) {
		mItems.clear();
		for (String item : items) {
			mItems.add(item.split(";"));
		}
	}

	private String field(int position, int index) {
		String[] item = mItems.get(position);
		return index < item.length ? item[index] : "";
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * The label of the entry.
	 */
	@Override
	public String getItem(int position) {
		return field(position, 0);
	}

	/**
	 * The menu id of the entry, not its position.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(field(position, 1).trim());
	}

	public boolean isActive(int position) {
		return "1".equals(field(position, 2).trim());
	}

	public String getSponsoreURL(int position) {
		return field(position, 4);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, parent, false);
		TextView label = (TextView) row.findViewById(R.id.menuItemText);
		ImageView image = (ImageView) row.findViewById(R.id.menuItemImage);
		label.setText(getItem(position));
		// A disabled label takes the theme's greyed text colour.
		label.setEnabled(isActive(position));
		String imageUrl = field(position, 3);
		if (imageUrl.length() > 0) {
			image.setVisibility(View.VISIBLE);
			ImageLoader.getSharedImageLoader(mContext).displayImage(imageUrl, image, -1);
		} else {
			image.setVisibility(View.GONE);
		}
		return row;
	}
}
