/*
 * Parses response.docs replies into PontoInteresse objects, either as a list of summaries through
 * getItems or as one detailed record through getItem. Both methods read the same record fields:
 * term ids from tid, coordinates from geos_geocoords, the first dist value and the contact fields.
 * getItems passes empty image, video and tab lists, while getItem also reads the imagens, videos
 * and tabs arrays. Each call re-parses the JSON text kept by the constructor.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Tab;
import pt.solnonix.android.visitportugal.models.Video;

public class PontoInteresseParser {
	
	protected String mJsonString;
	
	public PontoInteresseParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Returns one entry per record that parses. Failed records are logged and left out, so the
	 * list may be shorter than docs, or empty.
	 */
	public ArrayList<PontoInteresse> getItems() throws JSONException {
		ArrayList<PontoInteresse> pois = new ArrayList<PontoInteresse>();
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		JSONObject jsonObject_response = jsonObject.getJSONObject("response");
		JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
		
		for(int i=0;i<jsonObject_docs.length();i++){
			try {
				JSONObject item = jsonObject_docs.getJSONObject(i);
				ArrayList<String> ttid = new ArrayList<String>();
				JSONArray tt = item.getJSONArray("tid");
				String[] lat_lon;
				// Coordinates are mandatory here: a missing geos_geocoords reads as an empty
				// string, which splits into one part, so index 1 throws and the record is skipped.
				// "41.1,-8.6" gives lat "41.1" and lon "-8.6".
				lat_lon = item.optString("geos_geocoords").split(",");
				String lat = lat_lon[0];
			    String lon = lat_lon[1];
				
				for(int j=0;j<tt.length();j++){
					ttid.add(tt.getString(j));
				}
				
				String distance = "0";
				
				// Distance defaults to "0". Only the first dist entry is read, and an empty dist
				// array drops the record.
				if(item.has("dist")){
					JSONArray dist = item.getJSONArray("dist");	
					distance = dist.getString(0);
				}
				
				// Contact fields use optString directly, so absent ones arrive as empty strings.
				PontoInteresse poi = new PontoInteresse(item.optString("entity_id"), 
														item.optString("bundle"), 
														item.optString("bundle_name"),
														ttid,
														item.optString("ss_imagem_pesquisa"),
														item.optString("ts_poi_nome"),
														item.optString("ts_poi_descritivo"),
														item.optString("url"),
														lat,
														lon,
														distance,
														item.optString("ss_imagem_destaque"),
														item.optString("ts_poi_telefone"),
														item.optString("ts_poi_website"),
														item.optString("ts_poi_email"),
														item.optString("ts_poi_morada"),
														new ArrayList<String>(),
														new ArrayList<Video>(),
														new ArrayList<Tab>());
				
				pois.add(poi);
			} catch (Exception e) {
				Log.e("XXX","Failed to Pois Parser");
			}
		}
		
		return pois;
	}
	
	/**
	 * Returns the last record in docs that parses, because each pass overwrites the earlier one.
	 * With an empty docs array, or when every record fails, the no-argument PontoInteresse comes
	 * back instead of null.
	 */
	public PontoInteresse getItem() throws JSONException {
		
		PontoInteresse poi = new PontoInteresse();
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		JSONObject jsonObject_response = jsonObject.getJSONObject("response");
		JSONArray jsonObject_docs = jsonObject_response.getJSONArray("docs");
		
		for(int i=0;i<jsonObject_docs.length();i++){
			try {
				JSONObject item = jsonObject_docs.getJSONObject(i);
				ArrayList<String> ttid = new ArrayList<String>();
				JSONArray tt = item.getJSONArray("tid");
	
				String lat = "0";
				String lon = "0";
				
				// Unlike getItems, a record with no geos_geocoords keeps "0" for both coordinates
				// instead of being skipped. A value that is present but has no comma still throws.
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
				
				if(item.has("dist")){
					JSONArray dist = item.getJSONArray("dist");	
					distance = dist.getString(0);
				}
				
				// Each imagens entry must be an object; only its url is kept, in array order.
				ArrayList<String> imagens = new ArrayList<String>();
				JSONObject img = new JSONObject();
				if(item.has("imagens")){
					JSONArray images = item.getJSONArray("imagens");
					for(int k = 0; k<images.length();k++){
						img = images.getJSONObject(k);
						imagens.add(img.optString("url"));
					}
				}
				
				ArrayList<Video> videos = new ArrayList<Video>();
				JSONObject vid = new JSONObject();
				Video video;
				
				// Each videos entry supplies fid, thumbnail and url to a Video.
				if(item.has("videos")){
					JSONArray vids = item.getJSONArray("videos");
					for(int k = 0; k<vids.length();k++){
						vid = vids.getJSONObject(k);
						video = new Video(vid.optString("fid"), vid.optString("thumbnail"), vid.optString("url"));
						videos.add(video);
					}
				}
				
				ArrayList<Tab> tabs = new ArrayList<Tab>();
				JSONObject tab = new JSONObject();
				Tab tb;
				
				// Each tabs entry becomes a Tab built from its tabname and value fields.
				if(item.has("tabs")){
					JSONArray tbs = item.getJSONArray("tabs");
					for(int k = 0; k<tbs.length();k++){
						tab = tbs.getJSONObject(k);
						tb = new Tab(tab.optString("tabname"), tab.optString("value"));
						tabs.add(tb);
					}
				}
				
				// The has checks repeat the defaults set above, so absent coordinates arrive as
				// "0" and absent contact fields as empty strings.
				poi = new PontoInteresse(item.optString("entity_id"), 
										item.optString("bundle"), 
										item.optString("bundle_name"),
										ttid,
										item.optString("ss_imagem_pesquisa"),
										item.optString("ts_poi_nome"),
										item.optString("ts_poi_descritivo"),
										item.optString("url"),
										 (item.has("geos_geocoords")) ? lat : "0",
										 (item.has("geos_geocoords")) ? lon : "0",
												distance,
												item.optString("ss_imagem_destaque"),
										 (item.has("ts_poi_telefone")) ? item.optString("ts_poi_telefone") : "",
										 (item.has("ts_poi_website")) ? item.optString("ts_poi_website") : "",
										 (item.has("ts_poi_email")) ? item.optString("ts_poi_email") : "",
										 (item.has("ts_poi_morada")) ? item.optString("ts_poi_morada") : "",
										imagens, 
										videos,
										tabs);

			} catch (Exception e) {
				Log.e("XXX","Failed to Pois Parser");
			}
		}
		
		return poi;
	}
	
	
}
