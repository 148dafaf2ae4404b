/*
 * Extracts comments from a reply whose records sit in response.docs and builds one Comentario per
 * record. getItems parses the text stored by the constructor each time it is called.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Comentario;

public class ComentariosParser {
	
	protected String mJsonString;
	/**
	 * Log tag used for the per-record failure message.
	 */
	private String LOG = "Comentarios Parser";
	
	public ComentariosParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	public ArrayList<Comentario> getItems() throws JSONException {
		ArrayList<Comentario> comentarios = new ArrayList<Comentario>();
		
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		// A missing "response" object or "docs" array throws JSONException to the caller, while
		// per-record failures are only logged.
		JSONObject jsonObject_response = jsonObject.getJSONObject("response");
		
		JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
		
		for(int i=0;i<jsonObject_docs.length();i++){
			try {
				JSONObject comentario = jsonObject_docs.getJSONObject(i);
				// Every field is read with optString, so a missing key becomes an empty string,
				// and rating and changed stay as text.
				comentarios.add(new Comentario(comentario.optString("entity_id"), 
											    comentario.optString("uid"), 
											    comentario.optString("nome"), 
											    comentario.optString("subject"), 
											    comentario.optString("body"), 
											    comentario.optString("rating"), 
											    comentario.optString("nid"),
											    comentario.optString("ps_poi_nome"),
											    comentario.optString("changed")));
			} catch (Exception e) {
				Log.e(LOG,"Failed to comentarios Parser");
			}
		}
		return comentarios;
	}
}
