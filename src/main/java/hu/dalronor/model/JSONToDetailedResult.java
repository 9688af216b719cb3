/*
 * Holds a success flag and a string-to-string result map from JSON, and turns the map into
 * DetailedResult objects.
 */
package hu.dalronor.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONToDetailedResult
{
	public boolean success; 
	public LinkedHashMap<String, String> result;
	
	/**
	 * Produces one DetailedResult per entry in the map's insertion order; a null result throws
	 * NullPointerException.
	 */
	public ArrayList<DetailedResult> getDetailedResultList(){
		ArrayList<DetailedResult> res = new ArrayList<>();
		Set<Map.Entry<String, String>> set =  result.entrySet();
		for (Map.Entry<String, String>entry: set)
		{
			res.add(new DetailedResult(entry.getKey(),  entry.getValue()));
		}
		return res;
	}
}
