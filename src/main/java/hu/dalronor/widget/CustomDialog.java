/*
 * Builds a full-width dialog from a title row, an optional separator, one content view and a
 * bottom bar of buttons. Plain setters only record settings, while setLoading, setMessage,
 * setInput and setList build the content view at once. build() inflates the frame and joins the
 * parts, so everything must be set before it is called. In list mode the selected ids live in the
 * caller's own list, which selectItem edits in place as rows or their check buttons are tapped.
 * The id "-1" marks the select-all row, and the getters strip it before reporting.
 */
package hu.dalronor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

public class CustomDialog extends Dialog {
	/**
	 * Called by selectItem with the tapped id once the selection has changed. It is not called
	 * when the select-all row is tapped in multi-select mode, because that branch returns early.
	 */
	protected OnItemSelecedListener mOnItemSelecedListener;
	private Context context;
	/**
	 * -1 means no icon; build shows the title row only when an icon is set and the title is
	 * non-empty.
	 */
	private int titleIcon = -1;
	private String titleText = "";
	private boolean separatorVisible = true;
	/**
	 * Each content setter replaces the previous value; build adds whatever is here last.
	 */
	private View contentView = null;
	/**
	 * Only setInput assigns this; otherwise getInputValue returns "" and setInputHint does
	 * nothing.
	 */
	private EditText inputField = null;
	/**
	 * Read when setList runs, for the bottom padding, and later by selectItem and getView, so set
	 * it before setList.
	 */
	private boolean multiSelect = true;
	private ArrayList<String[]> listItems;
	private DialogListAdapter listAdapter;
	/**
	 * This is the very list object passed to setList, so the caller sees every change made here,
	 * including a temporary "-1".
	 */
	private ArrayList<String> selectedIdList;
	private ArrayList<DialogButton> buttonList = new ArrayList<CustomDialog.DialogButton>();
	/**
	 * When true, selectItem treats position 0 as the select-all row, while the counting code looks
	 * for the id "-1".
	 */
	private boolean firstIsSelectAll;

	public CustomDialog(Context callerContext) {
		super(callerContext);
		context = callerContext;
		// Window features must be requested before content is set; build calls setContentView
		// later, so requesting here keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setMultiselect(boolean enabled) {
		multiSelect = enabled;
	}

	public void setIcon(int iconId) {
		titleIcon = iconId;
	}

	public void setTitle(String title) {
		titleText = title;
	}

	public void setSeparatorVisible(boolean visible) {
		separatorVisible = visible;
	}

	public void setView(View customView) {
		contentView = customView;
	}

	/**
	 * cancelable only changes the minimum height: 100 dp when true, 60 dp when false, converted to
	 * pixels by Utils.
	 */
	public void setLoading(int messageId, boolean cancelable) {
		RelativeLayout dialog = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog_loading_content, null);
		TextView loadingMessage = (TextView) dialog.findViewById(R.id.customDialogLoadingMessage);
		loadingMessage.setText(context.getString(messageId));
		dialog.setMinimumHeight(Utils.getInstance().dpToPx(context, cancelable ? 100 : 60));
		contentView = dialog;
	}

	public void setMessage(String messageText) {
		createContent(messageText, false, "");
	}

	public void setInput(String messageText, String defaultValue) {
		createContent(messageText, true, defaultValue);
	}

	/**
	 * An empty listData shows the "no item" message instead. Each row needs at least an id and a
	 * title, and selectedId must be non-null because it is read and edited in place.
	 */
	public void setList(ArrayList<String[]> listData, ArrayList<String> selectedId, boolean firstIsSelectAllOption) {
		if (listData.size() > 0) {

			listItems = listData;
			selectedIdList = selectedId;
			// When the select-all option is on and every row except select-all is preselected,
			// the select-all marker is added too.
			if (firstIsSelectAllOption && !selectedIdList.contains("-1")) {
				// Example: rows "-1", "a", "b" with "a" and "b" preselected gives a count of 2,
				// which equals 3-1, so "-1" is added.
				int selectedCount = 0;
				for (int i=0; i<listData.size(); i++) {
					if (!listData.get(i)[0].equals("-1") && selectedIdList.contains(listData.get(i)[0])) {
						selectedCount++;
					}
				}
				if (selectedCount == listData.size()-1) {
					selectedIdList.add("-1");
				}
			}
			firstIsSelectAll = firstIsSelectAllOption;
			ListView listview = new ListView(context);
			// The button bar is added later to the same FrameLayout at the bottom, so 50 dp of
			// padding keeps the last rows from hiding under it. Call addButton before setList for
			// this check to see the buttons.
			if (multiSelect || (0 < buttonList.size())) {
				listview.setPadding(0, 0, 0, Utils.getInstance().dpToPx(context, 50));
			}
			listview.setBackgroundColor(Color.WHITE);
			listview.setCacheColorHint(Color.WHITE);
			// The divider fades from transparent at both ends to the divider colour in the middle.
			int[] colors = { 0, context.getResources().getColor(com.box.androidlib.R.color.custom_dialog_list_divider), 0 };
			listview.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
			listview.setDividerHeight(1);
			// A row tap and a tap on that row's check button both end in selectItem with the same
			// position.
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectItem(position);
				}
			});
			listAdapter = new DialogListAdapter();
			listview.setAdapter(listAdapter);
			contentView = listview;
		} else {
			setMessage(context.getString(R.string.dialog_no_item));
		}
	}

	/**
	 * padding is in dp and is applied to the left and right of the button; buttons appear in the
	 * order added.
	 */
	public void addButton(String text, android.view.View.OnClickListener clickListener, int padding){
		DialogButton button = new DialogButton();
		button.text = text;
		button.clickListener = clickListener;
		button.padding = padding;
		buttonList.add(button);
	}

	public void build() {
		TableLayout dialog = (TableLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

		if (titleIcon != -1 && !titleText.equals("")) {
			ImageView icon = (ImageView) dialog.findViewById(R.id.dialogTitleIcon);
			icon.setImageResource(titleIcon);
			TextView title = (TextView) dialog.findViewById(R.id.dialogTitleText);
			title.setText(titleText);
		} else {
			TableRow titleLayout = (TableRow) dialog.findViewById(R.id.dialogTitleRow);
			titleLayout.setVisibility(View.GONE);
		}
		TableRow separator = (TableRow) dialog.findViewById(R.id.dialogSeparatorRow);
		separator.setVisibility(separatorVisible ? View.VISIBLE : View.GONE);

		FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialogContentButtons);
		// The content goes in first, and setButtons then lays the bar over its bottom edge.
		// Message and input content use 60 dp of bottom padding and lists use 50 dp to clear the
		// bar.
		content.addView(contentView);
		setButtons(content);

		setContentView(dialog);
		
		LayoutParams params = getWindow().getAttributes();
		// Widens the dialog window to the screen width instead of the content width.
		params.width = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
	}
	
	public String getInputValue() {
		String result = "";
		if (inputField != null) {
			result = inputField.getText().toString();
		}
		return result;
	}

	public void setInputHint(String hint) {
		if (inputField != null) {
			inputField.setHint(hint);
		}
	}

	/**
	 * Removes "-1" before returning the shared list itself. The removal stays, so a still-open
	 * list shows select-all unchecked afterwards.
	 */
	public ArrayList<String> getSelectedItemsId() {
		unselectItem("-1");
		return selectedIdList;
	}

	public String getSelectedItemsTitle() {
		String result = "";
		unselectItem("-1");
		// Titles are joined in row order, not selection order. For example, with rows A, B and C
		// where C and A are selected, the result is "A, C". Titles are taken raw, without the HTML
		// parsing used for display.
		for (int i=0; i<listItems.size(); i++) {
			if (itemIsSelected(listItems.get(i)[0])) {
				result = (result + (result.equals("") ? "" : ", ") + listItems.get(i)[1]);
			}
		}
		return result;
	}

	/**
	 * The first selected title is kept and each later selected row only raises n. For example, A,
	 * B and C selected gives "A " plus dialog_n_result formatted with 2; a single selection gives
	 * just its title.
	 */
	public String getSelectedItemsTitle2() {
		String result = "";
		int n = 0;
		unselectItem("-1");
		for (int i=0; i<listItems.size(); i++) {
			if (itemIsSelected(listItems.get(i)[0])) {
				if (Utils.isEmpty(result)) {
					result = listItems.get(i)[1];
				} else {
					n++;
				}
			}
		}
		return result + ((n>0) ? " " + String.format(context.getString(R.string.dialog_n_result), n) : "");
	}

	/**
	 * The ScrollView's 60 dp bottom padding leaves room for the 50 dp button bar that build
	 * overlays on the content.
	 */
	private void createContent(String messageText, boolean addInput, String inputDefaultValue) {
		ScrollView contentScroll = new ScrollView(context);
		contentScroll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentScroll.setPadding(0, 0, 0, Utils.getInstance().dpToPx(context, 60));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentScroll.addView(content);

		TextView message = new TextView(context);
		message.setText(messageText);
		message.setPadding(10, 10, 10, 10);
		message.setTextAppearance(context, com.box.androidlib.R.style.DialogMessage);
		message.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.addView(message);

		if (addInput) {
			EditText input = new EditText(context);
			input.setText(inputDefaultValue);
			LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputLayout.setMargins(10, 0, 10, 10);
			content.addView(input, inputLayout);
			// Kept so that getInputValue and setInputHint can reach the field; setInputHint only
			// takes effect after setInput.
			inputField = input;
		}

		contentView = contentScroll;
	}

	/**
	 * Does nothing when no buttons were added. Otherwise the 50 dp bar holds buttons 30 dp high
	 * with 5 dp margins on every side, so 30+5+5 = 40 dp fits inside it.
	 */
	private void setButtons(FrameLayout buttonsParent){
		if (0 < buttonList.size()) {
			LinearLayout buttonsPlace = new LinearLayout(context);
			buttonsPlace.setOrientation(LinearLayout.HORIZONTAL);
			buttonsPlace.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().dpToPx(context, 50)));
			buttonsPlace.setMinimumHeight(Utils.getInstance().dpToPx(context, 50));
			buttonsPlace.setBackgroundColor(context.getResources().getColor(com.box.androidlib.R.color.light_blue));
			// This replaces the params set two lines above; the FrameLayout version is what pins
			// the bar to the bottom.
			buttonsPlace.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().dpToPx(context, 50), Gravity.BOTTOM));
			buttonsPlace.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			buttonsParent.addView(buttonsPlace);
			for (int i=0; i<buttonList.size(); i++) {
				DialogButton button = buttonList.get(i);
				Button btn = (Button) getLayoutInflater().inflate(R.layout.button, null);
				btn.setText(button.text);
				btn.setPadding(Utils.getInstance().dpToPx(context, button.padding), 0, Utils.getInstance().dpToPx(context, button.padding), 0);
				btn.setOnClickListener(button.clickListener);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getInstance().dpToPx(context, 30));
				final int margin = Utils.getInstance().dpToPx(context, 5);
				layoutParams.setMargins(margin, margin, margin, margin);
				buttonsPlace.addView(btn, layoutParams);
			}
		}
	}

	/**
	 * Selection rules depend on multiSelect and firstIsSelectAll. The list is always redrawn
	 * afterwards so the check images match selectedIdList.
	 */
	private void selectItem(int position) {
		String itemId = listAdapter.getId(position);
		if (multiSelect) {
			// Tapping select-all clears everything if "-1" was selected. Otherwise it adds every
			// row's id, "-1" included, then returns without notifying the listener.
			if (firstIsSelectAll && (position == 0)) {
				boolean _itemIsSelected = itemIsSelected("-1");
				selectedIdList.clear();
				if (_itemIsSelected) {
				} else {
					for (int i=0; i<listItems.size(); i++) {
						selectedIdList.add(listItems.get(i)[0]);
					}    				
				}  		
				listAdapter.notifyDataSetChanged();
				return;
			} else if (itemIsSelected(itemId)) {
				// Any row being deselected means not all rows are selected, so the select-all mark
				// is dropped too.
				unselectItem(itemId);
				if (firstIsSelectAll) {
					unselectItem("-1");
				}
			} else {
				selectedIdList.add(itemId);
				if (firstIsSelectAll) {
					int selectedCount = 0;
					for (int i=0; i<listItems.size(); i++) {
						String actualItemId = listItems.get(i)[0];
						if (!actualItemId.equals("-1") && itemIsSelected(actualItemId)) {
							selectedCount++;
						}
					}
					// Example: with 4 rows including select-all, selecting the third other row
					// gives a count of 3, which equals 4-1, so "-1" is added.
					if (selectedCount == listItems.size()-1) {
						selectedIdList.add("-1");
					}
				}
			}
		} else {
			// Single-select keeps exactly the tapped id; tapping it again leaves it selected.
			selectedIdList.clear();
			selectedIdList.add(itemId);
		}
		if (null != mOnItemSelecedListener) {
			mOnItemSelecedListener.onItemSeleced(itemId);
		}
		listAdapter.notifyDataSetChanged();
	}

	private class DialogListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public String getId(int position) {
			return listItems.get(position)[0];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] item = listItems.get(position); // 0 : id, 1 : title, 2 : detail (optional)
			boolean detailExist = (2 < item.length);
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			RelativeLayout row;
			// A recycled row is reused only when it has the layout this item needs.
			if (null != convertView && detailExist == (null != convertView.findViewById(R.id.listItemDetail))) {
				row = (RelativeLayout) convertView;
			} else if (detailExist) {
				row = (RelativeLayout) inflater.inflate(R.layout.custom_dialog_list_item_with_detail, null);
			} else {
				row = (RelativeLayout) inflater.inflate(R.layout.custom_dialog_list_item, null);
			}
			TextView title = (TextView) row.findViewById(R.id.listItemTitle);
			// The title is parsed as HTML, while the detail line is set as plain text.
			Spanned formattedText = Html.fromHtml(item[1]);
			title.setText(formattedText);
			if (detailExist) {
				TextView detail = (TextView) row.findViewById(R.id.listItemDetail);
				detail.setText(item[2]);
			}
			ImageButton check = (ImageButton) row.findViewById(R.id.listItemCheck);
			if (multiSelect) {
				check.setImageResource(itemIsSelected(item[0]) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox);
			} else {
				check.setImageResource(itemIsSelected(item[0]) ? R.drawable.ic_radio_button_on : R.drawable.ic_radio_button_off);
			}
			// Without this, the focusable button inside the row would stop row clicks from
			// reaching the ListView's item listener.
			check.setFocusable(false);
			// The position travels in the tag, so a recycled row's button acts on the position it
			// was last bound to.
			check.setTag(position);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageButton btn = (ImageButton)v;
					selectItem((Integer)btn.getTag());
				}
			});
			return row;
		}
	}

	public void setOnItemSelecedListener(OnItemSelecedListener l) {
		mOnItemSelecedListener = l;
	}

	public interface OnItemSelecedListener {
		public void onItemSeleced(String id);
	}

	private boolean itemIsSelected(String itemId) {
		// Matches with equals, scanning the whole list.
		return -1 < selectedIdList.indexOf(itemId);
	}

	private void unselectItem(String itemId) {
		// Only the first occurrence is removed, so a duplicated id stays selected.
		int idx = selectedIdList.indexOf(itemId);
		if (-1 < idx) {
			selectedIdList.remove(idx);
			selectedIdList.trimToSize();
		}
	}

	private class DialogButton {
		String text;
		int padding;
		View.OnClickListener clickListener;
	}
}
