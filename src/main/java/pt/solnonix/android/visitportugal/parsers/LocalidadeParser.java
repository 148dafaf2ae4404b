/*
 * Maps a top-level JSON array of place records to Localidade objects, keeping tid, name, parent,
 * coord_x and coord_y as strings.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Localidade;

public class LocalidadeParser {
	
	protected String mJsonString;
	
	public LocalidadeParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Coordinates pass through unconverted, so a missing coord becomes an empty string rather than
	 * 0. Malformed JSON throws, while an element that is not an object is logged and skipped, and
	 * the remaining elements keep their order.
	 */
	public ArrayList<Localidade> getItems() throws JSONException {
		ArrayList<Localidade> localidades = new ArrayList<Localidade>();
		
		JSONTokener tokener = new JSONTokener(mJsonString);
		JSONArray cenas = new JSONArray(tokener);
			
		for(int i = 0 ; i < cenas.length() ; i++){
			try {
				JSONObject regiao = cenas.getJSONObject(i);
				localidades.add(new Localidade(regiao.optString("tid"),
											   regiao.optString("name"),
											   regiao.optString("parent"),
											   regiao.optString("coord_x"),
											   regiao.optString("coord_y"))		
							   );
			} catch (Exception e) {
				Log.e("XXX","Failed to Regioes Parser");
			}
		}
		
		return localidades;
	}
}
