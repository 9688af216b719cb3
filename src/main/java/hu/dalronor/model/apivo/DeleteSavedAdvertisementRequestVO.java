/*
 * Builds the request that deletes a saved advertisement: the method name, then email, token and an
 * AdvertisementId from SaveAdvertisementRequestVO under params.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class DeleteSavedAdvertisementRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.deleteSavedAdvertisement";

	/**
	 * Object values let the nested id object sit beside the two strings.
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public DeleteSavedAdvertisementRequestVO(String email, String token,
			SaveAdvertisementRequestVO.AdvertisementId advertisementId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", advertisementId);
		
	}
	
}
