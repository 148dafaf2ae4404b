/*
 * Builds a list of Experiencia from a top-level JSON array, one per element, with tid, name,
 * weight and the imagem_destaque value.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Experiencia;

public class ExperienciaParser {
	
	protected String mJsonString;
	
	public ExperienciaParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Array elements that are not objects are logged and dropped. A missing weight reads as 0 and
	 * missing text fields as empty strings. Top-level parse errors propagate as JSONException.
	 */
	public ArrayList<Experiencia> getItems() throws JSONException {
		ArrayList<Experiencia> eperiencias = new ArrayList<Experiencia>();
		
		JSONTokener tokener = new JSONTokener(mJsonString);
		JSONArray cenas = new JSONArray(tokener);
			
		for(int i = 0 ; i < cenas.length() ; i++){
			try {
				JSONObject coiso = cenas.getJSONObject(i);
				eperiencias.add(new Experiencia(coiso.optString("tid"),
											coiso.optString("name"),
											coiso.optInt("weight"),coiso.optString("imagem_destaque")));
			} catch (Exception e) {
				Log.e("XXX","Failed to Experiencia Parser");
			}
		}
		
		return eperiencias;
	}
}
