/*
 * Models the CV list reply. result carries a success flag and a cvList, which holds a base cv_url
 * and a list of string maps, one per document. The EMP_DOC_ID, ORIG_SYSTEM_ORIGINAL_NAME and
 * FILENAME constants name the keys of those maps.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

//{
//  "result": {
//    "success": "1",
//    "cvList": {
//      "max_new_users": "1",
//      "cv_url": "http://api.example/hun/common-cv/view/",
//      "list": [
//        {
//          "s_emp_doc_id": "14068",
//          "c_send": "2014.04.07. 16:33:00",
//          "orig_system_original_name": "13-TSZ.4_db.jpg",
//          "filename": "13-TSZ.4_db.M5w7eTZdom.jpg"
//        }, {
//          "s_emp_doc_id": "14069",
//          "c_send": "2014.04.07. 16:33:00",
//          "orig_system_original_name": "4_1.png",
//          "filename": "4_1.7dR1sD6JoM.png"
//        }
//      ]
//    }
//  }
//}
public class CvListResponseVO extends ResponseVO {

	/**
	 * Key names for reading each document map in CvList.list, for example entry.get(FILENAME).
	 */
	public final static String EMP_DOC_ID = "s_emp_doc_id";
	public final static String ORIG_SYSTEM_ORIGINAL_NAME = "orig_system_original_name";
	public final static String FILENAME = "filename";
	
	public Result result;
	
	public static class Result {
		
		public String success;
		public CvList cvList;
		
		public boolean isSucces() {
			return "1".equals(success);
		}
	}
	
	public static class CvList {
		
		public String cv_url;
		/**
		 * Each entry maps field names to string values, and a key absent from an entry reads as
		 * null.
		 */
		public ArrayList<LinkedHashMap<String, String>> list;
		
	}
}
