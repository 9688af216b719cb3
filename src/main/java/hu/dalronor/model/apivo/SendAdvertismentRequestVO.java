package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class SendAdvertismentRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiAdvertisementController.sendAdvertisment";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Sends the advertisement to this address; no token is needed.
	 */
	public SendAdvertismentRequestVO(String email, String advertisementId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("id", advertisementId);
	}
}
