/*
 * Request for the deleteCv API method. It carries the user's email and token, then a CvId under
 * "params", kept in that order by a LinkedHashMap.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DeleteCvRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.deleteCv";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public DeleteCvRequestVO(String email, String token, CvId cvId) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", cvId);
	}

	/**
	 * The s_emp_doc_id values of the CVs to delete.
	 */
	public static class CvId {

		/**
		 * Null until setId is called; the list is kept as given.
		 */
		private ArrayList<String> id;

		public void setId(ArrayList<String> id) {
			this.id = id;
		}
	}
}
