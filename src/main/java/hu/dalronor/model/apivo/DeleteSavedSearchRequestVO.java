/*
 * Builds the request that deletes a saved search, putting email, token and the numeric id under
 * params.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class DeleteSavedSearchRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.deleteSavedSearch";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public DeleteSavedSearchRequestVO(String email, String token, int id) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		// The int is autoboxed to Integer because the map holds Object values.
		this.params.put("params", id);
		
	}
	
}
