/*
 * Keeps a logged-in user's saved advertisements and saved searches in step between the local
 * database and the server. Each sync entry point first sends deletes recorded offline, purges
 * those marked rows, snapshots the local list, then requests the server's list; when that list
 * arrives, an anonymous callback compares the two, storing server-only items locally, pushing
 * unsynced local-only items and dropping synced local-only items. The single-item save and delete
 * methods build a request from the user's email and token and hand it to a ProfJsonApiDownloader,
 * whose private callback class updates the local row when the response carries a result. Nothing
 * runs unless the context is a logged-in ProfessionFragmentActivity, and all database work goes
 * through one shared DbManager.
 */
package hu.dalronor.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import hu.dalronor.db.DbManager;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.model.apivo.DeleteSavedAdvertisementRequestVO;
import hu.dalronor.model.apivo.DeleteSavedAdvertisementResponseVO;
import hu.dalronor.model.apivo.DeleteSavedSearchRequestVO;
import hu.dalronor.model.apivo.DeleteSavedSearchResponseVO;
import hu.dalronor.model.apivo.GetSavedAdvertisementListRequestVO;
import hu.dalronor.model.apivo.GetSavedAdvertisementListResponseVO;
import hu.dalronor.model.apivo.GetSavedSearchListRequestVO;
import hu.dalronor.model.apivo.GetSavedSearchListResponseVO;
import hu.dalronor.model.apivo.SaveAdvertisementRequestVO;
import hu.dalronor.model.apivo.SaveAdvertisementResponseVO;
import hu.dalronor.model.apivo.SaveSearchRequestVO;
import hu.dalronor.model.apivo.SaveSearchResponseVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;

import java.util.ArrayList;

public class SynchHelper {

    /**
     * Shared DbManager instance used by both sync methods and by every downloader callback, so the
     * snapshot reads and the later writes hit the same store.
     */
    private DbManager db = DbManager.getInstance();
    /**
     * Created lazily by getInstance on first call and then reused for the life of the process.
     */
    private static SynchHelper sInstance;

    public static SynchHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SynchHelper();
        }
        return sInstance;
    }

	// synchronize user saved advertisements
	public void synchUserAdvertisements(Context context) {
		// The context must be a ProfessionFragmentActivity whose user is logged in; otherwise the
		// call returns silently. The cast to Activity further down relies on this check.
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
            final String username = ((ProfessionFragmentActivity) context).getUsername();
            // Rows deleted while offline are deleted on the server too (unless saved again
            // since), then purged before the snapshot is taken, so they can neither be re-pushed
            // nor counted as present locally; their server copies are not saved back below.
            final ArrayList<String> deletedIds = db.getMarkedResultIds(username);
            // An id that was marked deleted but has a saved row again is not deleted on the server
            // here.
            for (String id : deletedIds) {
                if (!db.resultIsSaved(username, id)) {
                    deleteAdvertisement(context, username, id);
                }
            }
            db.deleteMarkedResults(username);
            // Snapshot taken after the purge, so the comparison below sees only live rows; the
            // callback closes over this list, not over later database state.
            final ArrayList<ResultRecord> dbResult = db.getResultList(username);
			// Reconciliation by ResultRecord.equals; for example, local {A synced, B unsynced, C
			// synced}, server {A, D}, deleted {E}: D is stored and marked synced, A is left alone,
			// B is pushed with saveAdvertisement, C is removed locally, and an E returned by the
			// server is ignored.
			GetSavedAdvertisementListDownloader getSavedAdvertisementListDownloader = new GetSavedAdvertisementListDownloader(new OnCallbackInterfaceTyped<ArrayList<ResultRecord>>() {
                @Override
                public void onCallback(ArrayList<ResultRecord> data) {
                    for(ResultRecord apiResultRecord : data) {
                        // Server items missing locally are stored and immediately marked synced,
                        // because they already exist on the server.
                        if (!dbResult.contains(apiResultRecord) && !deletedIds.contains(apiResultRecord.getResultId())) {
                            db.saveResult(username, apiResultRecord);
                            db.synchResult(username, apiResultRecord.getResultId());
                        }
                    }
                    for(ResultRecord dbResultRecord : dbResult) {
                        if (!data.contains(dbResultRecord)) {
                            // A synced row absent from the server was removed there, so it is
                            // removed here; an unsynced one was created offline and is pushed
                            // instead.
                            if (dbResultRecord.isDbSynch()) {
                                db.deleteResult(username, dbResultRecord.getResultId(), false);
                            } else {
                                saveAdvertisement(context, username , dbResultRecord.getResultId());
                            }
                        } else {
                            // Present on both sides but not yet flagged: only the local flag is
                            // updated, with no request sent.
                            if (!dbResultRecord.isDbSynch()) {
                                db.synchResult(username, dbResultRecord.getResultId());
                            }

                        }
                    }
                }
            });
			ProfJsonApiDownloader<GetSavedAdvertisementListResponseVO> dldGetSavedAdvertisementList = new ProfJsonApiDownloader<>((Activity) context, getSavedAdvertisementListDownloader);
            // Runs in the background without a progress dialog, as do the other requests built in
            // this class.
            dldGetSavedAdvertisementList.setDialogDisabled(true);
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			GetSavedAdvertisementListRequestVO getSavedAdvertisementListRequestVO = new GetSavedAdvertisementListRequestVO(email, token);
			dldGetSavedAdvertisementList.execute(getSavedAdvertisementListRequestVO);
		}
	}

    /**
     * Sends one advertisement id to the server; the local row is flagged synced only when
     * SaveAdvertisementDownloader receives a non-null result. The user argument is used only for
     * that local update, while the request itself carries email and token.
     */
    public void saveAdvertisement(Context context, String user, String id) {
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
			SaveAdvertisementDownloader saveAdvertisementDownloader = new SaveAdvertisementDownloader(user, id);
			// Repeats the value the constructor already stored.
			saveAdvertisementDownloader.advertisementId = id;
			ProfJsonApiDownloader<SaveAdvertisementResponseVO> dldSaveAdvertisement = new ProfJsonApiDownloader<>((Activity) context, saveAdvertisementDownloader);
            dldSaveAdvertisement.setDialogDisabled(true);
			SaveAdvertisementRequestVO.AdvertisementId advertisementId = new SaveAdvertisementRequestVO.AdvertisementId(id);
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			SaveAdvertisementRequestVO saveAdvertisementRequestVO = new SaveAdvertisementRequestVO(email, token, advertisementId);
			dldSaveAdvertisement.execute(saveAdvertisementRequestVO);
			((ProfessionFragmentActivity) context).setSaveDirty(true);
		}
	}

	/**
	 * Asks the server to forget one advertisement; the local row is removed only when
	 * DeleteSavedAdvertisementDownloader receives a non-null result, so a failed request leaves it
	 * in place.
	 */
	public void deleteAdvertisement(Context context, String user, String id) {
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
			DeleteSavedAdvertisementDownloader deleteSavedAdvertisementDownloader = new DeleteSavedAdvertisementDownloader(user, id);
			deleteSavedAdvertisementDownloader.advertisementId = id;
			ProfJsonApiDownloader<DeleteSavedAdvertisementResponseVO> dldDeleteSavedAdvertisement = new ProfJsonApiDownloader<>((Activity) context, deleteSavedAdvertisementDownloader);
            dldDeleteSavedAdvertisement.setDialogDisabled(true);
			// The delete request reuses the save request's id wrapper type.
			SaveAdvertisementRequestVO.AdvertisementId advertisementId = new SaveAdvertisementRequestVO.AdvertisementId(id);
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			DeleteSavedAdvertisementRequestVO deleteSavedAdvertisementRequestVO = new DeleteSavedAdvertisementRequestVO(email, token, advertisementId);
			dldDeleteSavedAdvertisement.execute(deleteSavedAdvertisementRequestVO);
			((ProfessionFragmentActivity) context).setSaveDirty(true);
		}
	}

	/**
	 * Asks the server to delete one saved search by its server id; on a successful response
	 * DeleteSavedSearchDownloader removes the local row with that id.
	 */
	public void deleteSearch(Context context, String user, int id) {
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
			DeleteSavedSearchDownloader deleteSavedSearchDownloader = new DeleteSavedSearchDownloader(user, id);
			ProfJsonApiDownloader<DeleteSavedSearchResponseVO> dldDeleteSavedSearch = new ProfJsonApiDownloader<>((Activity) context, deleteSavedSearchDownloader);
            dldDeleteSavedSearch.setDialogDisabled(true);
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			DeleteSavedSearchRequestVO deleteSavedSearchRequestVO = new DeleteSavedSearchRequestVO(email, token, id);
			dldDeleteSavedSearch.execute(deleteSavedSearchRequestVO);
		}
	}

	/**
	 * Uploads a search's name, search id, search object and url; the server's reply supplies the
	 * id that SaveSearchDownloader then writes into the local row.
	 */
	public void saveSearch(Context context, String user, SearchRecord rec) {
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
			SaveSearchDownloader saveSearchDownloader = new SaveSearchDownloader(user, rec);
			ProfJsonApiDownloader<SaveSearchResponseVO> dldSaveSearch = new ProfJsonApiDownloader<>((Activity) context, saveSearchDownloader);
            dldSaveSearch.setDialogDisabled(true);
			SaveSearchRequestVO.SearchId searchId = new SaveSearchRequestVO.SearchId(rec.getName(), rec.getSearchId());
			searchId.setSearch_object(rec.getSearchObject());
			searchId.setUrl(rec.getUrl());
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			SaveSearchRequestVO saveSearchRequestVO = new SaveSearchRequestVO(email, token, searchId);
			dldSaveSearch.execute(saveSearchRequestVO);
		}
	}

	// synchronize saved searches
	public void synchSavedSearches(Context context) {
		// Same guard as the other entry points: a context that is not a logged-in
		// ProfessionFragmentActivity makes this a no-op.
		if (context instanceof ProfessionFragmentActivity && (((ProfessionFragmentActivity) context).isLoggedIn())) {
            final String username = ((ProfessionFragmentActivity) context).getUsername();
            // As for advertisements: synced searches deleted while offline are deleted on the
            // server too, and their server copies are not saved back below.
            final ArrayList<Integer> deletedIds = db.getMarkedSearchIds(username);
            // Unlike advertisements, every marked search id is deleted on the server without
            // checking for a newer local save.
            for (int id : deletedIds) {
                deleteSearch(context, username, id);
            }
            db.deleteMarkedSearches(username);
            // Snapshot after purging the marked rows; the callback below compares the server's
            // list against exactly this list.
            final ArrayList<SearchRecord> dbResult = db.getSearchList(username);
			GetSavedSearchListDownloader getSavedSearchListDownloader = new GetSavedSearchListDownloader(new OnCallbackInterfaceTyped<ArrayList<SearchRecord>>() {
                @Override
                public void onCallback(ArrayList<SearchRecord> data) {
                    for(SearchRecord apiSearchRecord : data) {
                        // Matching uses SearchRecord.equals for presence and getId for the
                        // deleted-id filter; a server-only search is stored and then synced with
                        // its server id and search id.
                        if (!dbResult.contains(apiSearchRecord) && !deletedIds.contains(apiSearchRecord.getId())) {
                            db.saveSearch(username, apiSearchRecord);
                            db.synchSearch(username, apiSearchRecord.getName(), apiSearchRecord.getId(), apiSearchRecord.getSearchId());
                        }
                    }
                    for(SearchRecord dbSearchRecord : dbResult) {
                        if (!data.contains(dbSearchRecord)) {
                            // A synced search missing from the server is dropped locally; an
                            // unsynced one is uploaded, and its server id arrives later through
                            // SaveSearchDownloader.
                            if (dbSearchRecord.isDbSynch()) {
                                db.deleteSearch(username, dbSearchRecord.getId(), false);
                            } else {
                                saveSearch(context, username, dbSearchRecord);
                            }
                        } else {
                            if (!dbSearchRecord.isDbSynch()) {
                                db.synchSearch(username, dbSearchRecord.getName(), dbSearchRecord.getId(), dbSearchRecord.getSearchId());
                            }
                        }
                    }
                }
            });
			ProfJsonApiDownloader<GetSavedSearchListResponseVO> dldGetSavedSearchList = new ProfJsonApiDownloader<>((Activity) context, getSavedSearchListDownloader);
            dldGetSavedSearchList.setDialogDisabled(true);
			String email = ((ProfessionFragmentActivity) context).getUserEmail();
			String token = ((ProfessionFragmentActivity) context).getUserToken();
			GetSavedSearchListRequestVO getSavedSearchListRequestVO = new GetSavedSearchListRequestVO(email, token);
			dldGetSavedSearchList.execute(getSavedSearchListRequestVO);
		}
	}


	/**
	 * Callback for one advertisement upload; it carries the user and id so the success handler
	 * knows which local row to mark synced.
	 */
	private class SaveAdvertisementDownloader implements ProfJsonApiDownloaderInterface<SaveAdvertisementResponseVO> {
        public String user;
		public String advertisementId;

		public SaveAdvertisementDownloader(String user, String advertisementId) {
            this.user = user;
			this.advertisementId = advertisementId;
		}

		@Override
		public void refresh() {

		}

		@Override
		public void downloadOk(SaveAdvertisementResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// A null response or null result leaves the row unsynced, so the next
			// synchUserAdvertisements pushes it again.
			if (responseVO != null && responseVO.result != null) {
                db.synchResult(user, advertisementId);
			}
		}

		/**
		 * Cancellation only logs; the local row keeps its current sync flag.
		 */
		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
		}

		/**
		 * Gives the response class that matches this callback's type parameter; each downloader
		 * class here does the same for its own type.
		 */
		@Override
		public Class<SaveAdvertisementResponseVO> getClazz() {
			return SaveAdvertisementResponseVO.class;
		}
	}

	/**
	 * Callback for one advertisement delete; holds the user and id of the local row to remove once
	 * the server answers.
	 */
	private class DeleteSavedAdvertisementDownloader implements ProfJsonApiDownloaderInterface<DeleteSavedAdvertisementResponseVO> {
        public String user;
		public String advertisementId;

		public DeleteSavedAdvertisementDownloader(String user, String advertisementId) {
            this.user = user;
			this.advertisementId = advertisementId;
		}

		@Override
		public void refresh() {

		}

		@Override
		public void downloadOk(DeleteSavedAdvertisementResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// Any non-null result counts as success here; no success flag is checked, unlike the
			// search delete.
			if (responseVO != null && responseVO.result != null) {
                db.deleteResult(user, advertisementId, false);
			}
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
		}

		@Override
		public Class<DeleteSavedAdvertisementResponseVO> getClazz() {
			return DeleteSavedAdvertisementResponseVO.class;
		}
	}

	/**
	 * Wraps the typed callback from synchUserAdvertisements and feeds it the server's saved list.
	 */
	private class GetSavedAdvertisementListDownloader implements ProfJsonApiDownloaderInterface<GetSavedAdvertisementListResponseVO> {
        private OnCallbackInterfaceTyped<ArrayList<ResultRecord>> mOnCallbackInterface;

        public GetSavedAdvertisementListDownloader(OnCallbackInterfaceTyped<ArrayList<ResultRecord>> onCallbackInterface) {
            mOnCallbackInterface = onCallbackInterface;
        }

		@Override
		public void refresh() {

		}

		@Override
		public void downloadOk(GetSavedAdvertisementListResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			if (responseVO != null && responseVO.result != null) {
                // The callback runs only when the response, its result and the list are all
                // non-null; otherwise no reconciliation happens this round, so offline-created
                // rows wait for the next sync.
                if (responseVO != null && responseVO.result != null && responseVO.result.savedAdvertisementList != null && mOnCallbackInterface != null) {
                    mOnCallbackInterface.onCallback(responseVO.result.savedAdvertisementList.getList());
                }
            }
        }

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
		}

		@Override
		public Class<GetSavedAdvertisementListResponseVO> getClazz() {
			return GetSavedAdvertisementListResponseVO.class;
		}

	}

	/**
	 * Callback for one search upload; keeps the submitted record so its name and search id can be
	 * written back with the server-assigned id.
	 */
	private class SaveSearchDownloader implements ProfJsonApiDownloaderInterface<SaveSearchResponseVO> {

		public String user;
		public SearchRecord searchRec;

		public SaveSearchDownloader(String user, SearchRecord searchRec) {
			this.user = user;
			this.searchRec = searchRec;
		}

		@Override
		public void refresh() {

		}

		@Override
		public void downloadOk(SaveSearchResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// The response id must be a decimal integer string, since Integer.parseInt throws on
			// anything else.
			if (responseVO != null && responseVO.result != null) {
                int id = Integer.parseInt(responseVO.getId());
                // Rewrites the local row with the server id, so later syncs can match it by getId
                // and delete it by id.
                db.synchSearch(user, searchRec.getName(), id, searchRec.getSearchId());
			}
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
		}

		@Override
		public Class<SaveSearchResponseVO> getClazz() {
			return SaveSearchResponseVO.class;
		}
	}

	/**
	 * Callback for one search delete, keyed by the integer server id.
	 */
	private class DeleteSavedSearchDownloader implements ProfJsonApiDownloaderInterface<DeleteSavedSearchResponseVO> {
        public String user;
		public int id;

		public DeleteSavedSearchDownloader(String user, int id) {
            this.user = user;
			this.id = id;
		}

		@Override
		public void refresh() {

		}

		@Override
		public void downloadOk(DeleteSavedSearchResponseVO responseVO) {
			Log.d("profession", "downloadOk");
			// A refused delete leaves the row: a search saved offline still has id 0, as the
			// user's other searches saved offline do.
			if (responseVO != null && responseVO.result != null && responseVO.result.isSucces()) {
                db.deleteSearch(user, id, false);
			}
		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");
		}

		@Override
		public Class<DeleteSavedSearchResponseVO> getClazz() {
			return DeleteSavedSearchResponseVO.class;
		}
	}

	/**
	 * Wraps the typed callback from synchSavedSearches and feeds it the server's saved search
	 * list.
	 */
	private class GetSavedSearchListDownloader implements ProfJsonApiDownloaderInterface<GetSavedSearchListResponseVO> {
        private OnCallbackInterfaceTyped<ArrayList<SearchRecord>> mOnCallbackInterface;

        public GetSavedSearchListDownloader(OnCallbackInterfaceTyped<ArrayList<SearchRecord>> onCallbackInterface) {
            mOnCallbackInterface = onCallbackInterface;
        }

		@Override
		public void refresh() {
		}

		@Override
		public void downloadOk(GetSavedSearchListResponseVO responseVO) {
			Log.d("profession", "search download Ok");
			if (responseVO != null && responseVO.result != null) {
                // Reconciliation runs only when the response, its result and savedSearchList are
                // all non-null; otherwise local rows stay as they are until the next sync.
                if (responseVO != null && responseVO.result != null && responseVO.result.savedSearchList != null && mOnCallbackInterface != null) {
                    mOnCallbackInterface.onCallback(responseVO.result.savedSearchList.getList());
                }
            }
        }

		/**
		 * A cancelled list request skips reconciliation entirely; nothing is retried here.
		 */
		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "search download Cancel");
		}

		@Override
		public Class<GetSavedSearchListResponseVO> getClazz() {
			return GetSavedSearchListResponseVO.class;
		}
	}

}
