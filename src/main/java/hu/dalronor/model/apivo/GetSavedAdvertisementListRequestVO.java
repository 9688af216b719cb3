/*
 * Builds the request for the user's saved advertisement list from the email and token, which the
 * sample above shows nested under params beside the method name.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

//{
//"params": {
//  "email": "user@mail.example",
//  "token": "<token>"
//},
//"cmd": "profJsonApiController.getSavedAdvertisementList",
//"jsonrpc": "2.0",
//"id": 1396331669
//}
public class GetSavedAdvertisementListRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getSavedAdvertisementList";

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public GetSavedAdvertisementListRequestVO (String email, String token) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
	}
}
