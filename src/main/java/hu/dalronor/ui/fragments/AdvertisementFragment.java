/*
 * Shows one job advertisement and its actions. The record passed to newInstance supplies the id
 * and a fallback logo. The full details arrive later through onFetchComplete, which fills views
 * already in the layout, found by resource name. Buttons apply for the job (web page or in-app
 * form), share it to Twitter or Facebook, toggle whether it is saved (local database plus
 * SynchHelper), or email it (directly through the JSON API when logged in, otherwise through
 * AdvertisementSendFragment). onCreateView must run before the listeners and onFetchComplete,
 * because it sets db, mUsername and the view fields they use.
 */
package hu.dalronor.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.apivo.SendAdvertismentRequestVO;
import hu.dalronor.model.apivo.SendAdvertismentResponseVO;
import hu.dalronor.ui.TwitterActivity;
import hu.dalronor.util.AdvertisementUtils;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ImageLoader;
import hu.dalronor.util.SynchHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener both for the advertisement fetch and for the send-advertisement download.
 */
public class AdvertisementFragment extends Fragment implements AdvertisementUtils.OnFetchCompleteListener, FragmentInterface, ProfJsonApiDownloaderInterface<SendAdvertismentResponseVO>{

	//members
	private static final String RECORD = "record";
	/**
	 * mAdvertismentId must be non-empty by onCreateView or it throws. mImgURL is the logo used
	 * when the fetched data has no logo_file_url. mApplyInfo stays null until a fetch arrives and
	 * chooses the apply route.
	 */
	private String mAdvertismentId = "", mImgURL = "", mApplyInfo;
	private DbManager db = null;
	private ImageButton mSaveJobButton;
	private String mTitle;
	private Button mSendJobButton;
	private ImageView mAdvertisementImage;
	private ImageView mobileHeaderImage;
	private ImageView mobileFooterImage;
	private ScrollView mAdvertisementScrollView;
	private RelativeLayout mProgressLayout;
	private TextView posPrefixTextView;
	private TextView posSuffixTextView;
	private String mUsername = "";
	private ImageLoader mImageLoader;
	private ResultRecord mRec;
	
	/**
	 * These keys are both keys of the fetched map and resource names of the layout views: key for
	 * the value and key plus "Title" for its label.
	 */
	private final String[] details1 = {"position","c_name"};	
	/**
	 * Default box order and labels. onFetchComplete replaces both when the server sends box_order.
	 * Entry i fills the views named "dynamic" + (i + 1), labelled with dynamicTitles[i].
	 */
	private String[] dynamic = {"tasks", "requirements", "other" ,"offer", "other_info"};
	private String[] dynamicTitles = {"Feladatok", "Követelmények", "Előny", "Amit kínálunk", "Egyéb információ"};
	private final String[] details2 = {"c_info","workplace", "w_hours", "salary", "contact_info"};

	/**
	 * 
	 * @param rec  - az állás találati rekordja
	 */
	public static AdvertisementFragment newInstance(ResultRecord rec){
		AdvertisementFragment f = new AdvertisementFragment();
		Bundle args = new Bundle();
		args.putSerializable(RECORD, rec);
		f.setArguments(args);
		// Fields set here exist only on this instance. A copy rebuilt by the system gets them back
		// in onCreate from the serialized record in the arguments.
		f.mAdvertismentId = rec.getResultId();
		f.mImgURL = rec.getLogoUrl();
		f.mRec = rec;
		f.mImageLoader = ImageLoader.getSharedImageLoader(f.getActivity());
		// An imgResource of -1 means there is no fallback image, so the view is hidden instead of
		// left empty.
		f.mImageLoader.setOnImageNotFoundListener(new ImageLoader.OnImageNotFoundListener() {
			@Override
			public void onImageNotFound(ImageView imgView, int imgResource) {
				if (imgResource != -1)
					imgView.setImageResource(imgResource);
				else
					imgView.setVisibility(View.GONE);
			}

		});
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the system (rotation, process restore) through the default constructor,
		// the fragment takes its record back from the arguments.
		if (mRec == null) {
			mRec = (ResultRecord) getArguments().getSerializable(RECORD);
			mAdvertismentId = mRec.getResultId();
			mImgURL = mRec.getLogoUrl();
			mImageLoader = ImageLoader.getSharedImageLoader(getActivity());
		}
	}
		
	@Override 
	public View onCreateView(LayoutInflater view, ViewGroup group, Bundle bundle){
		mTitle = getResources().getString(R.string.title_advertisement);
		getActivity().setTitle(mTitle);

		db = DbManager.getInstance();
		mUsername = ((ProfessionFragmentActivity)getActivity()).getUsername();

		// The id comes from newInstance or from the restored arguments, so an empty id means the
		// record had none.
		if(Utils.isEmpty(mAdvertismentId)){
			throw new IllegalArgumentException("Nincs állás azonosító");
		}

		// Every detail view already exists in this layout. addDetailElement only sets them VISIBLE
		// and fills them, so a key with no matching view is simply not shown.
		View view_fragment = view.inflate(R.layout.advertisment_fragment, null);

		mProgressLayout = (RelativeLayout)view_fragment.findViewById(R.id.progressLayout);
		mAdvertisementScrollView = (ScrollView)view_fragment.findViewById(R.id.advertisementScrollView);
		mAdvertisementImage= (ImageView) view_fragment.findViewById(R.id.advertisementImage);
		mobileHeaderImage= (ImageView) view_fragment.findViewById(R.id.mobileHeader);
		mobileFooterImage= (ImageView) view_fragment.findViewById(R.id.mobileFooter);
		posPrefixTextView = (TextView) view_fragment.findViewById(R.id.position_name_prefix);
		posSuffixTextView = (TextView) view_fragment.findViewById(R.id.position_name_suffix);
		
		Button appButton = (Button) view_fragment.findViewById(R.id.appButton);
		appButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any apply_info containing "http" anywhere is opened as a web page. A null value,
				// as before the fetch completes, or a value without it opens the in-app
				// application form.
				if(Utils.isNotEmpty(mApplyInfo) && (mApplyInfo.indexOf("http") > -1)){
					WebViewFragment webViewFragment = WebViewFragment.newInstance(mApplyInfo, getString(R.string.title_advertisement));
					Utils.switchFragment(getActivity(), webViewFragment);
				}else{
					ApplicationFormFragment applicationFormFragment = ApplicationFormFragment.newInstance(mAdvertismentId);
					Utils.switchFragment(getActivity(), applicationFormFragment);
				}
			}
		});
		
		ImageButton shareButton = (ImageButton)view_fragment.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(shareButtonListener);
		
		mSaveJobButton = (ImageButton)view_fragment.findViewById(R.id.saveJobButton);
		mSaveJobButton.setOnClickListener(saveJobButtonListener);
		
		mSendJobButton = (Button)view_fragment.findViewById(R.id.sendJobButton);
		mSendJobButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users get the advertisement at their own email with no further input.
				// The reply comes back to downloadOk or downloadCancel below.
				if (((ProfessionFragmentActivity)getActivity()).isLoggedIn()) {
					ProfJsonApiDownloader<SendAdvertismentResponseVO> dld = new ProfJsonApiDownloader<SendAdvertismentResponseVO>(getActivity(), AdvertisementFragment.this);
					SendAdvertismentRequestVO sendAdvVO = new SendAdvertismentRequestVO(
							((ProfessionFragmentActivity)getActivity()).getUserEmail(),
							mAdvertismentId);
					dld.execute(sendAdvVO);
				}else{
					AdvertisementSendFragment advSendFragment = AdvertisementSendFragment.newInstance(mAdvertismentId);
					Utils.switchFragment(getActivity(), advSendFragment);
				}
			}
		});
		
		// Sets the save icon from the stored state for this user and id.
		setJobButton();
		return view_fragment;
	}
	
	
	@Override
	public void onStart() {
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.ALLAS_ADATLAP);
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Started only once the view exists, since onFetchComplete writes into the view fields.
		AdvertisementUtils.fetchAdvertisement(mAdvertismentId, this);
	}

	@Override
	public void onFetchComplete(HashMap<String, String> result) {
		// The fetch may finish after the fragment is detached, when getActivity() is null, and
		// then the result is dropped.
		if(getActivity() != null ) {
			if((result != null) && (result.size() != 0)){
				// Example: box_order "offer|tasks" makes dynamic {"offer","tasks"}, so offer fills
				// dynamic1. If box_title is absent, dynamicTitles becomes empty and every dynamic
				// label is set to "".
				if(result.get("box_order") !=null){
					dynamic = processPipeSeparatedValues(result.get("box_order"));
					dynamicTitles = processPipeSeparatedValues(result.get("box_title"));
				}
	
				// weight 1 means the contact info box goes to the bottom of the page
				boolean contactInfoInLowestPos = false;
				try
				{
					// Any exception, including a missing box_list, contact_info or weight, is only
					// logged and leaves contactInfoInLowestPos false.
					JSONObject responseJsonObj = new JSONObject(result.get("box_list"));
					JSONObject boxJsonObj = responseJsonObj.getJSONObject("contact_info");
					Object w = boxJsonObj.get("weight");
					// Compared as text, so a numeric 1 and the string "1" both match, while 1.0
					// does not.
					if(w!=null && w.toString().equals("1"))
					{
						contactInfoInLowestPos = true;
					}
				}	
				catch (Exception e)
				{
					Log.e("Json",e.getMessage(), e);
				}


				String posPrefix = result.get("position_name_prefix");
				String posSuffix = result.get("position_name_suffix");

				// A missing or empty prefix or suffix hides its view rather than showing stale
				// text.
				if(posPrefix != null && !posPrefix.equals("")){
					posPrefixTextView.setText(posPrefix);
					posPrefixTextView.setVisibility(View.VISIBLE);
				} else {
					posPrefixTextView.setVisibility(View.GONE);
				}

				if(posSuffix != null && !posSuffix.equals("")){
					posSuffixTextView.setText(posSuffix);
					posSuffixTextView.setVisibility(View.VISIBLE);
				} else {
					posSuffixTextView.setVisibility(View.GONE);
				}

				// Swaps the loading indicator for the content once data is present.
				mProgressLayout.setVisibility(View.GONE);
				mAdvertisementScrollView.setVisibility(View.VISIBLE);

				mApplyInfo = result.get("apply_info");

				String imgUrl = result.get("logo_file_url");
				String headerUrl = result.get("mobile_template_header_image");
				String footerUrl = result.get("mobile_template_footer_image");
				
				// Without a mobile header template, a relative logo_file_url is turned into a full
				// URL on the site's advertiser image path. Otherwise the record's logo is used,
				// and the view is hidden if both are empty. With a header, the logo is hidden and
				// the header and footer images are shown instead.
				if((headerUrl == null) || ("".equals(headerUrl))){
					if((imgUrl != null) && (!"".equals(imgUrl))){
						imgUrl = "http://www.jobportal.example/images/advertiser" + imgUrl;
					}else{
						imgUrl = mImgURL;
					}
						
					if((imgUrl == null || "".equals(imgUrl))){
						mAdvertisementImage.setVisibility(View.GONE);
					}else{
						mImageLoader.displayImage(imgUrl, mAdvertisementImage, android.R.color.transparent);
					}
				}else{
					mAdvertisementImage.setVisibility(View.GONE);
					mImageLoader.displayImage(headerUrl, mobileHeaderImage, android.R.color.transparent);
					mImageLoader.displayImage(footerUrl, mobileFooterImage, android.R.color.transparent);
					mobileHeaderImage.setVisibility(View.VISIBLE);
					mobileFooterImage.setVisibility(View.VISIBLE);
				}
				

				// Keys whose value is the empty string are skipped, so their views keep their
				// layout state.
				for(int i = 0; i < details1.length; i++){
					if(result.containsKey(details1[i]))
						if(!result.get(details1[i]).equals(""))
							addDetailElement(mAdvertisementScrollView, details1[i], result.get(details1[i]), null, details1[i]);
				}

				// No more than 10 boxes are placed. Items in box_order past the tenth are ignored.
				int n = Math.min(dynamic.length, 10);
				for(int i = 0; i < n; i++){
					if(result.containsKey(dynamic[i]))
						if(!result.get(dynamic[i]).equals(""))
							if(!(dynamic[i].equals("contact_info") && contactInfoInLowestPos)){
								// If box_title lists fewer entries than box_order, the extra boxes
								// get an empty label.
								addDetailElement(mAdvertisementScrollView, "dynamic" + (i + 1), result.get(dynamic[i]), i < dynamicTitles.length?dynamicTitles[i]:"", dynamic[i]);
							}
				}

				// details2 always fills the fixed contact_info view. The step below hides it again
				// unless weight is "1", so otherwise contact info shows only if box_order lists
				// it.
				for(int i = 0; i < details2.length; i++){
					if(result.containsKey(details2[i]))
						if(!result.get(details2[i]).equals(""))
							addDetailElement(mAdvertisementScrollView, details2[i], result.get(details2[i]), null, details2[i]);
				}
				if(!contactInfoInLowestPos){
					mAdvertisementScrollView.findViewById(R.id.contact_infoTitle).setVisibility(View.GONE);
					mAdvertisementScrollView.findViewById(R.id.contact_info).setVisibility(View.GONE);
				}
			}else{
				Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_warning), getActivity().getString(R.string.adv_frg_load_error));
			}
		}
	}

	/**
	 * Example: "tasks|offer" gives {"tasks","offer"}. Null or "" gives an empty array, so no
	 * dynamic boxes are shown. String.split drops trailing empty items, so "a|" gives {"a"}.
	 */
	private String[] processPipeSeparatedValues (String string)
	{
		String[] retVal = new String[]{};
		if(string != null && !string.equals(""))
		{
			retVal = string.split("\\|");
		}
		return retVal;
	}

	/**
	 * id names the views, while idWithoutc picks the formatting; for dynamic boxes these differ,
	 * as in "dynamic1" and "tasks". A null labelTitle keeps the title text from the layout. A view
	 * that is not found is skipped.
	 */
	private void addDetailElement(ScrollView scrollView, String id, String value, String labelTitle, String idWithoutc) {
		TextView title = ((TextView) scrollView.findViewById(getActivity().getResources().getIdentifier(id + "Title", "id", getActivity().getPackageName())));
		TextView detail = ((TextView) scrollView.findViewById(getActivity().getResources().getIdentifier(id, "id", getActivity().getPackageName())));
		if (title != null) {
			title.setVisibility(View.VISIBLE);
			if (labelTitle != null) {
				title.setText(labelTitle);
			}
		}
		if (detail != null) {
			detail.setVisibility(View.VISIBLE);
			
			// The text of these boxes arrives as plain lines and is turned into HTML bullets. Any
			// other key is treated as HTML already.
			if(idWithoutc.equals("tasks") || idWithoutc.equals("requirements") || idWithoutc.equals("offer") || idWithoutc.equals("other") || idWithoutc.equals("other_info")){
				// soronként felsorolásjellel
				String str = "";
				// "A\nB" becomes "&bull;  A<br>&bull;  B<br>", one bullet per line.
				String[] items = value.split("\n");

				for (int i = 0; i < items.length; i++){
					str += "&bull;  " + items[i] + "<br>";
				}
				detail.setText(Html.fromHtml(str));
				
			}else if(idWithoutc.equals("contact_info")){
				// Rendered as HTML first. Linkify then makes web addresses and email addresses in
				// the text clickable.
				Spanned formattedText = Html.fromHtml(value);
				detail.setText(formattedText);
				Linkify.addLinks(detail, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
				detail.setLinkTextColor(getResources().getColor(R.color.contact_link_color));
				
			} else {
				detail.setText(Html.fromHtml(value));
			}
		}
	}
	
	private final View.OnClickListener shareButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each entry is {id, label}. The chosen id is read back from getSelectedItemsId.
			ArrayList<String[]> data = new ArrayList<String[]>();
			data.add(new String[] { "twitter", "Twitter" });
			data.add(new String[] { "facebook", "Facebook" });
			data.add(new String[] { "", "" });

			final CustomDialog shareChooseDialog = new CustomDialog(getActivity());
			shareChooseDialog.setMultiselect(false);
			shareChooseDialog.setIcon(R.drawable.dialog_icon_select);
			shareChooseDialog.setTitle(getString(R.string.resultShareTitle));
			shareChooseDialog.setSeparatorVisible(false);
			shareChooseDialog.setList(data, new ArrayList<String>(), false);
			shareChooseDialog.addButton("OK", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Read from the views on screen, so these hold whatever onFetchComplete put
					// there, or the layout's text if the fetch has not finished.
					String position = ((TextView)getActivity().findViewById(R.id.position)).getText().toString();
					String company = ((TextView)getActivity().findViewById(R.id.c_name)).getText().toString();
					String url = String.format("http://www.jobportal.example/hu/allas/%s", mAdvertismentId);
					
					shareChooseDialog.dismiss();
					ArrayList<String> result = shareChooseDialog.getSelectedItemsId();
					// With nothing selected, nothing happens. Any selection other than "twitter"
					// goes to Facebook.
					if (result.size() != 0) {
						if (result.get(0).equals("twitter")) {
							Intent twitterIntent = new Intent(getActivity(), TwitterActivity.class);
							twitterIntent.putExtra("sharePosition", position);
							twitterIntent.putExtra("shareCompany", company);
							// Both share targets get the shortened form of the advertisement URL,
							// made by Utils.
							twitterIntent.putExtra("shareUrl", Utils.getInstance().getShortUrl(url));
							twitterIntent.putExtra("authOnly", false);
							startActivity(twitterIntent);
							
						} else {
							FacebookFragment fragment = new FacebookFragment();
							fragment.mBundle.putString("sharePosition", position);
							fragment.mBundle.putString("shareCompany", company);
							fragment.mBundle.putString("shareUrl", Utils.getInstance().getShortUrl(url));
							fragment.mBundle.putBoolean("authOnly", false);
							Utils.switchFragment(getActivity(), fragment);
						}
					}
				}
			}, 50);
			shareChooseDialog.build();
			shareChooseDialog.show();
		}
	};
	
	private final View.OnClickListener saveJobButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Toggles the state: a saved job is deleted locally and through SynchHelper, otherwise
			// the full record is saved. setJobButton then updates the icon to the new state.
			if( db.resultIsSaved(mUsername, mAdvertismentId)) {
				db.deleteResult(mUsername, mAdvertismentId, true);
				SynchHelper.getInstance().deleteAdvertisement(getActivity(), mUsername, mAdvertismentId);
				Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.adv_frg_delete_success));
			} else {
				db.saveResult(mUsername, mRec);
				SynchHelper.getInstance().saveAdvertisement(getActivity(), mUsername, mAdvertismentId);
				Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.adv_frg_save_success));
			}
			setJobButton();
		}
	};
	
	
	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public void downloadOk(SendAdvertismentResponseVO responseVO) {
		Log.d("profession", "downloadOk");
		// On failure the server's message is shown as the dialog text.
		if(responseVO.result.isSucces()){
			Log.d("profession", "Send advertisment ok. email: " + ((ProfessionFragmentActivity)getActivity()).getUserEmail() + " advertismentId: " + mAdvertismentId);
			Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.send_adv_success));
		}else{
			Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.send_adv_error_title), responseVO.result.message);
		}
	}

	@Override
	public void downloadCancel(Boolean fromUser) {
		Log.d("profession", "downloadCancel");
		// Only a cancel not made by the user asks the activity to reload. The activity can call
		// refresh() back on this fragment.
		if(!fromUser){
			((ProfessionFragmentActivity)getActivity()).askReload(this);
		}
	}

	@Override
	public Class<SendAdvertismentResponseVO> getClazz() {
		return SendAdvertismentResponseVO.class;
	}
	@Override
	public void refresh() {
		// Resends by simulating the send click, so the login check in that listener runs again.
		mSendJobButton.performClick();
	}

	@Override
	public void leave() {
	}
	
	/**
	 * Relies on db and mUsername, so it may run only after onCreateView has set them.
	 */
	private void setJobButton() {
		if (db.resultIsSaved(mUsername, mAdvertismentId)) {
			mSaveJobButton.setBackgroundResource(R.drawable.adv_saved_button_selector);
		} else {
			mSaveJobButton.setBackgroundResource(R.drawable.adv_save_button_selector);
		}
	}
}
