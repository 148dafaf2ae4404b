/*
 * Turns a JSON object reply into an AddToMyContentsResult that carries only its "error" field. The
 * constructor stores the raw text, and getResult parses it again on each call.
 */
package pt.solnonix.android.visitportugal.parsers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.solnonix.android.visitportugal.models.AddToMyContentsResult;

public class AddToMyContentsParser {
protected String mJsonString;
	
	public AddToMyContentsParser(String jsonString) {
		this.mJsonString = jsonString;
	}
	
	/**
	 * Malformed JSON throws JSONException to the caller, and so does a top level that is not an
	 * object. A missing "error" key gives an empty string, and null comes back only if the result
	 * constructor throws.
	 */
	public AddToMyContentsResult getResult() throws JSONException {
		AddToMyContentsResult result = null;
		
		JSONTokener tokener = new JSONTokener(this.mJsonString);
		JSONObject jsonObject = new JSONObject(tokener);
		
		try{
			result = new AddToMyContentsResult(jsonObject.optString("error"));
		} catch (Exception e) {
			Log.e("XXX", "Failed to add to my contents");
		}
		
		return result;
	}
}
