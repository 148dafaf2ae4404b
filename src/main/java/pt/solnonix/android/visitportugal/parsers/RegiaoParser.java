/*
 * Turns a top-level JSON array of region records into Regiao objects with tid, name, parent,
 * coord_x and coord_y, all kept as strings.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Regiao;

public class RegiaoParser {
	
	protected String mJsonString;
	
	public RegiaoParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Malformed JSON, or a top level that is not an array, throws JSONException. Any element that
	 * fails to read is logged and skipped, and later elements are still returned.
	 */
	public ArrayList<Regiao> getItems() throws JSONException {
		ArrayList<Regiao> regioes = new ArrayList<Regiao>();
		
		JSONTokener tokener = new JSONTokener(mJsonString);
		JSONArray cenas = new JSONArray(tokener);
			
		for(int i = 0 ; i < cenas.length() ; i++){
			try {
				JSONObject regiao = cenas.getJSONObject(i);
				regioes.add(new Regiao(regiao.optString("tid"),
									   regiao.optString("name"),
									   regiao.optString("parent"),
									   regiao.optString("coord_x"),
									   regiao.optString("coord_y"))		
							);
			} catch (Exception e) {
				Log.e("XXX","Failed to Regioes Parser");
			}
		}
		
		return regioes;
	}
}
