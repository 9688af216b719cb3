/*
 * Shows the signed-in user's profile and their uploaded CVs, and lets them open, delete or add
 * CVs. onCreateView builds a ListView with a header holding the profile text fields and a footer
 * holding the delete and add buttons, then starts a user load and a CV list request. Server
 * replies arrive through two inner listener classes: CvListDownloader fills the adapter, and
 * DeleteCvDownloader asks for the list again after a successful delete. On failure, or on a cancel
 * not made by the user, the listener is handed to the host activity's askReload, whose refresh
 * repeats the same request. Every user, token and menu call casts the host activity to
 * ProfessionFragmentActivity, so the fragment only works inside that activity.
 */
package hu.dalronor.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalronor.common.FileHelper;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.FileDownloader;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.CvListRequestVO;
import hu.dalronor.model.apivo.CvListResponseVO;
import hu.dalronor.model.apivo.DeleteCvRequestVO;
import hu.dalronor.model.apivo.DeleteCvResponseVO;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.UserHelper;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.IdValueVOAdapter;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProfileFragment extends Fragment implements EditableFragmentInterface, OnCallbackInterface {
	private TextView mNameText, mEmailText, mQualificText, mLanguageText, mExperienceText, mResidenceText, mRegistrationStateText;
	/**
	 * One listener instance is kept per request kind, so each retry from askReload goes back to
	 * the same object and its refresh method.
	 */
	private CvListDownloader mCvListDownloader = new CvListDownloader();
	private DeleteCvDownloader mDeleteCvDownloader = new DeleteCvDownloader();
	private ListView mListView;
	private Button mDeleteCvButton, mAddNewCvButton;
	private IdValueVOAdapter mAdapter;
	/**
	 * Passed to the activity's changeMenu and reported back through getMenuMode; onCreateView sets
	 * it to the same value again.
	 */
	private int mMenuMode = 2;
	private String mTitle;
	
	@Override
	public void onStart() {
		// Tracks a page view each time the fragment becomes visible, not only when its view is
		// first created.
		AnalyticsManager.getInstance(getActivity()).track(AnalyticsManager.ADATLAP);
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mTitle = getResources().getString(R.string.title_profile);
		getActivity().setTitle(mTitle);
		View root = inflater.inflate(R.layout.profile_fragment, null);
		View header = inflater.inflate(R.layout.profile_fragment_header, null);
		View footer = inflater.inflate(R.layout.profile_fragment_footer, null);
		 mNameText = (TextView) header.findViewById(R.id.nameText);
		 mEmailText = (TextView) header.findViewById(R.id.emailText);
		 mQualificText = (TextView) header.findViewById(R.id.qualificText);
		 mLanguageText = (TextView) header.findViewById(R.id.languageText);
		 mExperienceText = (TextView) header.findViewById(R.id.experienceText);
		 mResidenceText = (TextView) header.findViewById(R.id.residenceText);
		 mRegistrationStateText = (TextView) header.findViewById(R.id.registrationStateText);
		 mDeleteCvButton = (Button) footer.findViewById(R.id.deleteCvButton);
		 mAddNewCvButton = (Button) footer.findViewById(R.id.addNewCvButton);
		 mDeleteCvButton.setOnClickListener(deleteCv);
		 mAddNewCvButton.setOnClickListener(addNewCv);
		 mListView = (ListView) root.findViewById(R.id.listView);
		 // Header and footer are added before setAdapter, which older Android versions require,
		 // and both are passed false so they cannot be selected as list items.
		 mListView.addHeaderView(header, null, false);
		 mListView.addFooterView(footer, null, false);
		 mAdapter = new IdValueVOAdapter(getActivity(),new ArrayList<IdValueVO>());
		 mAdapter.setWithBackground(false);
		 mListView.setAdapter(mAdapter);
		 // Tapping a CV downloads the file and opens it with a matching viewer app
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
	                
	            	// Header and footer rows are registered with null data, and null is never an
	            	// instance of IdValueVO, so taps on them stop here.
	            	if(!(mListView.getItemAtPosition(position) instanceof IdValueVO)){
	            		return;
	            	}
	               
	               IdValueVO idValueVO = (IdValueVO)mListView.getItemAtPosition(position);
	                // The stored URL is cv_url + "/" + filename from the list response, with the
	                // user's email and token appended as query parameters, e.g.
	                // "base/cv.pdf?email=a@b&token=t".
	                String url = idValueVO.getExtra()+"?email="+((ProfessionFragmentActivity) getActivity()).getUserEmail()+"&token="+((ProfessionFragmentActivity) getActivity()).getUserToken();
	                Log.d("profession",String.valueOf(idValueVO.getExtra()));
	                FileDownloader fileDownloader = new FileDownloader(getActivity(), new OnCallbackInterfaceTyped<String>(){

						@Override
						public void onCallback(String fileNameAndPath) {
							try {
								// An empty path from the downloader means the download failed, so
								// an error toast is shown instead of opening a viewer.
								if(Utils.isEmpty(fileNameAndPath)){
									Toast.makeText(getActivity(), getResources().getString(R.string.file_download_error), Toast.LENGTH_SHORT).show();
									return;
								}
								MimeTypeMap myMime = MimeTypeMap.getSingleton();
								String ext = FileHelper.getExtension(fileNameAndPath);
								// The MIME type comes from the file extension. MimeTypeMap returns
								// null for an extension it does not know.
								String type = myMime.getMimeTypeFromExtension(ext);
								Intent newIntent = new Intent();
								newIntent.setAction(android.content.Intent.ACTION_VIEW);
				        		newIntent.setDataAndType(Uri.fromFile(new File(fileNameAndPath)),type);
				        		startActivity(newIntent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), getResources().getString(R.string.no_app_available_to_get_file), Toast.LENGTH_SHORT).show();
							}  
						}
	                	
	                });
	                // The second argument is the filename (extra2), passed alongside the
	                // authenticated URL.
	                fileDownloader.execute(url, (String) idValueVO.getExtra2());
	               
	              
	            }
	        });
		 mMenuMode = 2;
		 ((ProfessionFragmentActivity) getActivity()).changeMenu(mMenuMode);
		((ProfessionFragmentActivity) getActivity()).loadUser(true, new OnCallbackInterface(){

			@Override
			public void onCallback() {
				setFormFromUser();
				
			}
			
		});
		getCvList();
		return root;
	}
	
	public void setFormFromUser() {
		ProfessionFragmentActivity activity = (ProfessionFragmentActivity) getActivity();
		// Whatever user object the activity currently holds; null means it has not been loaded
		// yet.
		UserHelper.User mUser = activity.getUser_2();
		if (mUser != null) {
			mNameText.setText(mUser.getName());
			mEmailText.setText(mUser.getEmail());
			mQualificText.setText(mUser.getQualification());
			mLanguageText.setText(mUser.getLangs());
			mExperienceText.setText(mUser.getExperience());
			mResidenceText.setText(mUser.getLocation());
			// Only the exact string "1" counts as active. Any other value, including null, shows
			// the inactive label.
			mRegistrationStateText.setText(("1".equals(mUser.getActivated())) ? getResources().getString(
					R.string.user_state_active) : getResources().getString(R.string.user_state_inactive));
		}
		else{
			// With no user yet, it loads one and calls this method again. It keeps retrying until
			// a user is available.
			activity.loadUser(true, new OnCallbackInterface(){

				@Override
				public void onCallback() {
					setFormFromUser();	
				}
				
			});
		}
		
		
	}
	
	private class CvListDownloader implements ProfJsonApiDownloaderInterface<CvListResponseVO> {
		@Override
		public void downloadOk(CvListResponseVO responseVO) {
			// A null response is only logged. No retry is offered and the list stays as it was.
			if(responseVO == null){
				Log.d("profession","responseVO is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			else if(responseVO != null && responseVO.result != null && responseVO.result.isSucces()){
				 
					ArrayList<IdValueVO> cvLists = new ArrayList<IdValueVO>();
					// An empty or missing list leaves cvLists empty. It is still passed to the
					// adapter below.
					if(responseVO.result.cvList.list != null && responseVO.result.cvList.list.size() >0){
						for(LinkedHashMap<String, String> data:responseVO.result.cvList.list){
							// Builds each row from the response map: s_emp_doc_id becomes the id,
							// the original name is the label, the full URL is extra and the
							// filename is extra2.
							cvLists.add(new IdValueVO(data.get("s_emp_doc_id"),data.get("orig_system_original_name"), responseVO.result.cvList.cv_url +"/"+ 
									data.get("filename"), data.get("filename")));
						}
					}
					// Runs even when the response holds no CVs, so the last deleted CV goes too.
					mAdapter.addAll(cvLists);
					mAdapter.notifyDataSetChanged();
			}
			else{
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
			
		}
		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession","downloadCancel"); 
			// Cancels made by the user are accepted silently. Any other cancel offers a reload.
			if(!fromUser)
				((ProfessionFragmentActivity) getActivity()).askReload(this);
		}
		@Override
		public Class<CvListResponseVO> getClazz() {
			return CvListResponseVO.class;
		}
		@Override
		public void refresh() {
			// Called by the activity's reload prompt, and repeats the list request with the
			// current email and token.
			getCvList();
			
		}
}
	private class DeleteCvDownloader implements ProfJsonApiDownloaderInterface<DeleteCvResponseVO> {
			@Override
			public void downloadOk(DeleteCvResponseVO responseVO) {
				if(responseVO != null && responseVO.result != null && responseVO.result.isSucces()){
					// After a successful delete, the list is fetched again so the removed CVs
					// disappear from view.
					getCvList();
				}
				else{
					// Shows the server's messages when a result exists, otherwise an empty message
					// under the error title.
					Utils.showAlertDialog(getActivity(),getString(R.string.profile_delete_cv_error),responseVO != null && responseVO.result != null ? responseVO.result.getMessages() : "");
				}
			}
			@Override
			public void downloadCancel(Boolean fromUser) {
				Log.d("profession","downloadCancel"); 
				if(!fromUser)
					((ProfessionFragmentActivity) getActivity()).askReload(this);
			}
			@Override
			public Class<DeleteCvResponseVO> getClazz() {
				return DeleteCvResponseVO.class;
			}
			@Override
			public void refresh() {
				// A retry reads the adapter's current selection again, so it deletes whatever is
				// selected when the user confirms the reload.
				deleteSelecedCv();
				
			}
	}
			
			/**
			 * A new downloader is built on each call, and every call sends the current email and
			 * token from the activity.
			 */
			private void getCvList(){
				ProfJsonApiDownloader<CvListResponseVO> dld = 
						new ProfJsonApiDownloader<CvListResponseVO>(getActivity(),mCvListDownloader);
				 CvListRequestVO cvListRequestVO = new CvListRequestVO( ((ProfessionFragmentActivity) getActivity()).getUserEmail(), ((ProfessionFragmentActivity) getActivity()).getUserToken());
				dld.execute(cvListRequestVO);
			}
			
			private void deleteSelecedCv(){
				// The request carries only each selected item's id, which is the s_emp_doc_id read
				// in CvListDownloader.
				ArrayList<IdValueVO> idValueVOs = mAdapter.getSelectedItemsIds();
				ProfJsonApiDownloader<DeleteCvResponseVO> dld = 
						new ProfJsonApiDownloader<DeleteCvResponseVO>(getActivity(),mDeleteCvDownloader);
				  DeleteCvRequestVO.CvId cvIds = new DeleteCvRequestVO.CvId();
				  ArrayList<String> ids = new ArrayList<String>();
				  for (IdValueVO idValueVO:idValueVOs ){
					  ids.add(idValueVO.getId());
				  }
				  cvIds.setId(ids);
				 DeleteCvRequestVO deleteCvRequestVO = new DeleteCvRequestVO( ((ProfessionFragmentActivity) getActivity()).getUserEmail(), ((ProfessionFragmentActivity) getActivity()).getUserToken(),cvIds);
				dld.execute(deleteCvRequestVO);
			}
	@Override
	public void onClickEdit() {
		// Opens the registration screen in edit mode in place of this fragment.
		RegisterFragment registerFragment = RegisterFragment.newEditInstance();
		Utils.switchFragment(getActivity(), registerFragment);	
	}
	@Override
	public void onClickDelete() {
		
	}
	@Override
	public int getMenuMode() {
		return mMenuMode;
	}
	private final View.OnClickListener deleteCv = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing is selected, so no confirmation dialog appears and no request is sent.
			if(mAdapter.getSelectedItemsIds() == null || mAdapter.getSelectedItemsIds().size()<=0){
				return;
			}
			StringBuffer sb = new StringBuffer();
			for(IdValueVO idValueVO : mAdapter.getSelectedItemsIds()){
				sb.append(idValueVO.getValue()).append(" \n");
			}
			// Removes the trailing separator. Two selected CVs "a.pdf" and "b.doc" build "a.pdf
			// \nb.doc \n", which becomes "a.pdf \nb.doc". The check above makes sure at least one
			// separator exists.
			sb.delete(sb.lastIndexOf(" \n"),sb.length());
			   Utils.showConfirmOkCancelDialog(getActivity(),
			   getString(R.string.profile_confirm_delete_title),
			   sb.toString(),
			   new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The delete request is sent only when the user confirms the dialog that
		            	// lists the selected CV names.
		            	deleteSelecedCv();	
		            }
		});
			
		}
	};

	@Override
	public void onCallback() {
		setFormFromUser();	
		getCvList();
		
	}
	
	private final View.OnClickListener addNewCv = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Replaces this fragment with the CV selector screen for uploading a new CV.
			CVSelectorFragment cvSelectorFragment = CVSelectorFragment.newInstance();
			Utils.switchFragment(getActivity(), cvSelectorFragment);
		}
	};
	@Override
	public String getTitle() {
		// Set from the profile title resource in onCreateView, and can be overwritten through
		// setTitle.
		return mTitle;
	}
	@Override
	public void setTitle(String title) {
		mTitle=title;
		
	}
	@Override
	public void leave() {
		
	}
}
