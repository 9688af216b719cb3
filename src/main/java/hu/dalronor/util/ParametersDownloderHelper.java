/*
 * Downloads and holds in one shared instance the registration parameters, newsletter parameters,
 * main and child sectors, and four search-option lists (regions, qualifications, languages,
 * position levels). load starts all seven downloads side by side. Each success callback stores its
 * part and calls onDownloadOk, which marks the helper ready and calls the ready listener only once
 * every part is present. A failure cancels every task and goes through onDownloadError, which
 * reports once per load. Callers set listeners before load and read results through the getters
 * after paramsReady.
 */
package hu.dalronor.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import hu.dalronor.event.DonwloaderInterface;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.Downloader;
import hu.dalronor.model.DownloaderJson;
import hu.dalronor.model.DownloaderParam;
import hu.dalronor.model.JSONToMainSectors;
import hu.dalronor.model.JSONToSectors;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.NewsletterParamsRequestVO;
import hu.dalronor.model.apivo.NewsletterParamsResponseVO;
import hu.dalronor.model.apivo.RegistrationParamsRequestVO;
import hu.dalronor.model.apivo.RegistrationParamsResponseVO;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Map;

public class ParametersDownloderHelper {

	public interface OnParamsReadyListener{
		void paramsReady();
	}
	
	public interface OnDownloadErrorListener{
		void downloadError();
	}
	
	/**
	 * The single instance; its data and ready flag outlive any one Activity passed to load.
	 */
	private static ParametersDownloderHelper sInstance;
	
	private ProfJsonApiDownloader<RegistrationParamsResponseVO> dldRegistrationParams;
	private ProfJsonApiDownloader<NewsletterParamsResponseVO> dldNewsletterParams;

	private Downloader dldLocationDownloader;
	private Downloader dldQualificationDownloader;
	private Downloader dldLanguageDownloader;
	private Downloader dldExperienceDownloader;
	
	/**
	 * Callback objects of the current tasks; the cancel callbacks compare themselves with these
	 * fields to tell the current load from a replaced one.
	 */
	private RegistrationParamsDownloader mRegistrationParamsDownloader;
	private NewsletterParamsDownloader mNewsletterParamsDownloader;
	private SectorDonwloader mSectorDonwloader;
	
	private Downloader sectorDownloader;
	
	private RegistrationParamsResponseVO.Result registrationParams;
	private NewsletterParamsResponseVO.Result newsletterParams;
	
	private JSONToMainSectors mainSectors=null;
	private JSONToSectors childrenSectors=null;
	
	private OnParamsReadyListener onParamsReadyListener;
	private OnDownloadErrorListener onDownloadErrorListener;
	
	private Context mContext;
	
	private CustomDialog loadingDialog;
	
	/**
	 * Shared with the ParametersDownloader callbacks, which clear and refill them in place, so a
	 * list returned by a getter changes contents on each load rather than being replaced.
	 */
	private ArrayList<String[]> locationsId;
	private ArrayList<String[]> qualificationsId;
	private ArrayList<String[]> languagesId;
	private ArrayList<String[]> positionsId;
	
	/**
	 * errorShown limits onDownloadError to one prompt and one listener call per load, since
	 * several downloads can fail in the same load; mBackground and mAskReload keep the last load
	 * flags for reLoad.
	 */
	private boolean errorShown;
	private boolean mBackground;
	private boolean mAskReload;
	
	/**
	 * Set only in onDownloadOk and never cleared here, so after the first complete load every
	 * later load skips the downloads and reports success at once.
	 */
	private boolean ready;
	
	private ParametersDownloderHelper(){
		locationsId = new ArrayList<String[]>();
		qualificationsId = new ArrayList<String[]>();
		languagesId = new ArrayList<String[]>();
		positionsId = new ArrayList<String[]>();
		
		mRegistrationParamsDownloader = new RegistrationParamsDownloader();
		mNewsletterParamsDownloader = new NewsletterParamsDownloader();
		mSectorDonwloader = new SectorDonwloader();
		
		dldRegistrationParams = null;
		dldNewsletterParams = null;
		dldLocationDownloader = null;
		dldQualificationDownloader = null;
		dldLanguageDownloader= null;
		dldExperienceDownloader= null;
		
		sectorDownloader = null;
		mainSectors = null;
		childrenSectors = null;
		
		loadingDialog = null;
		errorShown =false;
		
		mBackground = false;
		mAskReload = false;
		
		ready = false;
	}
	
	public static ParametersDownloderHelper getInstance(){
		if ( sInstance == null) 
			sInstance = new ParametersDownloderHelper();
		return sInstance;
	}
	
	public void setOnParamsReadyListener(OnParamsReadyListener onParamsReadyListener){
		this.onParamsReadyListener = onParamsReadyListener;
	}
	
	public void setOnDownloadErrorListener(OnDownloadErrorListener onDownloadErrorListener){
		// A new listener clears errorShown so that the next failure is reported to it.
		errorShown = false;
		this.onDownloadErrorListener = onDownloadErrorListener;
	}
	
	public RegistrationParamsResponseVO.Result getRegistrationParams(){
		return registrationParams;
	}
	
	public NewsletterParamsResponseVO.Result getNewsletterParams(){
		return newsletterParams;
	}
	
	public JSONToMainSectors getMainSectors(){
		return mainSectors;
	}
	
	public JSONToSectors getChildrenSectors(){
		return this.childrenSectors;
	}
	
	/**
	 * Returns the keys of the child map stored under groupId, or an empty list while child sectors
	 * are not loaded or the group has no children.
	 */
	public ArrayList<String> getGroupChildrenIds(final String groupId ){
		final ArrayList<String> res = new ArrayList<String>();
		if (childrenSectors!= null && childrenSectors.result!= null && childrenSectors.result.size()>0 && childrenSectors.result.get(groupId) != null){
			for (Map.Entry<String, String> group :	childrenSectors.result.get(groupId).entrySet()) {
				res.add(group.getKey());
			}
		}
		return res;
	}
	
	public ArrayList<String[]> getLocationsId(){
		return locationsId;
	}
	
	public ArrayList<String[]> getQualificationsId(){
		return qualificationsId;
	}
	
	public ArrayList<String[]> getLanguagesId(){
		return languagesId;
	}
	
	public ArrayList<String[]> getPositionsId(){
		return this.positionsId;
	}
	
	public boolean isReady(){
		return ready;
	}
	
	/**
	 * Repeats the last load with the same Context and flags; the retry button of the reload prompt
	 * calls it.
	 */
	private void reLoad(){
		load(mContext, mBackground, mAskReload);
	}
	
	public void load(final Context context, final boolean background){
		load(context, background, false);
	}
	
	/**
	 * background skips the loading dialog, and askReload makes a failure offer a retry prompt. Any
	 * dialog left open by an earlier load is closed and errorShown is cleared before anything
	 * starts.
	 */
	public void load(final Context context, final boolean background, final boolean askReload){
		
		mBackground = background;
		mAskReload = askReload;
		
		closeLoadingDialog();
		
		errorShown = false;
		
		mContext = context;
		
		if (!ready){
			if (!background){
				loadingDialog = new CustomDialog(context);
				loadingDialog.setLoading(R.string.dialog_loading_info, true);
				loadingDialog.setCancelable(false);
				// This button stops every task but does not call the error listener.
				loadingDialog.addButton(context.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadingDialog.hide();
						loadingDialog.dismiss();
						cancelAllDownloadThread();
						
					}
				}
				, 20);
				
				loadingDialog.build();
				loadingDialog.show();
			}
			
			// Cancels the previous task before this field is replaced, so the earlier request no
			// longer runs behind the new one. Each load gets new callbacks, and the cancel callback
			// of a replaced task is ignored, so it does not cancel this load.
			if (dldRegistrationParams != null ){
				dldRegistrationParams.cancel(true);
			}
			mRegistrationParamsDownloader = new RegistrationParamsDownloader();
			// The Context is cast to Activity here and for every downloader below, so load needs
			// an Activity whenever the data is not ready yet.
			dldRegistrationParams = new ProfJsonApiDownloader<RegistrationParamsResponseVO>((Activity)mContext, mRegistrationParamsDownloader);
			final RegistrationParamsRequestVO registrationParamsRequestVO = new RegistrationParamsRequestVO();
			dldRegistrationParams.setDialogDisabled(true);
			dldRegistrationParams.execute((RequestVO) registrationParamsRequestVO);

			if (dldNewsletterParams != null ){
				dldNewsletterParams.cancel(true);
			}
			mNewsletterParamsDownloader = new NewsletterParamsDownloader();
			dldNewsletterParams = new ProfJsonApiDownloader<NewsletterParamsResponseVO>((Activity)mContext, mNewsletterParamsDownloader);
			final NewsletterParamsRequestVO newsletterParamsRequestVO = new NewsletterParamsRequestVO();
			dldNewsletterParams.setDialogDisabled(true);
			dldNewsletterParams.execute((RequestVO) newsletterParamsRequestVO);
			
			if (sectorDownloader != null){
				sectorDownloader.cancel(true);
			}
			// One request yields both sector sets: SectorDonwloader reads the main sectors from
			// res[0] and the child sectors from res[1].
			DownloaderParam param = new DownloaderParam("getMainSectors");
			param.setCacheName("mainsectors");
			mSectorDonwloader = new SectorDonwloader();
			sectorDownloader = new Downloader((Activity) mContext, mSectorDonwloader);
			sectorDownloader.setDialogDisabled(true);
			sectorDownloader.execute(param);
			
			// The four option lists use the same service with a different field value and cache
			// name, and each fills its own shared list through a new ParametersDownloader.
			DownloaderParam paramLocation = new DownloaderParam("getDetailedSearchOptions");
			paramLocation.setCacheName("regions");
			paramLocation.addParam("field", "regions");
			dldLocationDownloader = new Downloader((Activity) mContext, new ParametersDownloader(locationsId));
			dldLocationDownloader.setDialogDisabled(true);
			dldLocationDownloader.execute(paramLocation);
			
			DownloaderParam paramQualification = new DownloaderParam("getDetailedSearchOptions");
			paramQualification.setCacheName("qualifications");
			paramQualification.addParam("field", "qualifications");
			dldQualificationDownloader = new Downloader((Activity) mContext, new ParametersDownloader(qualificationsId));
			dldQualificationDownloader.setDialogDisabled(true);
			dldQualificationDownloader.execute(paramQualification);
			
			DownloaderParam paramLanguage = new DownloaderParam("getDetailedSearchOptions");
			paramLanguage.setCacheName("languages");
			paramLanguage.addParam("field", "languages");
			dldLanguageDownloader = new Downloader((Activity) mContext, new ParametersDownloader(languagesId));
			dldLanguageDownloader.setDialogDisabled(true);
			dldLanguageDownloader.execute(paramLanguage);
			
			DownloaderParam paramExperience = new DownloaderParam("getDetailedSearchOptions");
			paramExperience.setCacheName("positionlevels");
			paramExperience.addParam("field", "positionlevels");
			dldExperienceDownloader = new Downloader((Activity) mContext, new ParametersDownloader(positionsId));
			dldExperienceDownloader.setDialogDisabled(true);
			dldExperienceDownloader.execute(paramExperience);

		}
		else{
			// Already ready: the ready listener is called again at once with the stored data, with
			// no network traffic.
			onDownloadOk();
		}
	}
	
	/**
	 * Runs after each part arrives, so only the call made once all seven are present passes
	 * allDownloadOK. Later calls, such as the one from load, notify the listener again.
	 */
	private void onDownloadOk(){
		if (allDownloadOK()){
			ready = true;
			closeLoadingDialog();
			if (onParamsReadyListener != null)
				onParamsReadyListener.paramsReady();
		}
	}
	
	/**
	 * Closes the dialog on every failure but prompts and notifies only on the first failure of a
	 * load; errorShown then keeps later failures in the same load quiet.
	 */
	private void onDownloadError(){
		closeLoadingDialog();
		if (!errorShown){
			if (mAskReload)
				askReloadParams();
			if (onDownloadErrorListener != null)
				onDownloadErrorListener.downloadError();
		}
		errorShown = true;
		
	}
	
	private void closeLoadingDialog(){
		if (loadingDialog != null){
			if (loadingDialog.isShowing()){
				loadingDialog.hide();
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * The first three tasks are used without a null check; every caller runs after load has
	 * created them.
	 */
	private void cancelAllDownloadThread(){
		dldRegistrationParams.cancel(true);
		dldNewsletterParams.cancel(true);
		sectorDownloader.cancel(true);
		if (dldLocationDownloader != null) dldLocationDownloader.cancel(true);
		if (dldQualificationDownloader != null) dldQualificationDownloader.cancel(true);
		if (dldLanguageDownloader != null) dldLanguageDownloader.cancel(true);
		if (dldExperienceDownloader!= null) dldExperienceDownloader.cancel(true);
	}
	
	/**
	 * The load counts as complete only when all seven parts are present and every option list has
	 * at least one entry.
	 */
	private boolean allDownloadOK(){
		return registrationParams != null && 
				newsletterParams != null && 
				mainSectors != null && 
				this.childrenSectors != null && 
				locationsId != null && locationsId.size() > 0 && 
				qualificationsId != null && qualificationsId.size() > 0 && 
				languagesId != null && languagesId.size() > 0 && 
				positionsId != null && positionsId.size() > 0;
	}
	
	private class RegistrationParamsDownloader implements ProfJsonApiDownloaderInterface<RegistrationParamsResponseVO> {

		@Override
		public void downloadOk(RegistrationParamsResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// A null response or result neither stores data nor reports an error, so the load then
			// waits without finishing.
			if (responseVO != null && responseVO.result != null){
				registrationParams = responseVO.result;
				onDownloadOk();
			}
			
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			if (this != mRegistrationParamsDownloader) return;
			cancelAllDownloadThread();
			onDownloadError();
		}

		@Override
		public Class<RegistrationParamsResponseVO> getClazz() {
			return RegistrationParamsResponseVO.class;
		}

		@Override
		public void refresh() {
			
		}
		
	};
	
	private class NewsletterParamsDownloader implements ProfJsonApiDownloaderInterface<NewsletterParamsResponseVO> {

		@Override
		public void downloadOk(NewsletterParamsResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// As with registration parameters, a null response or result leaves the load
			// unfinished and unreported.
			if (responseVO != null && responseVO.result != null){
				newsletterParams = responseVO.result;
				onDownloadOk();
			}
			
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
			if (this != mNewsletterParamsDownloader) return;
			cancelAllDownloadThread();
			onDownloadError();
			
		}

		@Override
		public Class<NewsletterParamsResponseVO> getClazz() {
			return NewsletterParamsResponseVO.class;
		}

		@Override
		public void refresh() {
			
		}
		
	};
	
	private class SectorDonwloader implements DonwloaderInterface{
			
		@Override
		public void downloadOk(String[] res) {
			try {
				// res[0] holds the main sectors, and res[1] holds the children keyed by group id;
				// a parse error or a missing element ends in the catch.
				mainSectors = new Gson().fromJson(res[0], JSONToMainSectors.class);
				childrenSectors = new Gson().fromJson(res[1], JSONToSectors.class);
				onDownloadOk();
				 
			} catch (Exception e) {
				// Both are cleared so allDownloadOK cannot pass with half-parsed sectors;
				// downloadCancel then reports the failure unless this callback belongs to a
				// replaced task.
				mainSectors = null;
				childrenSectors = null;
				downloadCancel(false);
			}
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			if (this != mSectorDonwloader) return;
			cancelAllDownloadThread();
			onDownloadError();
			
		}
	}
	
	private class ParametersDownloader implements DonwloaderInterface  {

		private ArrayList<String[]> mList;
		
		public ParametersDownloader(ArrayList<String[]> list){
			mList = list;
		}
		
		@Override
		public void downloadOk(String[] res) {
			try {
				// Clearing first means an exception while parsing leaves the list empty. An empty
				// result is handled the same as a failed download.
				mList.clear();
				mList.addAll(DownloaderJson.getInstance().getList(res[0]) );
				if (mList == null || mList.size() == 0){
					downloadCancel(false);
				}
				else {
					onDownloadOk();
				}
			} catch (Exception e) {
				downloadCancel(false);
			}
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			// An emptied list keeps allDownloadOK false until a later load fills it again.
			mList.clear();
			cancelAllDownloadThread();
			onDownloadError();
		}
		
	}
	
	/**
	 * Builds a warning prompt with a retry button that dismisses it and runs reLoad, and a cancel
	 * button that only dismisses it. It uses mContext from the load that failed.
	 */
	private void askReloadParams(){
		
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setIcon(com.box.androidlib.R.drawable.ic_menu);
		dialog.setTitle(mContext.getString(R.string.dialog_title_warning));
		dialog.setMessage(mContext.getString(R.string.dialog_ask_reload_mess));
		dialog.addButton(mContext.getString(R.string.dialog_button_again), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				reLoad();
				
			}
		}
		, 40);
		dialog.addButton(mContext.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			
			}
		}
		, 30);
		dialog.build();
		dialog.show();
	}

}
