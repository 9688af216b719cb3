/*
 * Login reply mapped from the JSON shown above: the token for later requests, with success and
 * activated kept as the server's strings.
 */
package hu.dalronor.model.apivo;

// {"result":{"success":"1","token":"<token>","activated":"1"}}
public class LoginUserResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public String token;
		/**
		 * "1" when the account is activated.
		 */
		public String activated;
		public String success;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}
}
