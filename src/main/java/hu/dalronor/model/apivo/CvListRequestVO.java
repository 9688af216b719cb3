/*
 * Builds the request for the CV list call: it sets the method name, then stores email and token in
 * params.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class CvListRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getCvList";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public CvListRequestVO(String email, String token) {

		this.setMethod(METHOD_NAME);

		// LinkedHashMap keeps email before token in iteration order.
		this.params.put("email", email);
		this.params.put("token", token);
	}
}
