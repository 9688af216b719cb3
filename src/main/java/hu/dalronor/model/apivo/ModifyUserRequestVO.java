/*
 * Builds the request that updates a user's profile. Email and token go into the outer params map,
 * and a User object goes under a nested params key, as the sample above shows. User is a plain
 * bean whose scenario is a free string, with the SCENARIO_ constants as its named values. Its
 * other fields carry ids and id lists.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

//{
//"params": {
//  "email": "user@mail.example",
//  "token": "<token>",
//  "params": {
//    "scenario": "user",
//    "currently_working": true,
//    "location_id": "6",
//    "experience_id": "11",
//    "sector": [
//      "3003",
//      "307"
//    ],
//    "lang": [
//      "8"
//    ],
//    "qual_id": "13"
//  }
//},
//"cmd": "profJsonApiController.modifyUser",
//"jsonrpc": "2.0",
//"id": 1396347212
//}
public class ModifyUserRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.modifyUser";

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	/**
	 * Named values for User.scenario; the sample above sends "user".
	 */
	public final static String SCENARIO_USER = "user";
	public final static String SCENARIO_PASSWORD = "password";
	public final static String SCENARIO_ALL = "all";
	
	/**
	 * Stores the given User by reference, so changes made later through its setters still show in
	 * params.
	 */
	public ModifyUserRequestVO(String email, String token, User user) {

		this.setMethod(METHOD_NAME);

		this.params.put("email", email);
		this.params.put("token", token);
		this.params.put("params", user);

	}
	
	/**
	 * The constructor sets none of these private fields, so each stays null until its setter runs.
	 */
	public static class User {

		private String scenario;
		private String currently_working;
		private String location_id;
		private String experience_id;
		/**
		 * Sector and language ids travel as string lists, for example ["3003", "307"] in the
		 * sample.
		 */
		private ArrayList<String> sector;
		private ArrayList<String> lang;
		private String qual_id;
		
		public String getQual_id() {
			return qual_id;
		}

		public void setQual_id(String qual_id) {
			this.qual_id = qual_id;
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

		public String getExperience_id() {
			return experience_id;
		}

		public void setExperience_id(String experience_id) {
			this.experience_id = experience_id;
		}

		public String getLocation_id() {
			return location_id;
		}

		public void setLocation_id(String location_id) {
			this.location_id = location_id;
		}

		public String getCurrently_working() {
			return currently_working;
		}
		
		public void setCurrently_working(String currently_working) {
			this.currently_working = currently_working;
		}

		public String getScenario() {
			return scenario;
		}

		public void setScenario(String scenario) {
			this.scenario = scenario;
		}
	}
}
