/*
 * Reply of the registration parameters call, shaped like the sample above: four id/value lists and
 * one sector map. The accessors only read the parsed fields. They either turn a list into {id,
 * value} arrays or look up one label by id, and each copes with a missing list.
 */
package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedList;

/*
{"result":{
   "success":"1",
   "sectorMainSectorList":{"ms-1":"Informatika","101":"Programozó","102":"Rendszergazda"},
   "qualificationList":[{"id":"13","value":"Mérnök"}],
   "langList":[{"id":"8","value":"Angol"}],
   "experienceList":[{"id":"11","value":"6-12 hónap között"}],
   "locationList":[{"id":"1","value":"Budapest"}]
}}
 */
public class RegistrationParamsResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		/**
		 * An object rather than a list, because the sector ids are its keys; main and child sector
		 * ids share the one map.
		 */
		public SectorMainSectorList sectorMainSectorList;
		
		public LinkedList<IdValueVO> qualificationList;
		public LinkedList<IdValueVO> langList;
		public LinkedList<IdValueVO> experienceList;
		public LinkedList<IdValueVO> locationList;
		
		/**
		 * The list getters give a new {id, value} list on each call, in response order; a
		 * missing list gives an empty one.
		 */
		public ArrayList<String[]> getQualificationList() {
			return toArrays(this.qualificationList);
		}

		public ArrayList<String[]> getLangList() {
			return toArrays(this.langList);
		}

		public ArrayList<String[]> getExperienceList() {
			return toArrays(this.experienceList);
		}

		public ArrayList<String[]> getLocationList() {
			return toArrays(this.locationList);
		}

		/**
		 * The *ByKey look-ups give the value of the entry with this id, or null.
		 */
		public String getQualificationByKey(String key) {
			return findByKey(this.qualificationList, key);
		}

		public String getLangByKey(String key) {
			return findByKey(this.langList, key);
		}

		public String getExperienceByKey(String key) {
			return findByKey(this.experienceList, key);
		}

		public String getLocationByKey(String key) {
			return findByKey(this.locationList, key);
		}

		/**
		 * Name of a (child) sector id from sectorMainSectorList, or null.
		 */
		public String getSectorByKey(String key) {
			if (this.sectorMainSectorList == null || this.sectorMainSectorList.getMap() == null) {
				return null;
			}
			// Example: with the sample reply, key "101" gives its label, and an unknown key gives
			// null.
			return this.sectorMainSectorList.getMap().get(key);
		}

		private static ArrayList<String[]> toArrays(LinkedList<IdValueVO> list) {

			ArrayList<String[]> res = new ArrayList<String[]>();

			if (list != null) {
				for (IdValueVO vo : list) {
					// A null id or value is copied as it is.
					res.add(new String[] {vo.getId(), vo.getValue()});
				}
			}

			return res;
		}

		private static String findByKey(LinkedList<IdValueVO> list, String key) {

			if (list != null && key != null) {
				for (IdValueVO vo : list) {
					// Calling equals on the key keeps a null id in the list from throwing; when
					// ids repeat, the first match wins.
					if (key.equals(vo.getId())) {
						return vo.getValue();
					}
				}
			}

			return null;
		}
	}
}
