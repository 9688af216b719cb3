package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

/**
 * Shares an ad on Facebook. Expects mBundle to hold sharePosition, shareCompany and shareUrl (the
 * text is built like TwitterFragment's, without its length limit).
 */
public class FacebookFragment extends Fragment implements FragmentInterface {

	public Bundle mBundle = new Bundle();

	private String mTitle;
	private EditText mShareText;

	@Override
	public void onStart() {
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.EGYEB_SCREENEK);
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTitle = getString(R.string.facebookTitle);
		getActivity().setTitle(mTitle);
		View root = inflater.inflate(R.layout.facebook_fragment, null);

		// *a becomes the position, *b the company, and *c is dropped.
		String text = getString(R.string.shareDefaultText).replace("*a", mBundle.getString("sharePosition"))
				.replace("*b", mBundle.getString("shareCompany")).replace("*c", "");
		mShareText = (EditText) root.findViewById(R.id.edFacebookText);
		mShareText.setText(text.trim() + "\n" + mBundle.getString("shareUrl"));

		Button btnSend = (Button) root.findViewById(R.id.btnFacebookSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		return root;
	}

	private void send() {
		final String message = mShareText.getText().toString();
		if (message.trim().length() == 0) {
			Utils.showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.facebookEmptyMess));
			return;
		}
		openSession(new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
				if (state.isOpened()) {
					post(session, message);
				} else if (state.isClosed()) {
					Utils.showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.facebookSendError));
				}
			}
		});
	}

	/**
	 * Calls back with the active session once it is open, signing in first when needed.
	 */
	private void openSession(Session.StatusCallback callback) {
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(getActivity()).setApplicationId(getString(R.string.app_id)).build();
			Session.setActiveSession(session);
		}
		if (session.isOpened()) {
			callback.call(session, session.getState(), null);
		} else {
			session.openForRead(new Session.OpenRequest(getActivity()).setCallback(callback));
		}
	}

	private void post(Session session, String message) {
		Request.newStatusUpdateRequest(session, message, new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					Utils.showAlertDialog(getActivity(), getString(R.string.dialogTitleError), getString(R.string.facebookSendError));
					return;
				}
				final CustomDialog customizeDialog = new CustomDialog(getActivity());
				customizeDialog.setIcon(android.R.drawable.ic_dialog_alert);
				customizeDialog.setTitle(getString(R.string.resultShareTitle));
				customizeDialog.setMessage(getString(R.string.facebookSendSuccess));
				customizeDialog.addButton(getString(R.string.dialogButtonOk), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customizeDialog.dismiss();
					}
				}, 40);
				customizeDialog.build();
				customizeDialog.show();
			}
		}).executeAsync();
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public void leave() {
	}
}
