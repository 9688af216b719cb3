/*
 * JSON holder for a success flag and an ordered map of string keys to nested string maps.
 */
package hu.dalronor.model;

import java.util.LinkedHashMap;

public class JSONToSectors {

	public boolean success; 
	public LinkedHashMap<String,  LinkedHashMap<String, String>> result;

}
