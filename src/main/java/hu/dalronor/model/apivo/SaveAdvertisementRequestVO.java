package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class SaveAdvertisementRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.saveAdvertisement";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public SaveAdvertisementRequestVO(String email, String token, AdvertisementId advertisementId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", advertisementId);
	}

	/**
	 * {"id":"<advertisement id>"}; DeleteSavedAdvertisementRequestVO sends it too.
	 */
	public static class AdvertisementId {

		private String id;

		public AdvertisementId(String id) {
			this.id = id;
		}
	}
}
