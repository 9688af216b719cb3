package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
   {
  "result": {
    "menuSponsoration": [
      {
        "cap": "Szaktudás fejlesztés",
        "searchQ": {
          "q": [
            "13"
          ]
        }
      },
      {
        "cap": "Banki jövedelemigazolás",
        "searchQ": {
          "q": [
            "11"
          ]
        }
      }
    ],
    "imageUrl": "http://api.example/upload/image.jpg"
  }
*/
public class GetMenuSponsorationResponseVO extends ResponseVO {

	public Result result;

	public static class Result {
		
		/**
		 * One map per sponsored menu entry, in response order.
		 */
		public ArrayList<LinkedHashMap<String, String>> menuSponsoration;
		public String imageUrl;
		
	}
	
}
