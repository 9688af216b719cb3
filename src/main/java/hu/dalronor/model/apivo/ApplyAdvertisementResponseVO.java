/*
 * Holds the reply to an apply request: a result with a success string, which is "1" on success,
 * plus any message strings.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;

// {
//    "result":{
//       "success":"0",
//       "message":[
//          "Nem küldte el jelentkezését!"
//       ]
//    }
// }
public class ApplyAdvertisementResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public ArrayList<String> message;
		public String success;
		
		public boolean isSucces() {
			// Calling equals on the constant gives false, not an exception, when success is null.
			return "1".equals(this.success);
		}
	}
}
