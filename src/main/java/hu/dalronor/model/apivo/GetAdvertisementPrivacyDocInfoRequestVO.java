/*
 * Builds the request for an advertisement's privacy document info. Unlike the user calls, it sends
 * no email or token, only the advertisement id.
 */
package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

///profJsonApiAdvertisementController/getAdvertisementPrivacyDoc
/*
{
  "id": "1081011333"
}
*/
public class GetAdvertisementPrivacyDocInfoRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiAdvertisementController.getAdvertisementPrivacyDoc";
	
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public GetAdvertisementPrivacyDocInfoRequestVO(String id) {

		this.setMethod(METHOD_NAME);
		this.params.put("id", id);
	}
}
