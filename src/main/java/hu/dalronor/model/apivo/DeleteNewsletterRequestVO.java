/*
 * Request for the deleteNewsletter method, built like DeleteCvRequestVO: email, token, then the
 * ids under "params". Unlike CvId, NewsletterId takes its list in the constructor.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DeleteNewsletterRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.deleteNewsletter";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public DeleteNewsletterRequestVO(String email, String token, NewsletterId newsletterId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", newsletterId);
	}

	/**
	 * Keeps the given list itself, so it is serialised as it is when the request is sent.
	 */
	public static class NewsletterId {

		private ArrayList<String> id;

		public NewsletterId(ArrayList<String> id) {
			this.id = id;
		}
	}
}
