package hu.dalronor.model.apivo;

// {"result":{"success":"1"}}
public class SaveAdvertisementResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public String success;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}
}
