/*
 * Shows and submits the job application form for the one advertisement whose id is in the fragment
 * arguments. The CV list is a ListView, and the form fields sit in its header and footer, so the
 * whole form scrolls as one. onCreateView starts three independent flows: it loads the user and
 * then fills the form and the CV list, it downloads the privacy info that supplies applyHash and
 * the consent UI, and it wires the Facebook and LinkedIn toggles. The apply button validates every
 * field, then builds one request from the selection lists, the chosen CVs, applyHash and the
 * social profile URLs. Three inner downloader classes receive the async responses, and
 * UiLifecycleHelper gets the lifecycle calls that the Facebook session needs.
 */
package hu.dalronor.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import hu.dalronor.common.AccountHelper;
import hu.dalronor.common.FileHelper;
import hu.dalronor.db.DbManager;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.FileDownloader;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.ApplyAdvertisementRequestVO;
import hu.dalronor.model.apivo.ApplyAdvertisementResponseVO;
import hu.dalronor.model.apivo.CvListRequestVO;
import hu.dalronor.model.apivo.CvListResponseVO;
import hu.dalronor.model.apivo.GetAdvertisementPrivacyDocInfoRequestVO;
import hu.dalronor.model.apivo.GetAdvertisementPrivacyDocInfoResponseVO;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.model.apivo.RegistrationParamsResponseVO;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.UserHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.IdValueVOAdapter;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the screen's FragmentInterface for the title and as an OnCallbackInterface. Its
 * onCallback re-reads the login state and reloads the CVs.
 */
public class ApplicationFormFragment extends Fragment implements FragmentInterface, OnCallbackInterface {
    /**
     * Bundle key for the advertisement id. newInstance writes it and getAdvertisementId reads it.
     */
    private static final String ADVERTISEMENT_ID = "advertisementId";

    private static final String EMPTY_URL = "";

    /**
     * Holds the CV rows, with the form views attached as a non-selectable header and footer.
     */
    private ListView mListView;

    private EditText mLetterText;

    private TextView mNumOfChars;

    /**
     * Link to the advertiser's privacy document. It is hidden together with the consent box when
     * the privacy info carries no URL.
     */
    private TextView mPrivacyDocUrl;

    private EditText mNameText;

    private EditText mEmailText;

    /**
     * Its checked state is sent on apply as currently_working, "1" or "0".
     */
    private CheckBox mHaveAJob;

    private Button mAddNewCvButton;

    private Button mChooseQualification;

    private Button mChooseLanguage;

    private Button mChooseExperience;

    private Button mChooseLocation;

    /**
     * A Facebook LoginButton used as a toggle. Its background shows mFacebookLinked, but only
     * while a session is open.
     */
    private LoginButton mFacebookCheckBox;

    private Button mApplyButton;

    private Drawable mApplyButtonBackground;

    private CheckBox mAcceptPrivacy;

    /**
     * One instance serves every apply request, so its refresh simply sends the apply again.
     */
    private ApplyAdvertisementDownloader mApplyAdvertisementDownloader = new ApplyAdvertisementDownloader();

    /**
     * Option lists for qualification, language, experience and location. The select listener and
     * fillUserData read them, so they must be set before either runs.
     */
    private RegistrationParamsResponseVO.Result mRegistrationParams;

    private String mTitle;

    /**
     * Backs the CV rows. The items selected in it become the files map of the apply request.
     */
    private IdValueVOAdapter mAdapter;

    private CvListDownloader mCvListDownloader = new CvListDownloader();

    /**
     * Set only by the privacy info response and passed as-is into the apply request. It stays null
     * until that response arrives.
     */
    private String applyHash = null;

    private GetPrivacyDocInfoDownloader mPrivacyDocInfoDownloader = new GetPrivacyDocInfoDownloader();

    /**
     * Gates the selection dialogs. Users who are not logged in get it at once; logged-in users get
     * it only after the loadUser callback has refilled the selection lists.
     */
    private boolean mReady = false;

    /**
     * Its checked state decides whether the stored LinkedIn profile URL is sent.
     */
    private ToggleButton mLinkedInCheckBox;

    /**
     * Use this factory rather than the constructor. getAdvertisementId reads the arguments set
     * here, and getArguments returns null on a fragment that never had setArguments called.
     */
    public static ApplicationFormFragment newInstance(String advertisementId) {
        ApplicationFormFragment f = new ApplicationFormFragment();
        Bundle args = new Bundle();
        args.putString(ADVERTISEMENT_ID, advertisementId);
        f.setArguments(args);
        return f;
    }

    private String getAdvertisementId() {
        return getArguments().getString(ADVERTISEMENT_ID);
    }

    /**
     * Ids chosen for each field, shared by the select listener, fillUserData and the apply code.
     * Validation requires each list to be non-empty, because the apply code reads element 0 of the
     * single-choice lists.
     */
    private final ArrayList<String> selectedQualificationId = new ArrayList<String>();
    private final ArrayList<String> selectedLanguageId = new ArrayList<String>();
    private final ArrayList<String> selectedExperienceId = new ArrayList<String>();
    private final ArrayList<String> selectedLocationId = new ArrayList<String>();

    /**
     * An empty list, so the login request asks for no extra read permissions.
     */
    private List<String> mPermissions = Collections.emptyList();

    private UiLifecycleHelper uiHelper;

    /**
     * Filled by the LoginButton's user-info callback. Its link becomes facebook_url when the
     * toggle is on.
     */
    private GraphUser mFacebookUser = null;

    /**
     * Flipped on every click of the Facebook button. onCallback resets it when no Facebook session
     * is open.
     */
    private boolean mFacebookLinked = false;

    /**
     * Shared by UiLifecycleHelper and the LoginButton, so session changes from either reach
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        };
    };

    /**
     * Creates uiHelper, which every later lifecycle forwarder uses, so it must exist before
     * onResume or onActivityResult run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(getActivity(), callback);

        uiHelper.onCreate(savedInstanceState);
        mFacebookLinked = false;
    }

    /**
     * Reads the registration params first, because the selection buttons and fillUserData depend
     * on them. It then binds the footer views, wires the listeners, attaches the header and
     * footer, and starts the user load and the privacy info download, which finish in any order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRegistrationParams = ParametersDownloderHelper.getInstance().getRegistrationParams();

        mTitle = getResources().getString(R.string.title_application_form);

        getActivity().setTitle(mTitle);

        // The header and footer views are inflated without a parent, since the ListView takes
        // ownership of them when they are added.
        View root = inflater.inflate(R.layout.application_form_fragment, null);

        View footer = inflater.inflate(R.layout.application_from_footer, null);
        View header = inflater.inflate(R.layout.application_form_header, null);

        mLetterText = (EditText) footer.findViewById(R.id.letterText);
        mAcceptPrivacy = (CheckBox) footer.findViewById(R.id.acceptPrivacy);
        mPrivacyDocUrl = (TextView) footer.findViewById(R.id.privacyDocUrl);

        // Only afterTextChanged does work: it refreshes the character counter after each edit.
        mLetterText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                setNumOfChars();
            }
        });
        mNumOfChars = (TextView) footer.findViewById(R.id.numOfChars);
        // Sets the counter for the starting text, so it is correct before the first edit.
        setNumOfChars();
        mNameText = (EditText) footer.findViewById(R.id.nameText);
        mEmailText = (EditText) footer.findViewById(R.id.emailText);
        // For a logged-in user the email comes from the activity and its row is hidden, and mReady
        // waits for the user load. Anyone else types an email and can open the dialogs at once.
        if (((ProfessionFragmentActivity) getActivity()).isLoggedIn()) {
            mEmailText.setText(((ProfessionFragmentActivity) getActivity()).getUserEmail());
            footer.findViewById(R.id.emailLayout).setVisibility(View.GONE);
        } else {
            mReady = true;
        }
        mHaveAJob = (CheckBox) footer.findViewById(R.id.haveAJob);

        mAddNewCvButton = (Button) footer.findViewById(R.id.addNewCvButton);
        mAddNewCvButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CVSelectorFragment cvSelectorFragment = CVSelectorFragment.newInstance();
                Utils.switchFragment(getActivity(), cvSelectorFragment);
            }
        });

        mChooseQualification = (Button) footer.findViewById(R.id.chooseQualification);
        mChooseQualification.setOnClickListener(this.select);
        mChooseLanguage = (Button) footer.findViewById(R.id.chooseLanguage);
        mChooseLanguage.setOnClickListener(this.select);
        mChooseExperience = (Button) footer.findViewById(R.id.chooseExperience);
        mChooseExperience.setOnClickListener(this.select);
        mChooseLocation = (Button) footer.findViewById(R.id.chooseLocation);
        mChooseLocation.setOnClickListener(this.select);

        mFacebookCheckBox = (LoginButton) footer.findViewById(R.id.facebookCheckBox);
        mLinkedInCheckBox = (ToggleButton) footer.findViewById(R.id.linkedInCheckBox);

        // Styles both toggles from their current state before their listeners exist. It is called
        // again at the end of the method.
        refreshCheckBoxDrawable();

        // Flips the link flag first, then makes sure a session exists and is opening, and finally
        // restyles the button. While the session is not yet open, the button shows the plain icon
        // whatever the flag is.
        mFacebookCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = getActivity();
                Session currentSession = Session.getActiveSession();
                mFacebookLinked = !mFacebookLinked;
                // A missing or closed session is replaced by a new one built with the app_id
                // resource and made active. Opening then proceeds on that new session.
                if (currentSession == null || currentSession.getState().isClosed()) {
                    Session session = new Session.Builder(context).setApplicationId(getActivity().getString(R.string.app_id)).build();
                    Session.setActiveSession(session);
                    currentSession = Session.getActiveSession();
                }
                // An unopened session starts a read login, trying single sign-on and falling back
                // to another login method.
                if (!currentSession.isOpened()) {
                    Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
                    if (openRequest != null) {
                        openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                        openRequest.setPermissions(mPermissions);
                        openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                        currentSession.openForRead(openRequest);
                    }
                }

                refreshFacebookCheckbox();
            }

        });
        // Keeps the latest Facebook user, whose link is read on apply.
        mFacebookCheckBox.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            public void onUserInfoFetched(GraphUser user) {
                mFacebookUser = user;
            }
        });
        mFacebookCheckBox.setSessionStatusCallback(callback);

        // Without a LinkedIn login, the click undoes the toggle and starts the LinkedIn login
        // instead. With a login, the toggle simply flips and the change listener restyles it.
        mLinkedInCheckBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!AccountHelper.isLinkedInLoggedIn(getActivity())) {
                    mLinkedInCheckBox.setChecked(false);
                    AccountHelper.linkedInLogin(getActivity());

                }
            }
        });
        // Fires on every checked change, including the setChecked(false) above, so the styling
        // always follows the state.
        mLinkedInCheckBox.setOnCheckedChangeListener(toggleButtonChangeListener);
        refreshLinkedInCheckbox();

        mListView = (ListView) root.findViewById(R.id.listView);

        // Both views are added before setAdapter, which older ListView versions require. Passing
        // false for selectable keeps taps on the form from reaching the item listener.
        mListView.addFooterView(footer, null, false);
        mListView.addHeaderView(header, null, false);
        // The adapter starts empty; CvListDownloader adds rows to it later.
        mAdapter = new IdValueVOAdapter(getActivity(), new ArrayList<IdValueVO>());
        mAdapter.setWithBackground(false);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type check keeps only CV rows, each built with the download URL in extra and
                // the file name in extra2.
                if (mListView.getItemAtPosition(position) instanceof IdValueVO) {
                    IdValueVO idValueVO = (IdValueVO) mListView.getItemAtPosition(position);

                    // Row extra is the CV download URL from CvListDownloader. Email and token are
                    // appended as an encoded query, e.g. "base/cv.pdf" becomes
                    // "base/cv.pdf?email=E&token=T".
                    String url = idValueVO.getExtra() + "?email=" + Uri.encode(((ProfessionFragmentActivity) getActivity()).getUserEmail()) + "&token="
                            + Uri.encode(((ProfessionFragmentActivity) getActivity()).getUserToken());

                    Log.d("profession", String.valueOf(idValueVO.getExtra()));

                    // Downloads the URL and stores the file under the name in extra2. The callback
                    // gets the local path, or an empty value on failure.
                    FileDownloader fileDownloader = new FileDownloader(getActivity(), new OnCallbackInterfaceTyped<String>() {

                        public void onCallback(String data) {
                            try {
                                // On an empty path the user sees an error toast. Otherwise the
                                // file is opened with ACTION_VIEW, typed by the MIME type found
                                // for the extension FileHelper returns.
                                if (Utils.isEmpty(data)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.file_download_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();

                                    String ext = FileHelper.getExtension(data);

                                    String mimeType = myMime.getMimeTypeFromExtension(ext);

                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(data)), mimeType);
                                    startActivity(intent);
                                }
                            } catch (android.content.ActivityNotFoundException anfe) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_app_available_to_get_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    fileDownloader.execute(url, (String) idValueVO.getExtra2());
                }
            }
        });

        mApplyButton = (Button) root.findViewById(R.id.applyButton);
        mApplyButton.setOnClickListener(applyAdvertisement);
        ((ProfessionFragmentActivity) getActivity()).loadUser(true, new OnCallbackInterface() {
            // Runs once the user is loaded: it fills the form from the user, then requests the
            // CVs, and only then enables the selection dialogs.
            public void onCallback() {
                fillUserData();
                getCvList();
                mReady = true;
            }
        });
        // The privacy info request runs alongside the user load. Its result controls the consent
        // UI and supplies applyHash.
        ProfJsonApiDownloader<GetAdvertisementPrivacyDocInfoResponseVO> dld = new ProfJsonApiDownloader<GetAdvertisementPrivacyDocInfoResponseVO>(getActivity(),
                mPrivacyDocInfoDownloader);

        GetAdvertisementPrivacyDocInfoRequestVO privacyVO = new GetAdvertisementPrivacyDocInfoRequestVO(getAdvertisementId());
        dld.execute(new RequestVO[] { privacyVO });
        refreshCheckBoxDrawable();
        return root;
    }

    /**
     * Tracks an analytics event on each start, so returning to the screen counts again.
     */
    @Override
    public void onStart() {
        AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.ALLAS_JELENTKEZES);
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Formats the num_of_chars string with the letter's length; a 42-character letter passes 42.
     */
    private void setNumOfChars() {
        mNumOfChars.setText(String.format(getActivity().getString(R.string.num_of_chars), mLetterText.getText().length()));
    }

    /**
     * Restyles both social toggles. onCreateView and onCallback call it whenever the login state
     * may have changed.
     */
    public void refreshCheckBoxDrawable() {
        refreshFacebookCheckbox();
        refreshLinkedInCheckbox();

    }

    /**
     * One listener serves all four selection buttons. A switch on the view id picks the target id
     * list, the option source and the title. Language and location allow several choices;
     * qualification and experience allow one.
     */
    private final View.OnClickListener select = new View.OnClickListener() {
        // These fields are shared by all four buttons and overwritten on each click. The dialog's
        // OK handler reads the values from the most recent click.
        private ArrayList<String> actualSelIdList;

        private ArrayList<String[]> actualItemsArrayList;

        private String actTitle;

        private Boolean actSelectAll;

        private Boolean actMultiSelect;

        private Button actualBtn;

        public void onClick(View v) {
            // Clicks before the form data is ready are ignored, so a dialog never shows stale
            // selections.
            if (!mReady) {
                return;
            }
            // Both flags are reset on every click; only the language and location cases turn
            // multi-select back on.
            actMultiSelect = false;
            actSelectAll = false;

            switch (v.getId()) {
                case R.id.chooseQualification:
                    actualSelIdList = selectedQualificationId;
                    actualItemsArrayList = mRegistrationParams.getQualificationList();
                    actTitle = getString(R.string.newsletter_qualific);
                    break;
                case R.id.chooseLanguage:
                    actMultiSelect = true;
                    actualSelIdList = selectedLanguageId;
                    actualItemsArrayList = mRegistrationParams.getLangList();
                    actTitle = getString(R.string.newsletter_language);
                    break;
                case R.id.chooseExperience:
                    actualSelIdList = selectedExperienceId;
                    actualItemsArrayList = mRegistrationParams.getExperienceList();
                    actTitle = getString(R.string.newsletter_experience);
                    break;
                case R.id.chooseLocation:
                    actualSelIdList = selectedLocationId;
                    actualItemsArrayList = mRegistrationParams.getLocationList();
                    actTitle = getString(R.string.newsletter_location);
                    actMultiSelect = true;
                    break;
                default:
                    break;
            }
            // Kept so the OK handler can write the chosen titles onto the button that opened the
            // dialog.
            actualBtn = (Button) v;

            // With an empty option list a warning is shown instead of an empty dialog.
            if (actualItemsArrayList.size() == 0) {
                Utils.showAlertDialog(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.search_select_list_download_error));
            } else {
                if (actSelectAll) {
                    String[] seleactALlRecord = new String[] { "-1", getString(R.string.search_select_all_option) };
                    actualItemsArrayList.add(0, seleactALlRecord);
                }

                final CustomDialog dialog = new CustomDialog(getActivity());

                dialog.setIcon(R.drawable.ic_dialog_icon_select);
                dialog.setTitle(actTitle);
                dialog.setSeparatorVisible(true);
                // Set before setList and build, so the dialog is built in the right mode.
                dialog.setMultiselect(actMultiSelect);

                // The OK handler either shows the too-many warning and leaves the dialog open, or
                // updates the button caption and closes the dialog.
                dialog.addButton(getActivity().getString(android.R.string.ok), new View.OnClickListener() {

                    public void onClick(View view) {
                        // at most four items may be selected
                        if (dialog.getSelectedItemsId().size() > 4) {
                            final CustomDialog alertDialog = new CustomDialog(getActivity());

                            alertDialog.setIcon(R.drawable.ic_dialog_icon_alert);
                            alertDialog.setTitle(getString(R.string.dialog_title_warning));
                            alertDialog.setMessage(getString(R.string.dialog_too_much_mess));
                            alertDialog.addButton(getString(android.R.string.ok), new View.OnClickListener() {

                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            }, 50);
                            alertDialog.build();
                            alertDialog.show();
                        } else {

                            // With nothing chosen, the caption goes back to search_choose;
                            // otherwise it shows the dialog's title text for the choices.
                            if (dialog.getSelectedItemsTitle().equals("")) {
                                actualBtn.setText(getString(R.string.search_choose));
                            } else {
                                actualBtn.setText(dialog.getSelectedItemsTitle2());
                            }

                            actualSelIdList = dialog.getSelectedItemsId();
                            dialog.dismiss();
                        }
                    }
                }, 50);

                // The dialog opens with the ids already in the current list pre-selected.
                dialog.setList(actualItemsArrayList, actualSelIdList, actSelectAll);

                dialog.build();

                dialog.show();
            }
        }
    };

    /**
     * Fills the selection lists with the loaded user's saved values, emptying them first so that
     * they hold those values once however often the view is created, and sets each button title
     * from them. A currently_working value of "1" checks the box, matching the "1"/"0" sent on
     * apply.
     */
    private void fillUserData() {
        UserHelper.User mUser = ((ProfessionFragmentActivity) getActivity()).getUser_2();
        selectedQualificationId.clear();
        selectedLanguageId.clear();
        selectedExperienceId.clear();
        selectedLocationId.clear();
        selectedQualificationId.add(mUser.getQual_id());
        mChooseQualification.setText(Utils.getButtonTitle(mRegistrationParams.getQualificationList(), selectedQualificationId, getString(R.string.appform_qualific),
                getActivity()));
        selectedLanguageId.addAll(mUser.getLang());
        mChooseLanguage.setText(Utils.getButtonTitle(mRegistrationParams.getLangList(), selectedLanguageId, getString(R.string.appform_language), getActivity()));
        selectedExperienceId.add(mUser.getExperience_id());
        mChooseExperience.setText(Utils.getButtonTitle(mRegistrationParams.getExperienceList(), selectedExperienceId, getString(R.string.appform_experience),
                getActivity()));
        selectedLocationId.add(mUser.getLocation_id());
        mChooseLocation.setText(Utils.getButtonTitle(mRegistrationParams.getLocationList(), selectedLocationId, getString(R.string.appform_location), getActivity()));
        mNameText.setText(mUser.getName());
        mLetterText.setText(mUser.getLast_apply_text());
        mHaveAJob.setChecked("1".equals(mUser.getCurrently_working()));

        // Sets the LinkedIn caption from the login state, as refreshLinkedInCheckbox does, because
        // setText on the user fields does not pass through that method.
        if (!AccountHelper.isLinkedInLoggedIn(getActivity())) {
            mLinkedInCheckBox.setText(R.string.button_login);
        } else {
            mLinkedInCheckBox.setText(R.string.settings_linkedin);
        }

    }

    /**
     * Only a logged-in user has CVs. The request uses the activity's email and token, and its
     * response goes to CvListDownloader. The loadUser callback, onCallback and the downloader's
     * refresh all call this.
     */
    private void getCvList() {
        if (((ProfessionFragmentActivity) getActivity()).isLoggedIn()) {
            ProfJsonApiDownloader<CvListResponseVO> dld = new ProfJsonApiDownloader<CvListResponseVO>(getActivity(), mCvListDownloader);

            // Keeps the downloader's error dialog switched on for this request.
            dld.setErrorDialogDisabled(false);
            CvListRequestVO cvListRequestVO = new CvListRequestVO(((ProfessionFragmentActivity) getActivity()).getUserEmail(),
                    ((ProfessionFragmentActivity) getActivity()).getUserToken());
            dld.execute(new RequestVO[] { cvListRequestVO });
        }
    }

    /**
     * Runs every check and joins all failures into one message rather than stopping at the first.
     * An unchecked privacy box plus a 10-character letter gives two lines in the alert. The
     * request is sent only when no check fails.
     */
    private final View.OnClickListener applyAdvertisement = new View.OnClickListener() {
        public void onClick(View v) {
            StringBuffer error = new StringBuffer();
            // The box is pre-checked and hidden when the advertisement has no privacy document, so
            // this check then passes.
            if (!mAcceptPrivacy.isChecked()) {
                Utils.addErrorText(error, getString(R.string.appform_privacy_not_accepted));
            }
            // The letter must be at least 30 characters long: 29 fails and 30 passes.
            if (mLetterText.length() < 30) {
                Utils.addErrorText(error, getString(R.string.appform_letter_at_least_30));
            }
            if (Utils.isEmpty(mNameText.getText())) {
                Utils.addErrorText(error, getString(R.string.appform_name_req));
            }

            // These four checks guard the get(0) calls when the request is built.
            if (selectedQualificationId.size() == 0) {
                Utils.addErrorText(error, getString(R.string.appform_qualific_req));
            }
            if (selectedLanguageId.size() == 0) {
                Utils.addErrorText(error, getString(R.string.appform_language_req));
            }
            if (selectedExperienceId.size() == 0) {
                Utils.addErrorText(error, getString(R.string.appform_exprience_req));
            }
            if (selectedLocationId.size() == 0) {
                Utils.addErrorText(error, getString(R.string.appform_locale_req));
            }

            if (error.length() > 0) {
                Utils.showAlertDialog(getActivity(), getString(R.string.appform_req_field_error), error.toString());
            } else {
                applyAdvertisement();
            }

        }
    };

    /**
     * Builds the request from the current form state on each call. ApplyAdvertisementDownloader's
     * refresh calls it again to resend after a reload prompt.
     */
    private void applyAdvertisement() {
        // This preferences file is read only for the stored LinkedIn profile URL.
        SharedPreferences preferences = getActivity().getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);

        ProfJsonApiDownloader<ApplyAdvertisementResponseVO> dld = new ProfJsonApiDownloader<ApplyAdvertisementResponseVO>(getActivity(), mApplyAdvertisementDownloader);
        ApplyAdvertisementRequestVO.Advertisement applyAdvertisement = new ApplyAdvertisementRequestVO.Advertisement();
        applyAdvertisement.setId(getAdvertisementId());
        applyAdvertisement.setEmail(mEmailText.getText().toString());
        applyAdvertisement.setName(mNameText.getText().toString());
        // Single-choice fields send only their first id, while the language list is sent whole.
        applyAdvertisement.setQual_id(selectedQualificationId.get(0));
        applyAdvertisement.setLang(selectedLanguageId);
        applyAdvertisement.setExperience_id(selectedExperienceId.get(0));
        applyAdvertisement.setLocation_id(selectedLocationId.get(0));
        // Sector starts empty and then takes the sector values DbManager writes into oPageSector
        // for the entered email.
        applyAdvertisement.setSector(new ArrayList<String>());
        ArrayList<String> oPageRegio = new ArrayList<String>();
        ArrayList<String> oPageSector = new ArrayList<String>();

        DbManager.getInstance().getOPageScarabData(mEmailText.getText().toString(), oPageRegio, oPageSector);

        applyAdvertisement.getSector().addAll(oPageSector);
        applyAdvertisement.setLetter(mLetterText.getText().toString());
        applyAdvertisement.setCurrently_working(mHaveAJob.isChecked() ? "1" : "0");
        applyAdvertisement.setApplyHash(applyHash);

        // The files map is added only when at least one CV is selected. Keys are numbered from 1
        // in the adapter's order, so two CVs become file_1 and file_2, each holding the row's
        // display name as filename and its id.
        if (Utils.isNotEmpty(mAdapter.getSelectedItemsIds())) {
            LinkedHashMap<String, LinkedHashMap<String, String>> files = new LinkedHashMap<String, LinkedHashMap<String, String>>();

            int i = 0;

            for (IdValueVO idValueVO : mAdapter.getSelectedItemsIds()) {
                i++;

                LinkedHashMap<String, String> fileData = new LinkedHashMap<String, String>();

                fileData.put("filename", idValueVO.getValue());
                fileData.put("id", idValueVO.getId());

                files.put("file_" + i, fileData);
            }

            applyAdvertisement.setFiles(files);
        }

        // The attachment flag follows the app login, not the Facebook session.
        applyAdvertisement.setAttachment(((ProfessionFragmentActivity) getActivity()).isLoggedIn());

        // facebook_url is set only when the toggle is on. It is empty when no user info has
        // arrived, and otherwise it is the user's profile link.
        if (mFacebookLinked) {
            if (mFacebookUser != null) {
                applyAdvertisement.setFacebook_url(mFacebookUser.getLink());
            } else {
                applyAdvertisement.setFacebook_url("");
            }
        }

        // Sends the stored public profile URL, or an empty value when none is saved.
        if (mLinkedInCheckBox.isChecked()) {
            applyAdvertisement.setLinkedin_url(preferences.getString("linkedInPublicProfileUrl", ""));
        }

        ApplyAdvertisementRequestVO applyAdvertisementRequestVO = new ApplyAdvertisementRequestVO(applyAdvertisement);
        dld.execute(new RequestVO[] { applyAdvertisementRequestVO });
    }

    /**
     * Handles the apply response. On success it stores the letter on the in-memory user as
     * last_apply_text, so the next fillUserData prefills it, and confirms. Server messages are
     * shown together in one alert. A missing response or a cancel not made by the user asks for a
     * reload, which resends through refresh.
     */
    private class ApplyAdvertisementDownloader implements ProfJsonApiDownloaderInterface<ApplyAdvertisementResponseVO> {

        @Override
        public void downloadOk(ApplyAdvertisementResponseVO responseVO) {
            Log.d("profession", "downloadOk");
            // Only a response with a result is judged as success or failure. A null response or
            // result goes to the reload prompt.
            if (responseVO != null && responseVO.result != null) {
                if (responseVO.result.isSucces()) {
                    Log.d("profession", "applyOk");
                    // Only a logged-in user has a loaded user object to update.
                    if (((ProfessionFragmentActivity) getActivity()).isLoggedIn()) {
                        ((ProfessionFragmentActivity) getActivity()).getUser_2().setLast_apply_text(mLetterText.getText().toString());
                    }
                    Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_info), getActivity().getString(R.string.appform_apply_succes));

                } else {
                    Log.d("profession", "applyError result found!");
                    StringBuffer errors = new StringBuffer();
                    // Every returned message becomes one line of a single error alert.
                    if (responseVO.result.message != null && responseVO.result.message.size() > 0) {

                        for (String error : responseVO.result.message) {
                            Utils.addErrorText(errors, error);
                        }
                        Utils.showAlertDialog(getActivity(), getString(R.string.appform_apply_error), errors.toString());

                        return;
                    }
                }
            } else {
                Log.d("profession", "applyError");
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        /**
         * A cancel made by the user is silent; any other cancel offers a reload.
         */
        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            if (!fromUser) {
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        @Override
        public Class<ApplyAdvertisementResponseVO> getClazz() {

            return ApplyAdvertisementResponseVO.class;
        }

        /**
         * Resends through applyAdvertisement, which reads the form again rather than reusing the
         * earlier request.
         */
        @Override
        public void refresh() {
            applyAdvertisement();

        }

    }

    /**
     * Returns the title set in onCreateView, unless setTitle has replaced it.
     */
    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Nothing needs to be released when the user leaves this screen.
     */
    @Override
    public void leave() {
    }

    /**
     * Runs after the login state may have changed. Without an open Facebook session the link flag
     * is cleared. Both toggles are then restyled and the CV list is requested again.
     */
    @Override
    public void onCallback() {
        if (!isLoggedIn()) {
            mFacebookLinked = false;
        }
        refreshCheckBoxDrawable();
        getCvList();

    }

    /**
     * onResume, onSaveInstanceState, onActivityResult, onPause and onDestroy each pass the event
     * to uiHelper, which the Facebook session needs in order to follow the fragment's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * The Facebook login result returns through here, and uiHelper uses it to finish opening the
     * session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * Checks only the active Facebook session, not the app login that
     * ProfessionFragmentActivity.isLoggedIn reports.
     */
    private boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    /**
     * The padding is saved and restored because setBackgroundResource can replace it with the
     * drawable's own padding. The checked icon shows only when a session is open and the link flag
     * is on.
     */
    private void refreshFacebookCheckbox() {
        int nPadBottom = mFacebookCheckBox.getPaddingBottom();
        int nPadTop = mFacebookCheckBox.getPaddingTop();
        int nPadRight = mFacebookCheckBox.getPaddingRight();
        int nPadLeft = mFacebookCheckBox.getPaddingLeft();

        if (!isLoggedIn()) {
            mFacebookCheckBox.setBackgroundResource(R.drawable.ic_facebook);
        } else {
            if (mFacebookLinked) {
                mFacebookCheckBox.setBackgroundResource(R.drawable.ic_facebook_checked);
            } else {
                mFacebookCheckBox.setBackgroundResource(R.drawable.ic_facebook);
            }
        }
        mFacebookCheckBox.setPadding(nPadLeft, nPadTop, nPadRight, nPadBottom);
    }

    /**
     * On and off texts are set to the same string, so the caption does not change when the toggle
     * flips. It reads button_login until a LinkedIn login exists. The padding is restored for the
     * same reason as in refreshFacebookCheckbox.
     */
    private void refreshLinkedInCheckbox() {
        int nPadBottom = mLinkedInCheckBox.getPaddingBottom();
        int nPadTop = mLinkedInCheckBox.getPaddingTop();
        int nPadRight = mLinkedInCheckBox.getPaddingRight();
        int nPadLeft = mLinkedInCheckBox.getPaddingLeft();

        if (!AccountHelper.isLinkedInLoggedIn(getActivity())) {
            mLinkedInCheckBox.setBackgroundResource(R.drawable.ic_linked_in);
            mLinkedInCheckBox.setTextOff(getActivity().getString(R.string.button_login));
            mLinkedInCheckBox.setTextOn(getActivity().getString(R.string.button_login));
            mLinkedInCheckBox.setText(getActivity().getString(R.string.button_login));

        } else {
            if (mLinkedInCheckBox.isChecked()) {
                mLinkedInCheckBox.setBackgroundResource(R.drawable.ic_linked_in_checked);
                mLinkedInCheckBox.setTextOn(getActivity().getString(R.string.settings_linkedin));
                mLinkedInCheckBox.setTextOff(getActivity().getString(R.string.settings_linkedin));
                mLinkedInCheckBox.setText(getActivity().getString(R.string.settings_linkedin));
            } else {
                mLinkedInCheckBox.setBackgroundResource(R.drawable.ic_linked_in);
                mLinkedInCheckBox.setTextOff(getActivity().getString(R.string.settings_linkedin));
                mLinkedInCheckBox.setTextOn(getActivity().getString(R.string.settings_linkedin));
                mLinkedInCheckBox.setText(getActivity().getString(R.string.settings_linkedin));

            }
        }
        mLinkedInCheckBox.setPadding(nPadLeft, nPadTop, nPadRight, nPadBottom);
    }

    /**
     * Restyles the LinkedIn toggle on every checked change.
     */
    final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            refreshLinkedInCheckbox();
        }
    };

    /**
     * A cancelled or refused Facebook login shows an error dialog, and a token update restyles the
     * button. Other states need nothing here.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
            Utils.showAlertDialog(getActivity(), getString(R.string.resultShareTitle), getString(R.string.twitterSendError));

        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            refreshFacebookCheckbox();
        }
    }

    /**
     * Turns each CV entry into a row with the document id, the original file name for display, the
     * full download URL as extra and the file name as extra2. For example, base URL base and file
     * a.pdf give base/a.pdf. A response without success asks for a reload, which fetches the list
     * again through refresh.
     */
    private class CvListDownloader implements ProfJsonApiDownloaderInterface<CvListResponseVO> {

        /**
         * A null response is only logged, with no reload prompt. A response with a failed or
         * missing result does prompt.
         */
        @Override
        public void downloadOk(CvListResponseVO responseVO) {
            if (responseVO == null) {
                Log.d("profession", "responseVO is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            } else {
                if (responseVO != null && responseVO.result != null && responseVO.result.isSucces()) {
                    ArrayList<IdValueVO> cvLists = new ArrayList<IdValueVO>();
                    // An empty list leaves the adapter unchanged. addAll replaces the earlier
                    // rows.
                    if (responseVO.result.cvList.list != null && responseVO.result.cvList.list.size() > 0) {

                        for (LinkedHashMap<String, String> data : responseVO.result.cvList.list) {

                            cvLists.add(new IdValueVO(data.get("s_emp_doc_id"), data.get("orig_system_original_name"), responseVO.result.cvList.cv_url + "/" + data.get("filename"),
                                    data.get("filename")));
                        }

                        mAdapter.addAll(cvLists);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ((ProfessionFragmentActivity) getActivity()).askReload(this);
                }

            }
        }

        @Override
        public void downloadCancel(Boolean fromUser) {
            Log.d("profession", "downloadCancel");
            if (!fromUser) {
                ((ProfessionFragmentActivity) getActivity()).askReload(this);
            }
        }

        @Override
        public Class<CvListResponseVO> getClazz() {

            return CvListResponseVO.class;
        }

        @Override
        public void refresh() {
            getCvList();

        }

    }

    /**
     * Applies the privacy info response to applyHash and the consent UI. Cancel and refresh do
     * nothing, so a failed request is not retried and applyHash stays null.
     */
    private class GetPrivacyDocInfoDownloader implements ProfJsonApiDownloaderInterface<GetAdvertisementPrivacyDocInfoResponseVO> {

        @Override
        public void downloadOk(GetAdvertisementPrivacyDocInfoResponseVO responseVO) {
            // A missing response or result is taken as a cancel: applyHash stays null.
            if (responseVO == null || responseVO.result == null) {
                return;
            }
            Log.i("teg", String.valueOf(responseVO.result.url));

            // Stored before the URL check, so the hash is kept whether or not a document is shown.
            applyHash = responseVO.result.apply_hash;

            // With no document URL, the consent box and link are hidden and the box is
            // pre-checked. With one, the box is shown unchecked, so the user must tick it.
            if ((responseVO.result.url == null) || (responseVO.result.url.equals(EMPTY_URL))) {
                mAcceptPrivacy.setVisibility(View.GONE);
                mPrivacyDocUrl.setVisibility(View.GONE);
                mAcceptPrivacy.setChecked(true);
            } else {
                mAcceptPrivacy.setVisibility(View.VISIBLE);
                mPrivacyDocUrl.setVisibility(View.VISIBLE);
                mAcceptPrivacy.setChecked(false);
                // Puts the advertiser name in place of the #COMPANY_NAME# placeholder in the
                // resource text and renders it as HTML. LinkMovementMethod makes any links in it
                // tappable.
                mAcceptPrivacy.setText(Html.fromHtml(getResources().getString(R.string.appform_accept_privacy).replace("#COMPANY_NAME#", responseVO.result.advertiser_name)));
                mAcceptPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

                // Builds an anchor to the document URL, with the advertiser name in bold followed
                // by the fixed link text, and makes it tappable.
                mPrivacyDocUrl.setText(Html.fromHtml(" <a href=\"" + responseVO.result.url + "\"><strong>" + responseVO.result.advertiser_name
                        + "</strong> Egyedi Adatkezel\u00e9si t\u00e1j\u00e9koztat\u00f3 let\u00f6lt\u00e9se</a>"));
                mPrivacyDocUrl.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * A cancelled privacy request leaves the consent UI as the layout set it.
         */
        @Override
        public void downloadCancel(Boolean fromUser) {
        }

        @Override
        public Class<GetAdvertisementPrivacyDocInfoResponseVO> getClazz() {
            return GetAdvertisementPrivacyDocInfoResponseVO.class;
        }

        @Override
        public void refresh() {
        }
    }

}
