/*
 * Builds the login request. Unlike the other user calls, it sends the email with a password
 * instead of a token.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class LoginUserRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.loginUser";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public LoginUserRequestVO(String email, String password) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("password", password);
	}
}
