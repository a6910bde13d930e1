package com.elvitec.osiris;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONAssert;

/**
 *Utils for json obj
 */

public class JsonUtils {
	
	/**
	 * Field to keep, with a maximum UTF-8 length; a size of 0 means no size check and any value
	 * type.
	 */
	public static class FieldFilter {
		String mField;
		int mSize;
		public FieldFilter(String field, int size) { mField = field; mSize = size;  }
		public String getField() { return mField; }
		public int getSize() { return mSize; }
	}
	
	//deep cloning
	public static JSONObject deepCloneJsonObj(JSONObject jsonObj) {

		try {
			// Round trip through text, so the copy shares no nested objects with the source; null
			// on failure.
			return new JSONObject(jsonObj.toString());
		} catch (Exception e) {
            return null;
		}
	}
	public static JSONArray deepCloneJsonArray(JSONArray jsonArr) {

		try {
			return new JSONArray(jsonArr.toString());
		} catch (Exception e) {
            return null;
		}
	}
	//if there are 1 or more differences between json objects skip on failure asserts and return fail result without exception
	public static boolean equals(JSONObject expected, JSONObject actual, boolean strictMode) {

		try {
			JSONAssert.assertEquals(expected, actual, strictMode);
		} catch (Throwable t) {
			MyLog.d(" Exception! "+ t.toString());
			return false;
		}
		return true;
	}
	//filter array result for specific columns and the value are up to specific size
	public static boolean colFilterArray(JSONArray jsonArrResult, JSONArray jsonArrSrc, FieldFilter[] fieldFilter) {

		try {
			//filter each object
			for (int idx = 0; idx < jsonArrSrc.length(); idx ++) {
				JSONObject jsonObjSrc = jsonArrSrc.getJSONObject(idx);
				JSONObject jsonObjResult = new JSONObject();
				//handle each field filter checking
				if (!colFilter(jsonObjResult, jsonObjSrc, fieldFilter)) throw new Exception("Filter Array[" + idx + "]");
				jsonArrResult.put(jsonObjResult);
			}
		} catch (Exception e) {
			MyLog.d("Exception! "+ e.toString());
			return false;
		}

		return true;
	}
	//filter result for specific columns and the value are up to specific size
	public static boolean colFilter(JSONObject jsonObjResult, JSONObject jsonObjSrc, FieldFilter[] fieldFilter) {

		try {
			//check each field and the value size
			for (int idx = 0; idx < fieldFilter.length; idx ++) {
				//get field's value pair
				Object value = jsonObjSrc.get(fieldFilter[idx].getField());
				//size filter: only string values can pass, up to the given size
				if (fieldFilter[idx].getSize() != 0) {
					if (!(value instanceof String) || ((MyStr.utf8Length((String)value)) > fieldFilter[idx].getSize()))
						throw new Exception("Size");
				}
				jsonObjResult.put(fieldFilter[idx].getField(), value);
			}
		} catch (Exception e) {
		    // On failure jsonObjResult may already hold the fields copied before the failing one.
		    return false;
		}

		return true;
	}
	//filter array result for specific value
	public static boolean rowFilterArray(JSONArray jsonArrResult, JSONArray jsonArrSrc, HashMap<String, String> map) {

		try {
			//filter array
			for (int idx = 0; idx < jsonArrSrc.length(); idx ++) {
				JSONObject jsonObjSrc = jsonArrSrc.getJSONObject(idx);
				//filter by string matching against the first map entry
				boolean match = false;
			    // Only the first entry of the map is used; an empty map matches nothing and
			    // returns an empty result.
			    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			    if (it.hasNext()) {
			        Map.Entry pair = it.next();
			        String fieldKey = pair.getKey().toString();
			        if (jsonObjSrc.has(fieldKey)) {
						String fieldValue = jsonObjSrc.getString(fieldKey);
						if (MyStr.cmp(fieldValue, pair.getValue().toString())) match = true;
					}
			    }
			    //array result only care about match case
			    if (match) jsonArrResult.put(jsonObjSrc);
			}
		} catch (Exception e) {
		    return false;
		}

		return true;
	}

	public static JSONArray sortArrayByField(JSONArray jsonArr, final String field){
		try {
			List<JSONObject> list = new ArrayList<>();
			for(int i = 0; i < jsonArr.length(); i++) list.add(jsonArr.getJSONObject(i));

			//Sort the json array by the field's string value
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					// A missing field compares as an empty string, whichever side lacks it; a
					// non-string value throws ClassCastException, which ends the sort and returns
					// null.
					String valA = new String();
					String valB = new String();

					try {
						if (a.has(field)) valA = (String) a.get(field);
						if (b.has(field)) valB = (String) b.get(field);
					} 
					catch (JSONException e) {
						MyLog.d("[JSON Utils][Sort Arr By Field] JSONException = " + e.toString());
					}
					return valA.compareTo(valB);
				}
			});
			JSONArray sortedJsonArr = new JSONArray(list);

			MyLog.d("[JSON Utils][Sort Arr By Field] Orig = " + jsonArr);
			MyLog.d("[JSON Utils][Sort Arr By Field] Sorted = " + sortedJsonArr);
			return sortedJsonArr;

		} catch (Exception e) {
			return null;
		}
	}

}
