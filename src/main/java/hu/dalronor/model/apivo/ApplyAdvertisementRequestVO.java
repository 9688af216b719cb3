/*
 * Request for the applyAdvertisement API method. The method name goes to RequestVO, and the whole
 * Advertisement sits under "params" in the params map. Advertisement has only setters apart from
 * getSector, so its fields are read only when the request is serialised.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApplyAdvertisementRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiAdvertisementController.applyAdvertisement";

	/**
	 * Private and never read in this class; it holds the payload under the "params" key for
	 * serialisation.
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	/**
	 * No email or token: the application carries the typed e-mail itself.
	 */
	public ApplyAdvertisementRequestVO(Advertisement advertisement) {

		this.setMethod(METHOD_NAME);

		// The object itself is stored, so setters called afterwards still change what is sent.
		this.params.put("params", advertisement);
	}

	/**
	 * The application; fields left null are not sent. files maps "file_<n>" to the stored CV's
	 * "filename" and "id"; attachment tells whether those refer to the user's stored CVs.
	 */
	public static class Advertisement {

		private String id;
		private String email;
		private String name;
		private String qual_id;
		private ArrayList<String> lang;
		private String experience_id;
		private String location_id;
		private ArrayList<String> sector;
		private String letter;
		/**
		 * A String, not a boolean, so the value sent is whatever text the caller sets.
		 */
		private String currently_working;
		private String applyHash;
		/**
		 * Example: {"file_0": {"filename": "cv.pdf", "id": "42"}} for one stored CV; the outer map
		 * keeps insertion order.
		 */
		private LinkedHashMap<String, LinkedHashMap<String, String>> files;
		/**
		 * A primitive, so it is false rather than null when never set, unlike the other fields.
		 */
		private boolean attachment;
		private String facebook_url;
		private String linkedin_url;

		public void setId(String id) {
			this.id = id;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setQual_id(String qual_id) {
			this.qual_id = qual_id;
		}

		public void setLang(ArrayList<String> lang) {
			this.lang = lang;
		}

		public void setExperience_id(String experience_id) {
			this.experience_id = experience_id;
		}

		public void setLocation_id(String location_id) {
			this.location_id = location_id;
		}

		/**
		 * The only getter, and it hands out the list itself, so changes made through it reach the
		 * request.
		 */
		public ArrayList<String> getSector() {
			return sector;
		}

		public void setSector(ArrayList<String> sector) {
			this.sector = sector;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}

		public void setCurrently_working(String currently_working) {
			this.currently_working = currently_working;
		}

		public void setApplyHash(String applyHash) {
			this.applyHash = applyHash;
		}

		public void setFiles(LinkedHashMap<String, LinkedHashMap<String, String>> files) {
			this.files = files;
		}

		public void setAttachment(boolean attachment) {
			this.attachment = attachment;
		}

		public void setFacebook_url(String facebook_url) {
			this.facebook_url = facebook_url;
		}

		public void setLinkedin_url(String linkedin_url) {
			this.linkedin_url = linkedin_url;
		}
	}
}
