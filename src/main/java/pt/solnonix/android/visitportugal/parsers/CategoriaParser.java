/*
 * Converts a top-level JSON array of category objects into a list of Categoria, taking tid, name
 * and weight from each one.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Categoria;

public class CategoriaParser {
	
	protected String mJsonString;
	
	public CategoriaParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Only malformed input or a top level that is not an array throws. An element that is not an
	 * object is logged and skipped, so the list can be shorter than the array. A missing weight
	 * becomes 0 and missing strings become empty.
	 */
	public ArrayList<Categoria> getItems() throws JSONException {
		ArrayList<Categoria> categorias = new ArrayList<Categoria>();
		
		JSONTokener tokener = new JSONTokener(mJsonString);
		JSONArray cenas = new JSONArray(tokener);
			
		for(int i = 0 ; i < cenas.length() ; i++){
			try {
				JSONObject coiso = cenas.getJSONObject(i);
				categorias.add(new Categoria(coiso.optString("tid"),
											coiso.optString("name"),
											coiso.optInt("weight")));
			} catch (Exception e) {
				Log.e("XXX","Failed to Categoria Parser");
			}
		}
		
		return categorias;
	}
}
