package hu.dalronor.model.apivo;

import hu.dalronor.model.ResultRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
{"result":{
   "savedAdvertisementList":{
      "current_page":"1",
      "pages":"1",
      "count":"1",
      "dt":"2014.04.01. 9:49:35",
      "page":"1",
      "list":[
         {
            "logo_full_url":"http://www.site.example/upload/logo_full_url/logo.png",
            "city":"Budapest",
            "advertiser_id":"4585",
            "s_advertisement_id":"1451203918",
            "advertisement_hash":"<advertisement_hash>",
            "position":"Olajipari operátor",
            "real_start_date":"2014.03.25.",
            "c_name":"Example Kft.",
            "exp_date":"2014.04.30."
         }
      ]
   }
}}
 */
public class GetSavedAdvertisementListResponseVO extends ResponseVO {
	
	public Result result;
	
	public static class Result {
		
		public SavedAdvertisementList savedAdvertisementList;
	}
	
	public static class SavedAdvertisementList {

		public String current_page;
		public String pages;
		public String count;
		public ArrayList<LinkedHashMap<String, String>> list;
		
		/**
		 * Builds a new list on each call, one record per advertisement, in response order; "list"
		 * must not be null.
		 */
		public ArrayList<ResultRecord> getList() {

			ArrayList<ResultRecord> res = new ArrayList<ResultRecord>();

			for (LinkedHashMap<String, String> advertisement : list) {
				res.add(getResultRecord(advertisement));
			}

			return res;
		}

		/**
		 * Only city, company name, start and expiry dates, position, advertisement id and logo come
		 * from the map. The other arguments are fixed "" and 0. A key missing from the map passes
		 * null.
		 */
		public ResultRecord getResultRecord(LinkedHashMap<String, String> advertisement) {
			
			return new ResultRecord(advertisement.get("city"), advertisement.get("c_name"), advertisement.get("real_start_date"),
					advertisement.get("exp_date"), advertisement.get("position"), advertisement.get("s_advertisement_id"), "", advertisement.get("logo_full_url"),
					"", "", 0, 0, "");
		}
	}
}
