package hu.dalronor.model.apivo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/*
1-    advertisementFreshness] =>
    m              [name] => Legfrissebb         [value] => 1
    m              [name] => Elmúlt 2 hét         [value] => 2
    m              [name] => Elmúlt 1 hónap    [value] => 3
    m              [name] => Bármikor                [value] => 4,
2-    advertisementSearchMatchType] =>
    m              [name] => Bármelyik szó         [value] => OR
    m              [name] => Minden szó              [value] => AND
    m              [name] => Szó eleje               [value] => HEADONLY
    m              [name] => Szó vége                [value] => TAILONLY
    m              [name] => Szó eleje/vége       [value] => HEADTAIL
3-    qualificationList] =>
    [name] => Nem releváns  [value] => 1
    [name] => Szakmunkás [value] => 2
    [name] => Érettségi [value] => 3
    [name] => Dipl. technikus [value] => 4
    [name] => Tech. tanácsadó [value] => 5
    [name] => Bölcsész, hum. [value] => 6
    [name] => Tanár [value] => 7
    [name] => Gimnáziumi tanár [value] => 8
    [name] => Egyetem tanársegéd [value] => 9
    [name] => Edzői képesítés [value] => 10
    [name] => Egyetem docens, tanár [value] => 11
    [name] => Ügyvédi, ügyészségi képesítés [value] => 12
    [name] => Mérnök [value] => 13
    [name] => Építész, tervező mérnök [value] => 14
    [name] => Okl. közgazdász [value] => 15
    [name] => Üzemmérnök [value] => 16
    [name] => Gazdasági szakmérnök [value] => 17
    [name] => Egyéb felsőfokú képesítés [value] => 18
    [name] => MBA [value] => 19
    [name] => Doktori (PhD) [value] => 20
    [name] => Egészségügyi szakképesítés [value] => 21
    [name] => Orvosi képesítés [value] => 22
4-    langList] =>
    [name] => Afrikaans [value] => 39
    [name] => Albán [value] => 64
    [name] => Angol [value] => 8
    [name] => Arab [value] => 65
    [name] => Azeri [value] => 63
    [name] => Baszk [value] => 40
    [name] => Belorusz [value] => 41
    [name] => Bolgár [value] => 42
    [name] => Cseh [value] => 11
    [name] => Cseh őslakosok nyelve [value] => 92
    [name] => Dán [value] => 12
    [name] => Észt [value] => 14
    [name] => Finn [value] => 15
    [name] => Francia [value] => 16
    [name] => Gaelic [value] => 43
    [name] => Görög [value] => 17
    [name] => Héber [value] => 18
    [name] => Holland [value] => 21
    [name] => Horvát [value] => 19
    [name] => Kínai [value] => 68
    [name] => Koreai [value] => 69
    [name] => Lett [value] => 23
    [name] => Lengyel [value] => 24
    [name] => Litván [value] => 44
    [name] => Macedón [value] => 62
    [name] => Német [value] => 9
    [name] => Norvég [value] => 25
    [name] => Olasz [value] => 26
    [name] => Orosz [value] => 10
    [name] => Portugál [value] => 27
    [name] => Román [value] => 29
    [name] => Spanyol [value] => 31
    [name] => Svéd [value] => 32
    [name] => Szerb [value] => 46
    [name] => Szlovák [value] => 13
    [name] => Szlovéd [value] => 20
    [name] => Szlovén [value] => 22
    [name] => Tamil [value] => 45
    [name] => Thaiföldi [value] => 67
    [name] => Török [value] => 33
    [name] => Ukrán [value] => 34
    [name] => Vietnami [value] => 66
    [name] => Vöröskínai [value] => 61
5-    langLevelList] =>
    [name] => Alapfok [value] => 32
    [name] => Középfok [value] => 33
    [name] => Felsőfok [value] => 34
6-    experienceList] =>
    [name] => Nem releváns [value] => 1
    [name] => 6 hónap alatt [value] => 10
    [name] => 6-12 hónap között [value] => 11
    [name] => 1-2 év között [value] => 12
    [name] => 2-3 év között [value] => 13
    [name] => 3-5 év között [value] => 14
    [name] => 5-8 év között [value] => 15
    [name] => 8-12 év között [value] => 16
    [name] => Több mint 12 év [value] => 17
7-    locationList] =>
    [name] => Budapest [value] => 1
    [name] => Pest megye [value] => 2
    [name] => Fejér megye [value] => 3
    [name] => Komárom-Esztergom megye [value] => 4
    [name] => Veszprém megye [value] => 5
    [name] => Győr-Moson-Sopron megye [value] => 6
    [name] => Vas megye [value] => 7
    [name] => Zala megye [value] => 8
    [name] => Somogy megye [value] => 9
    [name] => Tolna megye [value] => 10
    [name] => Baranya megye [value] => 11
    [name] => Bács-Kiskun megye [value] => 12
    [name] => Csongrád megye [value] => 13
    [name] => Békés megye [value] => 14
    [name] => Jász-Nagykun-Szolnok megye [value] => 15
    [name] => Borsod-Abaúj-Zemplén megye [value] => 16
    [name] => Heves megye [value] => 17
    [name] => Nógrád megye [value] => 18
    [name] => Hajdú-Bihar megye [value] => 19
    [name] => Szabolcs-Szatmár-Bereg megye [value] => 20
    [name] => Külföld [value] => 21
8-	frequency] =>
    index       [name] => Azonnali      [value] => 1
    index       [name] => Napi           [value] => 2
    index       [name] => Heti            [value] => 3
*/
public class NewsletterParamsResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public SectorMainSectorList sectorMainSectorList;
		
		public LinkedList<IdValueVO> advertisementSearchMatchType;
		public LinkedList<IdValueVO> advertisementFreshness;
		
		public LinkedList<IdValueVO> qualificationList;
		public LinkedList<IdValueVO> langList;
		public LinkedList<IdValueVO> langLevelList;
		public LinkedList<IdValueVO> experienceList;
		public LinkedList<IdValueVO> locationList;
		public LinkedList<IdValueVO> frequency;
		
		/**
		 * Keeps only entries whose key starts with "ms-", in the map's order. Other keys, for
		 * example sub-sector ones, are dropped. Needs sectorMainSectorList to be present.
		 */
		public ArrayList<IdValueVO> getSectorMainSectorList() {

			ArrayList<IdValueVO> res = new ArrayList<IdValueVO>();

			LinkedHashMap<String, String> map = this.sectorMainSectorList.getMap();
			
			for (Map.Entry<String, String> entry : map.entrySet()) {

				if (entry.getKey().startsWith("ms-")) {
					res.add(new IdValueVO(entry.getKey(), entry.getValue()));
				}
			}

			return res;
		}

		/**
		 * The list getters below all follow this form. Each one copies its list into {id, value}
		 * arrays in the same order. Each needs its list to be non-null in the response.
		 */
		public ArrayList<String[]> getMatchTypeList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.advertisementSearchMatchType) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}

		public ArrayList<String[]> getFreshnessList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.advertisementFreshness) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getQualificationList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.qualificationList) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getLanguageList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.langList) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getLangLevelList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.langLevelList) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getExperienceList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.experienceList) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getLocationList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.locationList) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		public ArrayList<String[]> getFrequencyList() {

			ArrayList<String[]> res = new ArrayList<String[]>();

			for (IdValueVO vo : this.frequency) {

				String[] record = new String[] {vo.getId(), vo.getValue()};

				res.add(record);
			}

			return res;
		}
		
		/**
		 * Returns the value of the last entry whose id equals key, or null if none matches. Key
		 * must not be null. The frequency list must be present.
		 */
		public String getFrequencyByKey(String key) {

			String res = null;

			for (IdValueVO vo : this.frequency) {

				if (key.equals(vo.getId())) {
					res = vo.getValue();
				}
			}

			return res;
		}
	}
}
