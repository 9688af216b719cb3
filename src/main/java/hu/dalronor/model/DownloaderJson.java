/*
 * Stateless singleton that parses reply texts with a new Gson on each call: getList goes through
 * JSONToDetailedResult, getSectorsList through JSONToMainSectors.
 */
package hu.dalronor.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Turns legacy replies into {id, label} lists in reply order. The lists are new and mutable on
 * each call, and empty when the text cannot be read.
 */
public class DownloaderJson {

	private static final DownloaderJson INSTANCE = new DownloaderJson();

	private DownloaderJson() {
	}

	public static DownloaderJson getInstance() {
		return INSTANCE;
	}

	/**
	 * From an ordered object reply, {"success":true,"result":{"<id>":"<label>",...}}.
	 */
	public ArrayList<String[]> getList(String json) {

		ArrayList<String[]> res = new ArrayList<String[]>();

		try {
			for (DetailedResult item : new Gson().fromJson(json, JSONToDetailedResult.class).getDetailedResultList()) {
				res.add(new String[] {item.getKey(), item.getValue()});
			}
		} catch (Exception e) {
			// Any parse error, including a null text, also drops the items already added, so the
			// caller gets all items or none.
			res.clear();
		}

		return res;
	}

	/**
	 * {id, name} of the main sectors in a getMainSectors reply.
	 */
	public ArrayList<String[]> getSectorsList(String json) {

		ArrayList<String[]> res = new ArrayList<String[]>();

		try {
			for (JSONToMainSectors.MainSectorRecord sector : new Gson().fromJson(json, JSONToMainSectors.class).result) {
				// String.valueOf turns the id into text whatever its type, so both methods give
				// string ids.
				res.add(new String[] {String.valueOf(sector.id), sector.name});
			}
		} catch (Exception e) {
			res.clear();
		}

		return res;
	}
}
