/*
 * Builds the screen for signing up a new user or editing an existing user's profile, depending on
 * which factory method created the fragment. The email, name and password fields sit in a header
 * view and the statement checkboxes in a footer view, both attached around an expandable sector
 * list. The four choice buttons share one dialog handler that writes its state into the "actual"
 * fields. Validation runs on the bottom button, then a ProfJsonApiDownloader sends a save, modify
 * or login request. Each request has an inner callback class that handles success, error text or a
 * retry. After a successful registration the fragment logs the user in automatically using the
 * entered email and password.
 */
package hu.dalronor.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.LoginUserRequestVO;
import hu.dalronor.model.apivo.LoginUserResponseVO;
import hu.dalronor.model.apivo.ModifyUserRequestVO;
import hu.dalronor.model.apivo.ModifyUserResponseVO;
import hu.dalronor.model.apivo.RegistrationParamsResponseVO;
import hu.dalronor.model.apivo.SaveUserRequestVO;
import hu.dalronor.model.apivo.SaveUserResponseVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.ParametersDownloderHelper.OnDownloadErrorListener;
import hu.dalronor.util.ParametersDownloderHelper.OnParamsReadyListener;
import hu.dalronor.util.UserHelper;
import hu.dalronor.util.UserHelper.User;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.ExpandableListAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * Regisztráció, illetve a regisztrációs adatok szerkesztése
 */
public class RegisterFragment extends Fragment implements FragmentInterface {

	/** Regisztráció mód */
	private static final String MODE_NEW = "mode_new";

	/** Szerkesztés mód */
	private static final String MODE_EDIT = "mode_edit";

	/**
	 * Passed to the activity's loadUser in edit mode; the profile is then filled in by the
	 * fillUserData callback.
	 */
	private static final boolean SILENT = true;

	/**
	 * The expandable full-text views of the statements; the matching statement text view toggles
	 * each one open or closed.
	 */
	private View mStatement2FullText;
	private View mStatement1FullText;
	private View mStatement3FullText;

	/** Az aktuális mód, regisztráció vagy szerkesztés */
	private String mMode;

	/** Az aktuális cím */
	private String mTitle;

	/** Email cím szövegmező */
	private TextView mEmailText;

	/** Név szövegmező */
	private TextView mNameText;

	/** Jelszó szöveg */
	private TextView mPasswordTextView1;

	/** Jelszó megerősítés szöveg */
	private TextView mPasswordTextView2;

	/** Jelszó szövegmező */
	private EditText mPasswordText1;

	/** Jelszó megerősítés szövegmező */
	private EditText mPasswordText2;

	/** Regisztráció gomb */
	private Button mRegisterButton;

	/** Végzettség választó */
	private Button mChooseQualification;

	/** Nyelv választó */
	private Button mChooseLanguage;

	/** Tapasztalat választó */
	private Button mChooseExperience;

	/** Lakóhely választó */
	private Button mChooseLocation;

	/** Nyilatkozat 1 */
	private CheckBox mStatement1;

	/** Nyilatkozat 2 */
	private CheckBox mStatement2;

	/** Nyilatkozat 3 */
	private CheckBox mStatement3;

	/** Jelenleg dolgozik */
	private CheckBox mStatement4;

	/**Nyilatkozat 1 szöveg*/
	private TextView mStatement1Text;
	
	/**Nyilatkozat 2 szöveg*/
	private TextView mStatement2Text;
	
	/**Nyilatkozat 3 szöveg*/
	private TextView mStatement3Text;
	
	/**Regisztráció adatok*/	
	private RegistrationParamsResponseVO.Result registrationParams;
	
	/**True ha a regisztráció utáni automatikus bejelentkezés van folyamatban.*/
	private boolean silentLogin = false;
	
	/**Regisztráció downloader*/
	private SaveUserDownloader mSaveUserDownloader = new SaveUserDownloader();
	
	/**Szerkesztés küldése downloader*/
	private ModifyUserDownloader mModifyUserDownloader = new ModifyUserDownloader();
	
	/**Belépés downloader*/
	private LoginUserDownloader mLoginUserDownloader = new LoginUserDownloader();
	
	/** Választott végzettség ID-ja */
	private final ArrayList<String> selectedQualificationId = new ArrayList<String>();
	
	/** Választott nyelv ID-ja */
	private final ArrayList<String> selectedLanguageId = new ArrayList<String>();
	
	/** Választott tapasztalat ID-ja */
	private final ArrayList<String> selectedExperienceId = new ArrayList<String>();
	
	/** Választott lakoho ID-ja */
	private final ArrayList<String> selectedLocationId = new ArrayList<String>();
	
	/** Id list of selected sectors */
	private ArrayList<String> selectedSectorsIds = new ArrayList<String>();
		
    /**Az aktuális választási lista értékét megjelenítő gomb*/
    private Button actualBtn;

    /**Az aktuális választási lista elemei*/
    private ArrayList<String[]> actualItemsArrayList;

    /**Az aktuális választási listában a választott elemek listája*/
    private ArrayList<String> actualSelIdList;
    
    /**Az aktuális választási listaolvazói ablak címe*/
    private String actTitle;
    
    /**Az aktuális választási listánál az összes kijelölése lehetséges-e*/
    private Boolean actSelectAll;

    /**Az aktuális választási listánál lehet-e több elemet kijelölni*/
    private Boolean actMultiSelect;

    /**Szekciók*/
    private ExpandableListView mListView;
    /**
     * Built in onCreateView around selectedSectorsIds and filled with sectors by
     * registrationParamsReady, so sector choices and the id list are tied to the same list object.
     */
    private ExpandableListAdapter adapter;
    
	/**
	 * Factory for registration mode: the bottom button validates all fields, statements included,
	 * and calls saveUser.
	 */
	public static RegisterFragment newInstance() {
		final RegisterFragment registerFragment = new RegisterFragment();
		registerFragment.mMode = MODE_NEW;
		return registerFragment;
	}

	/**
	 * Factory for edit mode: the bottom button gets the save label and the modifyRegistration
	 * handler, and the form is filled from the loaded user.
	 */
	public static RegisterFragment newEditInstance() {
		final RegisterFragment registerFragment = new RegisterFragment();
		registerFragment.mMode = MODE_EDIT;
		return registerFragment;
	}

	/**
	 * Inflates the list root, header and footer separately, wires every widget, and then starts
	 * loading data for the current mode; the mode field must already be set by a factory method,
	 * or neither button listener is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTitle = getResources().getString(R.string.title_registration);
		getActivity().setTitle(mTitle);

		// The three layouts are inflated with no parent because header and footer are added to the
		// list view below instead of to a container.
		final View root = inflater.inflate(R.layout.register_fragment, null);
		
		View header = inflater.inflate(R.layout.register_fragment_header, null);
		View footer = inflater.inflate(R.layout.register_fragment_footer, null);
		
		mEmailText = (TextView) header.findViewById(R.id.emailText);
		mNameText = (TextView) header.findViewById(R.id.nameText);
		mPasswordTextView1 = (TextView) header.findViewById(R.id.passwordTextView1);
		mPasswordTextView2 = (TextView) header.findViewById(R.id.passwordTextView2);
		mPasswordText1 = (EditText) header.findViewById(R.id.passwordText1);
		mPasswordText2 = (EditText) header.findViewById(R.id.passwordText2);
		mRegisterButton = (Button) root.findViewById(R.id.registerButton);
		// The button gets its label and click handler by mode; any other mode value leaves it with
		// no listener.
		if (MODE_NEW.equals(mMode)) {
			mRegisterButton.setOnClickListener(registration);
		} else if (MODE_EDIT.equals(mMode)) {
			mRegisterButton.setText(getString(R.string.button_mentes));
			mRegisterButton.setOnClickListener(modifyRegistration);
		}

		mChooseQualification = (Button) header.findViewById(R.id.chooseQualification);
		mChooseQualification.setOnClickListener(select);
		mChooseLanguage = (Button) header.findViewById(R.id.chooseLanguage);
		mChooseLanguage.setOnClickListener(select);
		mChooseExperience = (Button) header.findViewById(R.id.chooseExperience);
		mChooseExperience.setOnClickListener(select);
		mChooseLocation = (Button) header.findViewById(R.id.chooseLocation);
		mChooseLocation.setOnClickListener(select);

		mStatementLayout = (LinearLayout) footer.findViewById(R.id.statementLayout);
		mStatement1 = (CheckBox) footer.findViewById(R.id.statement1);
		mStatement2 = (CheckBox) footer.findViewById(R.id.statement2);
		mStatement3 = (CheckBox) footer.findViewById(R.id.statement3);
		mStatement4 = (CheckBox) footer.findViewById(R.id.statement4);
		mStatement1FullText = footer.findViewById(R.id.statement1FullText);
		mStatement1Text = (TextView) footer.findViewById(R.id.statement1Text);
		// Tapping the short statement text collapses the full text if it is visible and expands it
		// otherwise; the same pattern repeats for statements 2 and 3.
		mStatement1Text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStatement1FullText.getVisibility() == View.VISIBLE) {
					Utils.collapse(mStatement1FullText);
				} else {
					Utils.expand(mStatement1FullText);
				}
			}
		});
		mStatement2FullText = footer.findViewById(R.id.statement2FullText);
		mStatement2Text = (TextView) footer.findViewById(R.id.statement2Text);
		mStatement2Text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStatement2FullText.getVisibility() == View.VISIBLE) {
					Utils.collapse(mStatement2FullText);
				} else {
					Utils.expand(mStatement2FullText);
				}
			}
		});
		mStatement3FullText = footer.findViewById(R.id.statement3FullText);
		mStatement3Text = (TextView) footer.findViewById(R.id.statement3Text);
		TextView linkedTextView = (TextView) footer.findViewById(R.id.statement3FullTextLink);
		// LinkMovementMethod makes links in this text view respond to taps.
		linkedTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mStatement3Text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStatement3FullText.getVisibility() == View.VISIBLE) {
					Utils.collapse(mStatement3FullText);
				} else {
					Utils.expand(mStatement3FullText);
				}
			}
		});
		
        mListView = (ExpandableListView) root.findViewById(R.id.listView);
        // Header and footer are passed with isSelectable false so they scroll with the list but do
        // not react as list items.
        mListView.addHeaderView(header, null, false);
        mListView.addFooterView(footer, null, false);
        adapter = new ExpandableListAdapter(getActivity(), selectedSectorsIds, "");
        mListView.setAdapter(adapter);
        int win_width = Utils.getWidth(getActivity());
        // Places the group indicator in the rightmost 50 pixels: on a 1080-pixel-wide window it
        // spans 1030 to 1080.
        mListView.setIndicatorBounds(win_width - 50, win_width);
        
    	// New mode only needs the registration parameters; edit mode first loads the user and
    	// fills the form in the callback, where the parameters are also read.
    	if (MODE_NEW.equals(mMode)) {
    		setRegistrationParams();
	    } else if (MODE_EDIT.equals(mMode)) {
			final OnCallbackInterface fillUserData = new OnCallbackInterface() {

				@Override
				public void onCallback() {
		    		fillUserData();
				}
			};
	    	((ProfessionFragmentActivity) getActivity()).loadUser(SILENT, fillUserData);
	    }
		
		return root;
	}

	/**Googel analytics*/
	@Override
	public void onStart() {
		// The screen view is tracked before the superclass onStart runs.
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.REGISZTRACIO);
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns the title set in onCreateView, or a title set later through setTitle.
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
	 * Uses the shared parameter helper at once if it is ready; otherwise it registers a ready
	 * listener and an error listener before calling load, so the result of the load has somewhere
	 * to go.
	 */
	private void setRegistrationParams() {		
		if (ParametersDownloderHelper.getInstance().isReady()) {
			registrationParamsReady();
		} else {
			ParametersDownloderHelper.getInstance().setOnParamsReadyListener(new OnParamsReadyListener() {				
				@Override
				public void paramsReady() {
					registrationParamsReady();
				}
			});
			ParametersDownloderHelper.getInstance().setOnDownloadErrorListener(new OnDownloadErrorListener() {				
				@Override
				public void downloadError() {
					// A failed download offers a retry dialog whose retry button calls this method
					// again.
					askReloadParams();					
				}
			});
			ParametersDownloderHelper.getInstance().load(getActivity(), false);
		}
	}
	
	/**If regirstration params are ready the dependent data is filled*/
	private void registrationParamsReady() {
		// Stores the parameter lists that the choice dialogs and button titles read, then fills
		// the sector adapter from the main and child sectors with selectedSectorsIds as the
		// selection list.
		registrationParams = ParametersDownloderHelper.getInstance().getRegistrationParams();
		Utils.setExpandableListAdapter(ParametersDownloderHelper.getInstance().getMainSectors(), 
				ParametersDownloderHelper.getInstance().getChildrenSectors(), adapter, selectedSectorsIds);		
	}

	/**
	 * Edit-mode fill: reads the activity's user, loads the registration parameters first because
	 * the button titles below look up names in them, then hides the statements and password fields
	 * and locks email and name.
	 */
	private void fillUserData() {
		User mUser = ((ProfessionFragmentActivity)getActivity()).getUser_2();	
		registrationParamsReady();
		mStatementLayout.setVisibility(View.GONE);
		mPasswordTextView1.setVisibility(View.GONE);
		mPasswordTextView2.setVisibility(View.GONE);
		mPasswordText1.setVisibility(View.GONE);
		mPasswordText2.setVisibility(View.GONE);
		mEmailText.setEnabled(false);
		mEmailText.setText(mUser.getEmail());
		mNameText.setEnabled(false);
		mNameText.setText(mUser.getName());
		// The stored single ids are added to the selection lists, so these lists hold the user's
		// values when the modify request reads them with get(0).
		selectedQualificationId.add(mUser.getQual_id());
		mChooseQualification.setText(Utils.getButtonTitle(registrationParams.getQualificationList(), 
				selectedQualificationId, getString(R.string.register_qualific), getActivity()));
		selectedLanguageId.addAll(mUser.getLang());
		mChooseLanguage.setText(Utils.getButtonTitle(registrationParams.getLangList(), 
				selectedLanguageId, getString(R.string.register_language), getActivity()));
		selectedExperienceId.add(mUser.getExperience_id());
		mChooseExperience.setText(Utils.getButtonTitle(registrationParams.getExperienceList(), 
				selectedExperienceId, getString(R.string.register_experience), getActivity()));
		selectedLocationId.add(mUser.getLocation_id());
		mChooseLocation.setText(Utils.getButtonTitle(registrationParams.getLocationList(), 
				selectedLocationId, getString(R.string.register_residence), getActivity()));
		mNameText.setText(mUser.getName());
		// The server flag is a string: only "1" ticks the currently-working box.
		mStatement4.setChecked("1".equals(mUser.getCurrently_working()));
		// The adapter marks the user's sectors and returns group positions; each returned group is
		// expanded so the chosen sectors are visible.
		ArrayList<Integer> positions = adapter.setDefaultSelections(mUser.getSector());
        if ((positions != null) && (positions.size() > 0)) {
	        for (Integer position : positions) {
        		mListView.expandGroup(position);
	        }
        }
	}
	
	/**Nyilatkozatok layout-ja */
	private LinearLayout mStatementLayout;
	
	/** Regisztrációs adatok küldése */
	private void saveUser() {
		// Sends the registration request: the downloader reports to mSaveUserDownloader, whose
		// refresh calls this method again to rebuild the request from the current fields.
		final ProfJsonApiDownloader<SaveUserResponseVO> dld =
				new ProfJsonApiDownloader<SaveUserResponseVO>(
						getActivity(),
						mSaveUserDownloader);

		SaveUserRequestVO.User user = new SaveUserRequestVO.User();
		user.setEmail(mEmailText.getText().toString());
		user.setName(mNameText.getText().toString());
		user.setPassword(mPasswordText1.getText().toString());
	    // get(0) needs non-empty lists; the registration handler only calls saveUser when all four
	    // lists are non-empty.
	    user.setQual_id(selectedQualificationId.get(0));
	    user.setLocation_id(selectedLocationId.get(0));
	    user.setExperience_id(selectedExperienceId.get(0));
	    user.setLang(selectedLanguageId);
	    user.setSector(selectedSectorsIds);
	    // The checkbox is sent as "1" or "0", matching the "1" check in fillUserData.
	    user.setCurrently_working(mStatement4.isChecked() ? "1" : "0");
	    SaveUserRequestVO saveUserRequestVO = new SaveUserRequestVO(user);
		dld.execute(saveUserRequestVO);
	}
	
	/** Regisztrációs adatok módosítakor küldése */
	private void modifyUser() {
		final ProfJsonApiDownloader<ModifyUserResponseVO> dld =
				new ProfJsonApiDownloader<ModifyUserResponseVO>(
						getActivity(),
						mModifyUserDownloader);

		ModifyUserRequestVO.User user = new ModifyUserRequestVO.User();
	    user.setQual_id(selectedQualificationId.get(0));
	    user.setLocation_id(selectedLocationId.get(0));
	    user.setExperience_id(selectedExperienceId.get(0));
	    user.setLang(selectedLanguageId);
		user.setSector(selectedSectorsIds);
	    user.setCurrently_working(mStatement4.isChecked() ? "1" : "0");
    	user.setScenario("user");
	    ModifyUserRequestVO modifyUserRequestVO = new ModifyUserRequestVO(
	    		((ProfessionFragmentActivity) getActivity()).getUserEmail(),
	    		((ProfessionFragmentActivity) getActivity()).getUserToken(),
	    		user
			);			
		dld.execute(modifyUserRequestVO);
	}
	
	/** Belépési adatok küldése */
	private void login() {
		final ProfJsonApiDownloader<LoginUserResponseVO> dld =
				new ProfJsonApiDownloader<LoginUserResponseVO>(
						getActivity(),
						mLoginUserDownloader);
		
		LoginUserRequestVO loginUserVO = new LoginUserRequestVO(
				mEmailText.getText().toString(),
				mPasswordText1.getText().toString()
			);
		dld.execute(loginUserVO);
	}
	
	/**Regisztráció */
	private final View.OnClickListener registration = new View.OnClickListener() {

		// Runs every check and collects all messages in one buffer, so the user sees every problem
		// in a single alert; the request is sent only if the buffer stays empty.
		@Override
		public void onClick(View v) {
			StringBuffer error = new StringBuffer();
			
			//Ellenőrzés
			if (Utils.isEmpty(mEmailText.getText())) {
				Utils.addErrorText(error, getString(R.string.register_email_req));
			} else if (!Utils.isValidEmailAddress(mEmailText.getText().toString())) {
				Utils.addErrorText(error, getString(R.string.register_invalid_email));
			}
			
			//Ellenőrzés
			if (Utils.isEmpty(mNameText.getText())) {
				Utils.addErrorText(error, getString(R.string.register_name_req));
			}
			
			//Ellenőrzés
			if (Utils.isEmpty(mPasswordText1.getText())) {
				Utils.addErrorText(error, getString(R.string.register_password_req));
			}
			
			//Ellenőrzés
			if (Utils.isEmpty(mPasswordText2.getText())) {
				Utils.addErrorText(error, getString(R.string.register_password2_req));
			}
			
			//Ellenőrzés
			if (!mPasswordText1.getText().toString().equals(mPasswordText2.getText().toString())) {
				Utils.addErrorText(error, getString(R.string.register_passwords_do_not_match));
			}			

			//Ellenőrzés
			if (!Utils.isPureAscii(mPasswordText1.getText().toString())) {
				Utils.addErrorText(error, getString(R.string.register_password_contains_invalid_chars));
			}			
			
			//Ellenőrzés
			if (selectedExperienceId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_exprience_req));
			}
			
			//Ellenőrzés
			if (selectedLocationId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_residence_req));
			}
			
			//Ellenőrzés
			if (selectedQualificationId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_qualific_req));
			}
			
			//Ellenőrzés
			if (selectedLanguageId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_language_req));
			}
			
			//Ellenőrzés
	        adapter.setSelectedItems();
			if (selectedSectorsIds.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_main_sectors_req));
			}
			
			//Ellenőrzés
			if (!mStatement1.isChecked() || !mStatement2.isChecked() || !mStatement3.isChecked()) {
				Utils.addErrorText(error, getString(R.string.register_statement_req));
			}
			
			//Ellenőrzés
			if (!mStatement1.isChecked()) {
				Utils.addErrorText(error, getString(R.string.register_statement1_req));
			}
			
			//Ellenőrzés
			if (!mStatement2.isChecked()) {
				Utils.addErrorText(error, getString(R.string.register_statement2_req));
			}
			
			//Ellenőrzés
			if (!mStatement3.isChecked()) {
				Utils.addErrorText(error, getString(R.string.register_statement3_req));
			}
			
			if (error.length() > 0) {
				Utils.getInstance().showAlertDialog(getActivity(), getString(R.string.register_req_field_error), error.toString());
			} else {
				saveUser();
			}
		}

	};

	/**Regisztráció módosítás */
	private final View.OnClickListener modifyRegistration = new View.OnClickListener() {

		// Edit-mode validation: email, name, passwords and statements are hidden or locked here,
		// so only the choices and sectors are checked before modifyUser.
		@Override
		public void onClick(View v) {
			StringBuffer error = new StringBuffer();
			
			//Ellenőrzés
			if (selectedExperienceId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_exprience_req));
			}
			
			//Ellenőrzés
			if (selectedLocationId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_residence_req));
			}
			
			//Ellenőrzés
			if (selectedQualificationId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_qualific_req));
			}
			
			//Ellenőrzés
			if (selectedLanguageId.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_language_req));
			}
			
			//Ellenőrzés
	        adapter.setSelectedItems();
			if (selectedSectorsIds.size() == 0) {
				Utils.addErrorText(error, getString(R.string.register_main_sectors_req));
			}
			
			if (error.length() > 0) {
				Utils.getInstance().showAlertDialog(getActivity(), getString(R.string.register_req_field_error), error.toString());
			} else {
				modifyUser();
			}
		}

	};
	
	/**Listat megjelenito ablak gombja*/
	private final OnClickListener select = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			
	        // Reset on every click so settings from the previous list do not carry over; only the
	        // language case turns multi-select on.
	        actMultiSelect=false;
	        actSelectAll=false;
			switch (v.getId()) {
				case R.id.chooseQualification:
					actualSelIdList = selectedQualificationId;
					// Reading the lists needs registrationParams, which registrationParamsReady
					// sets.
					actualItemsArrayList = registrationParams.getQualificationList();
					actTitle = getString(R.string.register_qualific);
					break;
				case R.id.chooseLanguage:
					actualSelIdList = selectedLanguageId;
					actualItemsArrayList = registrationParams.getLangList();
					actTitle = getString(R.string.register_language);
					actMultiSelect=true;
					break;
				case R.id.chooseExperience:
					actualSelIdList = selectedExperienceId;
					actualItemsArrayList = registrationParams.getExperienceList();
					actTitle = getString(R.string.register_experience);
					break;
				case R.id.chooseLocation:
					actualSelIdList = selectedLocationId;
					actualItemsArrayList = registrationParams.getLocationList();
					actTitle = getString(R.string.register_residence);
					break;
			}
	        actualBtn = (Button)v;
			// An empty item list means the parameter lists did not load, so a warning is shown
			// instead of the dialog.
			if (actualItemsArrayList.size() == 0) {
				//Töltési hiba
				Utils.getInstance().showAlertDialog(getActivity(),
						getString(R.string.dialog_title_warning),
						getString(R.string.search_select_list_download_error));
			} else {			
				if (actSelectAll) {
					String[] seleactALlRecord = new String[2];
					seleactALlRecord[0] = "-1";
					seleactALlRecord[1] = getString(R.string.search_select_all_option);
					actualItemsArrayList.add(0,seleactALlRecord);
				}
				
				final CustomDialog dialog = new CustomDialog((getActivity()));
				dialog.setIcon(R.drawable.ic_dialog_icon_select);
				dialog.setTitle(actTitle);
				dialog.setSeparatorVisible(true);
				dialog.setMultiselect(actMultiSelect);
				
				dialog.addButton(getActivity().getString(android.R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Legfeljebb 4 elem választható
						if (dialog.getSelectedItemsId().size() > 4) {
							final CustomDialog alertDialog = new CustomDialog((getActivity()));
							alertDialog.setIcon(R.drawable.ic_dialog_icon_alert);
							alertDialog.setTitle(getString(R.string.dialog_title_warning));	
							alertDialog.setMessage(getString(R.string.dialog_too_much_mess));
								alertDialog.addButton(getString(android.R.string.ok), new OnClickListener() {									
									@Override
									public void onClick(View vWar) {
										alertDialog.dismiss();
									}
								}, 50);
							alertDialog.build();
							alertDialog.show();
						} else {
							// With nothing selected the button shows the list title again;
							// otherwise it shows the selected item titles.
							if (dialog.getSelectedItemsTitle().equals("")) {
								actualBtn.setText(actTitle);
							} else {								
								actualBtn.setText(dialog.getSelectedItemsTitle2());
							}
							
							// Points actualSelIdList at the dialog's selection before closing the
							// dialog.
							actualSelIdList = dialog.getSelectedItemsId();								
							dialog.dismiss();
						} 
					}
				}, 50);
				// The dialog receives the current selection so items chosen earlier appear ticked.
				dialog.setList(actualItemsArrayList, actualSelIdList, actSelectAll);
				dialog.build();
				dialog.show();
			}
		}
	};

	@Override
	public void leave() {
	}
	
	/**Belépés küldése downloader osztály*/
	private class LoginUserDownloader implements ProfJsonApiDownloaderInterface<LoginUserResponseVO> {

		@Override
		public void downloadOk(final LoginUserResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			if (responseVO.result.isSucces()) {
				//Sikeres belépés
				Log.d("profession", "Login ok");
				// Both paths pass the entered email with the returned token and activation flag to
				// the activity; the non-silent path waits for the user to tap OK.
				if (silentLogin) {
					((ProfessionFragmentActivity) getActivity()).loginAndSetStartPosition(mEmailText.getText().toString(),
							responseVO.result.token,
							responseVO.result.activated, null);		
				} else {
					Utils.getInstance().showAlertDialog(getActivity(),
							getActivity().getString(R.string.dialog_title_info),
							getActivity().getString(R.string.login_success),
							new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((ProfessionFragmentActivity) getActivity()).loginAndSetStartPosition(mEmailText.getText().toString(),
										responseVO.result.token,
										responseVO.result.activated, null);							
							}
						}	
					);
				}
			} else {
				//Sikertelen belépés, ezen a ponton nem ilyen fordulhat elő, az adatok nem jók 
				Utils.getInstance().showAlertDialog(getActivity(),
						getActivity().getResources().getString(R.string.login_error_title),
						getActivity().getResources().getString(R.string.login_error_message));		
			}
		}

		@Override
		public void downloadCancel(final Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			// Only a cancel not made by the user asks for a reload; a user cancel is left alone.
			if (!fromUser) {
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
		}

		@Override
		public Class<LoginUserResponseVO> getClazz() {
			return LoginUserResponseVO.class;
		}
		
		@Override
		public void refresh() {
			// Builds a new login request from the current email and password fields.
			login();			
		}

	}

	/**Módosítás downloader osztály*/
	private class ModifyUserDownloader implements ProfJsonApiDownloaderInterface<ModifyUserResponseVO> {

		@Override
		public void downloadOk(final ModifyUserResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			if ((responseVO != null) && (responseVO.result != null)) {
				if (responseVO.result.isSucces()) {
					Log.d("profession", "modifyUserOk");
					//Megvan a válasz
					User mUser = ((ProfessionFragmentActivity) getActivity()).getUser_2();
					mUser.setQual_id(selectedQualificationId.get(0));
					mUser.setLocation_id(selectedLocationId.get(0));
					mUser.setExperience_id(selectedExperienceId.get(0));
					mUser.setLang(selectedLanguageId);
					mUser.setSector(selectedSectorsIds);
					mUser.setCurrently_working(mStatement4.isChecked() ? "1" : "0");							
					// The server messages are joined into the alert title with an empty message;
					// OK navigates back.
					UserHelper.setUserDataFromReqParams(mUser);
					StringBuffer messages = new StringBuffer();
					for (String entry : responseVO.result.message) {
						Utils.addErrorText(messages, entry);
					}
					
					Utils.getInstance().showAlertDialog(getActivity(),
						messages.toString(),
						"",
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((ProfessionFragmentActivity) getActivity()).back();							
							}
						}
					);
				} else {
					//Hibaüzenetes válasz jött
					Log.d("profession", "modifyUserError result found!");
					
					StringBuffer errors = new StringBuffer();
					for (String entry : responseVO.result.message) {
						Utils.addErrorText(errors, entry);
					}
					
					Utils.getInstance().showAlertDialog(getActivity(),
						getString(R.string.register_modify_error),
						errors.toString());
				}
			} else {
				Log.d("profession", "modifyUserError");
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
		}

		@Override
		public void downloadCancel(final Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			if (!fromUser) {
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
		}

		@Override
		public Class<ModifyUserResponseVO> getClazz() {
			return ModifyUserResponseVO.class;
		}

		@Override
		public void refresh() {
			// Rebuilds the modify request from the current selections and sends it again.
			modifyUser();			
		}

	}
	/**Regisztrálás downloader osztály*/
	private class SaveUserDownloader implements ProfJsonApiDownloaderInterface<SaveUserResponseVO> {

		@Override
		public void downloadOk(final SaveUserResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			if ((responseVO != null) && (responseVO.result != null)) {
				if (responseVO.result.isSucces()) {
					Log.d("profession", "registrationOk");
					//Megvan a válasz
					Utils.getInstance().showAlertDialog(getActivity(),
							getString(R.string.register_registration_ok),
							getString(R.string.register_registration_ok_message),
							new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// silentLogin is set before login() so that LoginUserDownloader
								// goes straight to the activity without a second dialog.
								silentLogin = true;
								login();
							}
						}	
					);
				} else {
					//Hibaüzenetes válasz jött
					Log.d("profession", "registrationError result found!");
					
					// Every message in the error result is added to one buffer and shown in one
					// alert.
					StringBuffer errors = new StringBuffer();
					for (String entry : responseVO.result.message) {
						Utils.addErrorText(errors, entry);
					}
					
					Utils.getInstance().showAlertDialog(getActivity(),
						getString(R.string.register_registration_error),
						errors.toString());
				}
			} else {
				Log.d("profession", "registrationError");
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
		}

		@Override
		public void downloadCancel(final Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			if (!fromUser) {
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
		}

		@Override
		public Class<SaveUserResponseVO> getClazz() {
			return SaveUserResponseVO.class;
		}

		@Override
		public void refresh() {
			// Rebuilds the registration request from the current fields and sends it again.
			saveUser();			
		}

	}
    
    /**Paraméterek letöltési hibája esetén újratöltés felkínálása*/
    public void askReloadParams() {
            final CustomDialog dialog = new CustomDialog((getActivity()));
            dialog.setIcon(com.box.androidlib.R.drawable.ic_menu);
            dialog.setTitle(getString(R.string.dialog_title_warning));	
            dialog.setMessage(getString(R.string.dialog_ask_reload_mess));
            dialog.addButton(getString(R.string.dialog_button_again), new OnClickListener() {						
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                            setRegistrationParams();
                    }
            }, 40);
            dialog.addButton(getString(R.string.dialog_button_cancel), new OnClickListener() {						
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                    }
            }, 30);
            dialog.build();
            dialog.show();
    }


}
