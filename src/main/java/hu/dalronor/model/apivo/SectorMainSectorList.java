package hu.dalronor.model.apivo;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * Sector id to name map in reply order. Keys starting with "ms-" are main sectors, the others
 * their child sectors.
 */
public class SectorMainSectorList {

	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public LinkedHashMap<String, String> getMap() {
		return map;
	}

	public void setMap(LinkedHashMap<String, String> map) {
		this.map = map;
	}

	/**
	 * The map as JSON object text.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(map);
	}
}
