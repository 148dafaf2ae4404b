/*
 * Parses a response.docs reply into Poi_Suggestion objects, one for each record that parses
 * without error. Each record takes term ids from the tid array, coordinates split from
 * geos_geocoords, the first dist value, optional contact fields, related links and the first
 * suggestion priority. Images, videos and tabs are always passed as new empty lists, so records
 * from this parser carry none of them.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.RelatedLink;
import pt.solnonix.android.visitportugal.models.Tab;
import pt.solnonix.android.visitportugal.models.Video;

public class Poi_SuggestionParser {
		
		protected String mJsonString;
		
		public Poi_SuggestionParser(String jsonString) {
			this.mJsonString = jsonString;
		}
		
		public ArrayList<Poi_Suggestion> getItems() throws JSONException {
			ArrayList<Poi_Suggestion> pois_suggestion = new ArrayList<Poi_Suggestion>();
			
			JSONTokener tokener = new JSONTokener(this.mJsonString);
			JSONObject jsonObject = new JSONObject(tokener);
			JSONObject jsonObject_response = jsonObject.getJSONObject("response");
			JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
			
			for(int i=0;i<jsonObject_docs.length();i++){
				try {
					JSONObject item = jsonObject_docs.getJSONObject(i);
					ArrayList<String> ttid = new ArrayList<String>();
					// tid is required, since getJSONArray throws when it is missing and the catch
					// then drops the whole record.
					JSONArray tt = item.getJSONArray("tid");
					String lat = "0";
					String lon = "0";
					
					// Coordinates default to "0". A value such as "38.7,-9.1" splits into lat
					// "38.7" and lon "-9.1", while a value with no comma throws on index 1 and
					// drops the record.
					if(item.has("geos_geocoords")){
						String[] lat_lon;
						lat_lon = item.optString("geos_geocoords").split(",");
						lat = lat_lon[0];
					    lon = lat_lon[1];
					}
					
					for(int j=0;j<tt.length();j++){
						ttid.add(tt.getString(j));
					}
					
					String distance = "0";
					
					// Only the first dist entry is used, and an empty dist array throws and drops
					// the record.
					if(item.has("dist")){
						JSONArray dist = item.getJSONArray("dist");	
						distance = dist.getString(0);
					}
					
					String telefone = "";
					String website = "";
					String email = "";
					String morada = "";
					
					// Each contact field falls back to an empty string when absent.
					if(item.has("ts_poi_telefone"))
						telefone = item.optString("ts_poi_telefone");
					
					if(item.has("ts_poi_website"))
						website = item.optString("ts_poi_website");
					
					if(item.has("ts_poi_email"))
						email = item.optString("ts_poi_email");
					
					if(item.has("ts_poi_morada"))
						morada = item.optString("ts_poi_morada");
					
					 ArrayList<RelatedLink> related_link =new ArrayList<RelatedLink>();
					 // Related links are optional here, and each entry keeps its entity_id,
					 // bundle, ts_poi_nome and url.
					 if(item.has("related_links")){
						 JSONArray related = item.getJSONArray("related_links");
						 for(int k =0;k<related.length();k++){
							 JSONObject relatedItem =related.getJSONObject(k);
							 related_link.add(new RelatedLink(relatedItem.optString("entity_id"), 
									 										relatedItem.optString("bundle"), 
									 										relatedItem.optString("ts_poi_nome"), 
									 										relatedItem.optString("url")));
						 }
					 }
					
					 String prioridade = "0";
					 // Priority stays "0" when the key is missing or its array is empty; otherwise
					 // the first element is taken as text.
					 if(item.has("itm_field_prioridade_sugestao")){
						 JSONArray priority_array = item.getJSONArray("itm_field_prioridade_sugestao");
						 if(priority_array.length()>0){
							 prioridade = priority_array.getString(0);
						 }
					 }
					 
					 // Most parameters are strings, so argument order matters: here the contact
					 // fields come before lat and lon, while PontoInteresseParser passes lat and
					 // lon before them.
					 Poi_Suggestion poi_sugestion = new Poi_Suggestion(item.optString("entity_id"), 
												item.optString("bundle"), 
												item.optString("bundle_name"),
												ttid,
												item.optString("ss_imagem_pesquisa"),
												item.optString("ts_poi_nome"),
												item.optString("ts_poi_descritivo"),
												item.optString("url"),
												telefone,
												website,
												email,
												morada,
												lat,
												lon,
												distance,
												item.optString("ss_imagem_destaque"),
												new ArrayList<String>(),
												new ArrayList<Video>(),
														related_link,
													new ArrayList<Tab>(),
												item.optString("created"),
												prioridade);
					
					pois_suggestion.add(poi_sugestion);
				} catch (Exception e) {
					Log.e("XXX","Failed to Pois_sugestion Parser");
				}
			}
			
			return pois_suggestion;
		}
	}
