package hu.dalronor.model.apivo;

/*
{
  "result": {
    "url": "test.example",
    "apply_hash": "<apply_hash>",
    "advertiser_id": 6192,
    "advertiser_name": "Example Kft."
  }
}
*/
public class GetAdvertisementPrivacyDocInfoResponseVO extends ResponseVO {

	public Result result;

	public static class Result {
		
		public String url;
		public String apply_hash;
		/**
		 * Numeric in the sample, unlike the string ids elsewhere.
		 */
		public int advertiser_id;
		public String advertiser_name;
	}
	
}
