/*
 * Turns search criteria into dash-separated search id strings. getSearcId looks up the index of
 * each selected sector, region, language and level in option lists loaded from JSON. baseConvert
 * encodes those indices in hex, binary-to-hex or base 32, and the groups are joined between a
 * leading and a trailing "1". Keyword and newest searches use the short forms "3-" plus hex and
 * "4". getSearcId changes the passed selSectors list when it expands group entries.
 */
package hu.dalronor.model;

import android.util.Log;

import com.google.gson.Gson;

import hu.dalronor.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SearchIdBuilder {

	private static SearchIdBuilder instance = null;

	public SearchIdBuilder() {

	}

	public static SearchIdBuilder getInstance() {
		if (instance == null) {
			instance = new SearchIdBuilder();
		}
		return instance;
	}

    /**
     * Puts "3-" in front of the uppercase hex of the keyword's UTF-8 bytes, e.g. "ab" gives
     * "3-6162"; any exception, such as a null keyword, gives "".
     */
    public String getKeywordSearcId(String keyword){
        String result = "";
        try {
            String hex = "";
            byte[] utf8=  keyword.getBytes("UTF-8");
            for (byte b : utf8)
            {
                hex += String.format("%02X", b);
            }
            result = "3" + "-" + hex;
        }
        catch (Exception e) {
            result = "";
        }
        return result;
    }
    public String getNewestSearchId(){
        return "4";
    }

	public String getSearcId(String sectors,
                             String regions,
                             String qualif,
							 String masterLang,
                             String posLevel,
							 ArrayList<String> selSectors,
							 ArrayList<String> selRegions,
							 ArrayList<String> selQualif,
							 ArrayList<String> selLang,
							 ArrayList<String> selPosition,
							 ArrayList<String> keywords) {

		long searchIdTime = System.currentTimeMillis();

		String searchId = "";
		String[] searchIdArray = new String[6];
		// 1. csoport - Terület(ek)
		searchIdArray[0] = "";
		// Each selected sector's option index becomes a 3-character hex block, e.g. index 26 gives
		// "1a" and then "01a".
		if (selSectors.size() > 0) {
			int optionPos = -1;
			// Group entries are expanded into child ids before matching, and this changes
			// selSectors itself.
			ArrayList<String> selectedSectors2 = setSelectedSectorsByMain(selSectors,sectors);
			ArrayList<String> sectorOptions = getSectorOptions(sectors);
			for (int i = 0; i < selectedSectors2.size(); i++) {
				optionPos = -1;
				for (int j = 0; j < sectorOptions.size(); j++) {
					if (selectedSectors2.get(i).equals(
							sectorOptions.get(j))) {
						optionPos = j;
						break;
					}
				}

				String basedindex = baseConvert(optionPos+"", 10, 16, false);
				basedindex = Utils.lpad(basedindex, 3, '0');
				searchIdArray[0] += basedindex;
			}
		}

		// 2. csoport - Minőség
		searchIdArray[1] = "";
		// The leading 1 keeps leading zero bits from being lost in the hex conversion. E.g. two
		// levels with only the second selected, plus one unselected qualification, give
		// "1"+"01"+"0"+"10" = "101010" = 42, which is "2a".
		String qm = "1";
		int optionPos = -1;
		ArrayList<String[]> posLevelValList = DownloaderJson.getInstance().getList(posLevel);
		for (int i = 0; i < posLevelValList.size(); i++) {
			qm += ((selPosition.indexOf(posLevelValList.get(i)[0]) > -1) ? "1" : "0");
		}

		ArrayList<String[]> qualificationsList = DownloaderJson.getInstance().getList(qualif);
		for (int i = 0; i < qualificationsList.size(); i++) {
			qm += ((selQualif.indexOf(qualificationsList.get(i)[0]) > -1) ? "1" : "0");
		}
		qm += "10";
		qm = baseConvert(qm, 2, 16, false);
		searchIdArray[1] = qm;

		// 3. csoport - Nyelv
		searchIdArray[2] = "";
		if (selLang.size() > 0) {
			optionPos = -1;
			ArrayList<String[]> langList = DownloaderJson.getInstance().getList(masterLang);
			for (int i = 0; i < selLang.size(); i++) {
				optionPos = -1;
				for (int j = 0; j < langList.size(); j++) {
					if (selLang.get(i).equals(langList.get(j)[0])) {
						optionPos = j;
						break;
					}
				}
				optionPos = optionPos + 1;
				// The language at index j is written as (j+1)*5+1 in base 32, padded to two
				// characters, e.g. j=6 gives 36 and "14"; an unmatched language gives 1 and "01".
				int d = optionPos * 5 + 1;
				String basedlang = baseConvert(d+"", 10, 32, true);
				searchIdArray[2] += basedlang;
			}
		}

		// 4. csoport - checkbox, right
		searchIdArray[3] = "0";

		// 5. csoport - Ország/Régió
		searchIdArray[4] = "";
		if (selRegions.size() > 0) {
			optionPos = -1;
			ArrayList<String[]> regionList = DownloaderJson.getInstance().getList(regions);
			for (int i = 0; i < selRegions.size(); i++) {
				optionPos = -1;
				for (int j = 0; j < regionList.size(); j++) {
					if (selRegions.get(i).equals(regionList.get(j)[0])) {
						optionPos = j;
						break;
					}
				}
				// Region indices are written in base 32 without padding, e.g. 40 gives "18".
				String basreg = baseConvert(optionPos + "",10, 32, false);
				searchIdArray[4] += basreg;
			}
		}

		// 6. csoport
		if (keywords != null && keywords.size() > 0) {
			// Only the first keyword is encoded.
			searchIdArray[5] = "";
			try{
				byte[] hexBytes = keywords.get(0).getBytes("UTF-8");
				for (byte b : hexBytes)
				{
					searchIdArray[5] += String.format("%02X", b);
				}
			}
			catch(UnsupportedEncodingException e){
				Log.e("profession", "UnsupportedEncodingException:"+e.toString());
				searchIdArray[5] = "";
			}
		}
		int searchIdNum = searchIdArray.length;
		// Without a keyword group the join stops after the region group.
		if (Utils.isEmpty(searchIdArray[5])) {
			searchIdNum--;
		}
		searchId = "1";
		for (int i = 0; i < searchIdNum; i++) {
			searchId += "-" + searchIdArray[i];
		}
		searchId += "-1";

		Log.d("profession", "getSearcId [searchId] " + searchId + " searchIdtime: "+Utils.elapsedTime(searchIdTime));

		return searchId;
	}

    /**
     * Replaces each entry containing "group" with that group's child ids from the sector JSON,
     * skipping ids already selected; the group key is the text after the first five characters.
     * The loop runs over a copy, so removing from the original list inside the loop is allowed.
     */
    private ArrayList<String> setSelectedSectorsByMain(ArrayList<String> selectedSectors,String sectorsJson){

        Gson gson = new Gson();
        JSONToSectors result = gson.fromJson(sectorsJson, JSONToSectors.class);
        ArrayList<String> copyOfSelectedSectors = new ArrayList();
        copyOfSelectedSectors.addAll(selectedSectors.subList(0,selectedSectors.size()));
        for(String item : copyOfSelectedSectors) {
            if(item.indexOf("group")>-1) {
                String groupId = item.substring(5);
                HashMap val = (HashMap)result.result.get(groupId);
                selectedSectors.remove(selectedSectors.indexOf(item));
                Iterator it2 = val.keySet().iterator();
                while (it2.hasNext()) {
                    String childId = it2.next().toString();
                    if(selectedSectors.indexOf(childId)==-1) {
                        selectedSectors.add(childId);
                    }
                }
            }
        }
        return selectedSectors;
    }

    private ArrayList<String> getSectorOptions(String sectorsJson) {
        ArrayList<String> result = new ArrayList<>();
        Gson gson = new Gson();
        JSONToSectors gsectors = gson.fromJson(sectorsJson, JSONToSectors.class);

		// Each group's children are inserted starting at position 0, so a later group's block
		// comes before earlier ones while children keep their order inside the group.
		Iterator it = gsectors.result.keySet().iterator();
		while (it.hasNext()) {
			String groupId = it.next().toString();

			HashMap val = gsectors.result.get(groupId);
			Iterator it2 = val.keySet().iterator();
			int i = 0;
			while (it2.hasNext()) {
				String childId = it2.next().toString();
				result.add(i, childId);
                i++;
			}
		}

		return result;

	}

	/**
	 * Reads str from right to left in frombase, with letters in either case worth 10 and up, then
	 * divides repeatedly by tobase and prepends digits from the table. A value of 0 gives "0",
	 * lpad pads a single digit to two, and any exception gives "".
	 */
	private String baseConvert(String str, int frombase, int tobase, boolean lpad) {
		String newval = "";
		try {
			String b36arr[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
			int len = str.length();
			int b;
			int p = 1;
			double ost, b10 = 0;
			Character c;

			for (int i = len; i > 0; i--) {
				c = str.charAt(i - 1);
				b = (int) c.charValue();
				// 0-9
				if ((b >= 48) && (b <= 57)) {
					b -= 48;
				}
				// a-z
				else if ((b >= 97) && (b <= 122)) {
					b = b - 97 + 10;
				}
				// A-Z
				else if ((b >= 65) && (b <= 90)) {
					b = b - 65 + 10;
				}

				b10 = b10 + b * p;
				p = p * frombase;
			}

			while (b10 > 0) {
				ost = b10 % tobase;
				b10 = Math.floor(b10 / tobase);
				newval = b36arr[(int) ost] + newval;
			}

			if (newval.length() == 1 && (lpad == true))
				newval = "0" + newval;

			if (newval.length() == 0)
				newval = "0";

		} catch (Exception e) {
			newval = "";
		}
		return newval;
	}

}
