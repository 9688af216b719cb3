/*
 * Builds the request that fetches the user's profile, identified by the email and token stored in
 * insertion order.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class GetUserRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getUser";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public GetUserRequestVO(String email, String token) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
	}
}
