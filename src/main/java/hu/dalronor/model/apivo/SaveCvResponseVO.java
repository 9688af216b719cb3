package hu.dalronor.model.apivo;

// {"result":{"success":"0","message":"Nem megengedett fájltípus."}}
public class SaveCvResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		/**
		 * A single text here, not a list.
		 */
		public String message;
		public String success;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}
}
