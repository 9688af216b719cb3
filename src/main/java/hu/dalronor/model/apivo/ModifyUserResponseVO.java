package hu.dalronor.model.apivo;

import java.util.ArrayList;

//{"result":{
//  "message":[
//     "Hibás email cím vagy token"
//  ],
//  "success":"0"}}
public class ModifyUserResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public ArrayList<String> message;
		public String success;
		
		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}
}
