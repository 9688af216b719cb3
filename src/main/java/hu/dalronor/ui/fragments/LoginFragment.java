/*
 * Shows a login form and sends the email and password to the server through ProfJsonApiDownloader,
 * with this fragment as the callback. On success it confirms with a dialog; when that dialog is
 * acknowledged, it hands the email, token, activation flag and optional target fragment to the
 * host activity. A failed login shows an error dialog, and a cancellation not made by the user
 * asks the host to reload. Refresh repeats the request using the current field values.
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
import hu.dalronor.model.apivo.LoginUserRequestVO;
import hu.dalronor.model.apivo.LoginUserResponseVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

public class LoginFragment extends Fragment implements FragmentInterface, ProfJsonApiDownloaderInterface<LoginUserResponseVO> {

    private TextView mEmailText;
    private TextView mPasswordText;
    private Button mLoginButton;
    private String mTitle;
    /**
     * Passed on to the host after a successful login; stays null unless setTarget was called.
     */
    private Fragment mTargetFragment = null;

    public void setTarget(Fragment target) {
        this.mTargetFragment = target;
    }

    @Override
    public void onStart() {
        // Tracked on every start, so each return to this screen is counted again.
        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.BELEPES);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is stored for getTitle and is also shown on the host activity.
        mTitle = getResources().getString(R.string.title_login);
        getActivity().setTitle(mTitle);

        View root = inflater.inflate(R.layout.login_fragment, null);
        mLoginButton = (Button) root.findViewById(R.id.loginButton);
        mLoginButton.setOnClickListener(login);
        Button registButton = (Button) root.findViewById(R.id.registButton);
        registButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utils.switchFragment(getActivity(), RegisterFragment.newInstance());
            }
        });
        mEmailText = (TextView) root.findViewById(R.id.emailText);
        mPasswordText = (TextView) root.findViewById(R.id.passwordText);
        return root;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        this.mTitle = title;

    }

    @Override
    public void leave() {
    }

    @SuppressWarnings("unchecked")
    private final View.OnClickListener login = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProfJsonApiDownloader<LoginUserResponseVO> dld = new ProfJsonApiDownloader<LoginUserResponseVO>(LoginFragment.this.getActivity(), LoginFragment.this);
            // Field values are read at click time, so a retry sends whatever is typed then.
            LoginUserRequestVO loginUserVO = new LoginUserRequestVO(mEmailText.getText().toString(), mPasswordText.getText().toString());
            dld.execute(loginUserVO);
        }
    };

    @Override
    public void downloadOk(final LoginUserResponseVO response) {
        Log.d("profession", "downloadOk");

        // isSucces decides between the confirmation path and the error dialog.
        if (response.result.isSucces()) {
            Log.d("profession", "Login ok");
            // The login is completed only when the dialog button is clicked, and the email is read
            // from the field at that moment.
            Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.login_success), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ProfessionFragmentActivity) getActivity()).loginAndSetStartPosition(mEmailText.getText().toString(), response.result.token, response.result.activated, mTargetFragment);
                }
            });
        } else {
            Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.login_error_title), getActivity().getResources().getString(R.string.login_error_message));
        }

    }

    @Override
    public void downloadCancel(Boolean fromUser) {
        Log.d("profession", "downloadCancel");
        // Only cancellations not made by the user ask the host to reload this fragment.
        if (!fromUser) {
            ((ProfessionFragmentActivity) getActivity()).askReload(LoginFragment.this);
        }
    }

    @Override
    public Class<LoginUserResponseVO> getClazz() {
        return LoginUserResponseVO.class;
    }

    @Override
    public void refresh() {
        // Repeats the login by clicking the button, which builds a fresh request.
        mLoginButton.performClick();
    }
}
