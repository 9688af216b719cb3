/*
 * Holds the reply to a CV delete: a success string and any message strings, which getMessages
 * merges into one text through Utils.addErrorText.
 */
package hu.dalronor.model.apivo;

import hu.dalronor.util.Utils;

import java.util.ArrayList;

//{"result":{"success":"0","message":["Nem található cv!"]}}
public class DeleteCvResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public ArrayList<String> message;
		public String success;
		
		public boolean isSucces() {
			return "1".equals(success);
		}
		
		public String getMessages() {
			StringBuffer ret = new StringBuffer("");
			
			// When Utils.isNotEmpty rejects the list, the loop is skipped and an empty string is
			// returned.
			if (Utils.isNotEmpty(message)) {
				for (String msg : message) {
					Utils.addErrorText(ret, msg);
				}
			}
			return ret.toString();
		}
	}
}
