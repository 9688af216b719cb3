package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SaveUserRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.saveUser";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	/**
	 * Registration: no email or token, the user object goes under the nested "params" key.
	 */
	public SaveUserRequestVO(User user) {

		this.setMethod(METHOD_NAME);

		this.params.put("params", user);
	}

	/**
	 * Field names are the wire keys: getUser's reply is read into this type as well. Fields left
	 * null are not sent; sector and lang are lists of ids.
	 */
	public static class User {

		private String email;
		private String name;
		private String password;
		private String qual_id;
		private String location_id;
		private String experience_id;
		private ArrayList<String> lang;
		private ArrayList<String> sector;
		private String currently_working;
		private String last_apply_text;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getQual_id() {
			return qual_id;
		}

		public void setQual_id(String qual_id) {
			this.qual_id = qual_id;
		}

		public String getLocation_id() {
			return location_id;
		}

		public void setLocation_id(String location_id) {
			this.location_id = location_id;
		}

		public String getExperience_id() {
			return experience_id;
		}

		public void setExperience_id(String experience_id) {
			this.experience_id = experience_id;
		}

		public ArrayList<String> getLang() {
			return lang;
		}

		public void setLang(ArrayList<String> lang) {
			this.lang = lang;
		}

		public ArrayList<String> getSector() {
			return sector;
		}

		public void setSector(ArrayList<String> sector) {
			this.sector = sector;
		}

		/**
		 * "1" or "0".
		 */
		public String getCurrently_working() {
			return currently_working;
		}

		public void setCurrently_working(String currently_working) {
			this.currently_working = currently_working;
		}

		public String getLast_apply_text() {
			return last_apply_text;
		}

		public void setLast_apply_text(String last_apply_text) {
			this.last_apply_text = last_apply_text;
		}
	}
}
