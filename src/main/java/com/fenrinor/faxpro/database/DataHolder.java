/*
 * Builds table rows as ordered column-to-value maps. Call CreateRow first, because the current map
 * starts out null; then call set_Lmap for each column, and AddRow to append that map to the list.
 */
package com.fenrinor.faxpro.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataHolder {

	private LinkedHashMap<String, String> _lmap;
	private ArrayList<LinkedHashMap<String, String>> _Listholder = new ArrayList<LinkedHashMap<String, String>>();

	public void set_Lmap(String col, String val) {
		_lmap.put(col, val);
	}

	public ArrayList<LinkedHashMap<String, String>> get_Listholder() {
		return _Listholder;
	}

	public void CreateRow() {
		_lmap = new LinkedHashMap<String, String>();
	}

	public void AddRow() {
		_Listholder.add(_lmap);
	}
}
