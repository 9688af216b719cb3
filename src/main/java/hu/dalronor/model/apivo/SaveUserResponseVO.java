package hu.dalronor.model.apivo;

import java.util.ArrayList;

// {"result":{"success":"0","message":["Ez az e-mail cím már foglalt."]}}
public class SaveUserResponseVO extends ResponseVO {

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
