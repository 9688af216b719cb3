package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class SaveSearchRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.saveSearch";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public SaveSearchRequestVO(String email, String token, SearchId searchId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", searchId);
	}

	/**
	 * A search saved under a name: its search id, and the url and search_object (JSON text) of the
	 * result page it came from.
	 */
	public static class SearchId {

		private String name;
		private String searchId;
		private String search_object;
		private String url;

		public SearchId(String name, String searchId) {
			this.name = name;
			this.searchId = searchId;
		}

		public void setSearch_object(String search_object) {
			this.search_object = search_object;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
