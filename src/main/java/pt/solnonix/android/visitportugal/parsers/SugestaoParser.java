/*
 * Parses suggestion records from a response.docs reply, either all of them as a list through
 * getItems or the last parsable one through getItem. Both methods apply the same steps to each
 * record: collect the tid array, build RelatedLink objects from related_links and take the first
 * priority value. Unlike Poi_SuggestionParser, no coordinates, distance or contact fields are
 * read. Each call re-parses the stored JSON text.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.RelatedLink;
import pt.solnonix.android.visitportugal.models.Sugestao;

public class SugestaoParser {
	
	protected String mJsonString;
	
	public SugestaoParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Records that throw are logged and omitted, so the list holds only suggestions that parsed
	 * fully, in docs order.
	 */
	public ArrayList<Sugestao> getItems() throws JSONException {
		ArrayList<Sugestao> sugestoes = new ArrayList<Sugestao>();
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		JSONObject jsonObject_response = jsonObject.getJSONObject("response");
		JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
		
		for(int i=0;i<jsonObject_docs.length();i++){
			try {
				JSONObject item = jsonObject_docs.getJSONObject(i);
				ArrayList<String> ttid = new ArrayList<String>();
				// tid must be present as an array; otherwise getJSONArray throws and the record is
				// dropped.
				JSONArray tt = item.getJSONArray("tid");
				
				for(int j=0;j<tt.length();j++){
					ttid.add(tt.getString(j));
				}
				
				 ArrayList<RelatedLink> related_link =new ArrayList<RelatedLink>();
				 // related_links is required here, with no has check, so a record without it is
				 // dropped. Each entry keeps its entity_id, bundle, ts_poi_nome and url.
				 JSONArray related = item.getJSONArray("related_links");
				 for(int k =0;k<related.length();k++){
					 JSONObject relatedItem =related.getJSONObject(k);
					 related_link.add(new RelatedLink(relatedItem.optString("entity_id"), relatedItem.optString("bundle"), relatedItem.optString("ts_poi_nome"), relatedItem.optString("url")));
				 }
				 
				 // Priority stays "0" if the key is missing or its array is empty; with ["3","1"]
				 // it becomes "3".
				 String prioridade = "0";
				 if(item.has("itm_field_prioridade_sugestao")){
					 JSONArray priority_array = item.getJSONArray("itm_field_prioridade_sugestao");
					 if(priority_array.length()>0){
						 prioridade = priority_array.getString(0);
					 }
				 }
				 
				// Missing text fields reach the Sugestao as empty strings through optString.
				Sugestao sugestao = new Sugestao(item.optString("entity_id"), 
												item.optString("bundle"), 
												ttid,
												item.optString("ss_imagem_pesquisa"),
												item.optString("ts_poi_nome"),
												item.optString("ts_poi_descritivo"),
												item.optString("url"),
												item.optString("ss_imagem_destaque"),
												prioridade,
												related_link);
				
				sugestoes.add(sugestao);
			} catch (Exception e) {
				Log.e("XXX","Failed to Sugestoes Parser");
			}
		}
		
		return sugestoes;
	}
	
	
	/**
	 * Each successful record replaces the previous one, so the last parsable record in docs wins.
	 * An empty docs array, or records that all fail, leave the no-argument Sugestao in place
	 * rather than null.
	 */
	public Sugestao getItem() throws JSONException {
		Sugestao sugestao = new Sugestao();
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		JSONObject jsonObject_response = jsonObject.getJSONObject("response");
		JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
		
		for(int i=0;i<jsonObject_docs.length();i++){
			try {
				JSONObject item = jsonObject_docs.getJSONObject(i);
				ArrayList<String> ttid = new ArrayList<String>();
				JSONArray tt = item.getJSONArray("tid");
				
				for(int j=0;j<tt.length();j++){
					ttid.add(tt.getString(j));
				}
				
				 ArrayList<RelatedLink> related_link =new ArrayList<RelatedLink>();
				 // As in getItems, a record lacking related_links throws and is skipped, and
				 // sugestao keeps whatever it held before.
				 JSONArray related = item.getJSONArray("related_links");
				 for(int k =0;k<related.length();k++){
					 JSONObject relatedItem =related.getJSONObject(k);
					 related_link.add(new RelatedLink(relatedItem.optString("entity_id"), relatedItem.optString("bundle"), relatedItem.optString("ts_poi_nome"), relatedItem.optString("url")));
				 }
				 
				 String prioridade = "0";
				 if(item.has("itm_field_prioridade_sugestao")){
					 JSONArray priority_array = item.getJSONArray("itm_field_prioridade_sugestao");
					 if(priority_array.length()>0){
						 prioridade = priority_array.getString(0);
					 }
				 }
				 
				sugestao = new Sugestao(item.optString("entity_id"), 
												item.optString("bundle"), 
												ttid,
												item.optString("ss_imagem_pesquisa"),
												item.optString("ts_poi_nome"),
												item.optString("ts_poi_descritivo"),
												item.optString("url"),
												item.optString("ss_imagem_destaque"),
												prioridade,
												related_link);
				

			} catch (Exception e) {
				Log.e("XXX","Failed to sugestoes Parser");
			}
		}
		
		return sugestao;
	}
	
	
	
}
