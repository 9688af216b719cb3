package hu.dalronor.model.apivo;

// {"result":{"success":"1","id":"17"}}
public class SaveSearchResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public String success;
		/**
		 * The server's id of the saved search.
		 */
		public String id;

		/**
		 * True only for "1".
		 */
		public boolean isSucces() {
			return "1".equals(this.success);
		}
	}

	/**
	 * result.id, or null without a result.
	 */
	public String getId() {
		return result == null ? null : result.id;
	}
}
