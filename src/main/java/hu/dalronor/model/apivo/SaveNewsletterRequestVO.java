package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SaveNewsletterRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.saveNewsletter";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public SaveNewsletterRequestVO(String email, String token, Newsletter newsletter) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", newsletter);
	}

	/**
	 * Fields left null are not sent; id is set only when an existing newsletter is edited.
	 */
	public static class Newsletter {

		private String id;
		private String newsletter_name;
		private ArrayList<String> sector;
		private String adv_pattern;
		private String match_type;
		private ArrayList<String> experience;
		private ArrayList<String> location;
		private ArrayList<String> qualification;
		private ArrayList<String> lang;
		private ArrayList<String> lang_level;
		private String f_ind;
		private String freshness;

		public void setId(String id) {
			this.id = id;
		}

		public void setNewsletter_name(String newsletter_name) {
			this.newsletter_name = newsletter_name;
		}

		public void setSector(ArrayList<String> sector) {
			this.sector = sector;
		}

		public void setAdv_pattern(String adv_pattern) {
			this.adv_pattern = adv_pattern;
		}

		public void setMatch_type(String match_type) {
			this.match_type = match_type;
		}

		public void setExperience(ArrayList<String> experience) {
			this.experience = experience;
		}

		public void setLocation(ArrayList<String> location) {
			this.location = location;
		}

		public void setQualification(ArrayList<String> qualification) {
			this.qualification = qualification;
		}

		public void setLang(ArrayList<String> lang) {
			this.lang = lang;
		}

		public void setLang_level(ArrayList<String> lang_level) {
			this.lang_level = lang_level;
		}

		public void setF_ind(String f_ind) {
			this.f_ind = f_ind;
		}

		public void setFreshness(String freshness) {
			this.freshness = freshness;
		}
	}
}
