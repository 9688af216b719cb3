/*
 * Builds the request for the user's saved search list: it sets the method name, then stores email
 * and token under params.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class GetSavedSearchListRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getSavedSearchList";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public GetSavedSearchListRequestVO(String email, String token) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		
	}
	
}
