/*
 * Wraps each raw column map of a query result in a Row, keeping order; a null list gives an empty
 * Rows.
 */
package com.evvabex.libcore.database;

import java.util.ArrayList;
import java.util.HashMap;

public class Rows extends ArrayList<Row> {

	private static final long serialVersionUID = 1L;

	public Rows(ArrayList<HashMap<String, String>> rows) {
		super();
		if(rows == null)
			rows = new ArrayList<HashMap<String,String>>();
		
		for(HashMap<String, String> map: rows){
			add(new Row(map));
		}
	}
}
