/*
 * Emails an advertisement to an address the user types in, for users who are not logged in.
 * newInstance stores the id in the arguments, and the send button posts a
 * SendAdvertismentRequestVO through ProfJsonApiDownloader. The reply returns to downloadOk or
 * downloadCancel, which show a dialog or ask the activity to reload.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.SendAdvertismentRequestVO;
import hu.dalronor.model.apivo.SendAdvertismentResponseVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

public class AdvertisementSendFragment extends Fragment implements FragmentInterface, ProfJsonApiDownloaderInterface<SendAdvertismentResponseVO>{

	private static final String ADVERTISEMENT_ID = "advertisementId";
	private TextView mEmailText;
	private String mTitle;
	private Button mSendButton;

	/**
	 * 
	 * @param advId  - az állás id-ja (alfanumerikus karakter)
	 */
	public static AdvertisementSendFragment newInstance(String advId){
		AdvertisementSendFragment f = new AdvertisementSendFragment();

		Bundle args = new Bundle();
		// The id is kept only in the arguments, so it survives when the system rebuilds the
		// fragment. It is read back from there on each send.
		args.putString(ADVERTISEMENT_ID, advId);
		f.setArguments(args);

		return f;
	}

	@Override 
	public View onCreateView(LayoutInflater view, ViewGroup group, Bundle bundle){
		mTitle = getResources().getString(R.string.title_adv_send_for_me);
		getActivity().setTitle(mTitle);


		View view_fragment = view.inflate(R.layout.advertisment_send_fragment, null);
		mSendButton = ((Button)view_fragment.findViewById(R.id.sendAdvButton));
		mSendButton.setOnClickListener(send);
		mEmailText = (TextView)view_fragment.findViewById(R.id.sendAdvEmailText);

		return view_fragment;
	}

	@Override
	public void onStart() {
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.EGYEB_SCREENEK);
		super.onStart();
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}
	
	private final View.OnClickListener send = new View.OnClickListener() { 
		@Override 
		public void onClick(View view) {
			ProfJsonApiDownloader<SendAdvertismentResponseVO> dld = new ProfJsonApiDownloader<SendAdvertismentResponseVO>(getActivity(), AdvertisementSendFragment.this);
			// The address is sent exactly as typed. Any checking of it is left to the server,
			// whose message downloadOk shows on failure.
			SendAdvertismentRequestVO sendAdvVO = new SendAdvertismentRequestVO(
					mEmailText.getText().toString(),
					getArguments().getString(ADVERTISEMENT_ID));
			dld.execute(sendAdvVO);
		} 
	}; 
	
	@Override
	public void downloadOk(SendAdvertismentResponseVO responseVO) {
		Log.d("profession", "downloadOk");
		if(responseVO.result.isSucces()){
			Log.d("profession", "Send advertisment ok. email: " + mEmailText.getText().toString() + " advertismentId: " + getArguments().getString(ADVERTISEMENT_ID));
			Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.send_adv_success));
		}else{
			Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.send_adv_error_title), responseVO.result.message);
		}
		
	}

	@Override
	public void downloadCancel(Boolean fromUser) {
		Log.d("profession", "downloadCancel");
		// A cancel not made by the user asks the activity to reload. That can lead to refresh(),
		// which sends again using whatever address is in the field then.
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
		// Repeats the send by simulating a click, reading the current email text and the stored id
		// again.
		mSendButton.performClick();
	}
	
	@Override
	public void leave() {
	}
}
