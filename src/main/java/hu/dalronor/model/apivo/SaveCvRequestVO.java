package hu.dalronor.model.apivo;

import java.util.LinkedHashMap;

public class SaveCvRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.saveCv";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public SaveCvRequestVO(String email, String token, Cv cv) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", cv);
	}

	/**
	 * The file's name and its content in Base64.
	 */
	public static class Cv {

		private String filename;
		private String content;

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
