/*
 * Response shape for the saved-search list, as in the sample above. The public fields are filled
 * by name from the reply, and SavedSearchList.getList turns each raw string map into a
 * SearchRecord.
 */
package hu.dalronor.model.apivo;

import hu.dalronor.model.SearchRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
{"result":{
   "success":"1",
   "savedSearchList":{
      "list":[
         {
            "id":"17",
            "name":"Java Budapest",
            "searchId":"s-4f2a9c",
            "url":"http://www.jobportal.example/hu/allasok?s=s-4f2a9c",
            "search_object":"{\"type\":\"detailed\",\"sector\":[\"101\"]}",
            "date":"2014-04-01 14:24:32"
         }
      ]
   }
}}
 */
public class GetSavedSearchListResponseVO extends ResponseVO {

	public Result result;

	public static class Result {

		public String success;
		public SavedSearchList savedSearchList;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}

	public static class SavedSearchList {

		public ArrayList<LinkedHashMap<String, String>> list;

		/**
		 * Builds a new list on each call, one record per saved search, in response order, with
		 * the server id set; "list" must not be null.
		 */
		public ArrayList<SearchRecord> getList() {

			ArrayList<SearchRecord> res = new ArrayList<SearchRecord>();

			for (LinkedHashMap<String, String> search : list) {

				// Date, name and searchId go to the constructor; a missing key passes null.
				SearchRecord rec = new SearchRecord(search.get("date"), search.get("name"), search.get("searchId"));
				rec.setUrl(search.get("url"));
				rec.setSearchObject(search.get("search_object"));
				if (search.get("id") != null) {
					// Example: "id":"17" gives id 17; a non-numeric id throws
					// NumberFormatException, and the whole list is lost.
					rec.setId(Integer.parseInt(search.get("id")));
				}
				res.add(rec);
			}

			return res;
		}
	}
}
