/*
 * Builds an in-memory table of six workout sets from the JSON text embedded below. Initial parses
 * that text into the static list, one YokaDetail per array element, and the getters then look up
 * entries by their position in that list. The list is null until Initial has run, so any getter
 * called earlier throws a NullPointerException. Because the list is static, every YokaData
 * instance reads and replaces the same data. Each YokaDetail keeps three parallel lists in which
 * one index describes one action.
 */
package com.pellarix.yoka;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YokaData {

	/**
	 * Shared by all instances and null until Initial runs. Each call to Initial replaces it with a
	 * new list, so entries from an earlier call do not pile up.
	 */
	public static ArrayList<YokaDetail> sArrYokaDetail;

	/**
	 * A JSON array of six objects, each with title, fitness_id and an actions array whose items
	 * hold an integer action_time and string action_image and action_id. The array order, not
	 * fitness_id, sets the nId used by the getters: fitness_id "1" sits at index 0. Action counts
	 * by index are 8, 10, 5, 9, 8 and 9.
	 */
	static String strJsonString = "[\n" +
			"   {\n" +
			"      \"title\":\"Abs / กล้ามเนื้อหน้าท้องช่วงบน\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_abs01\",\n" +
			"            \"action_id\":\"0101\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_abs02\",\n" +
			"            \"action_id\":\"0102\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_abs03\",\n" +
			"            \"action_id\":\"0103\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_abs04\",\n" +
			"            \"action_id\":\"0104\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_abs05\",\n" +
			"            \"action_id\":\"0105\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_abs06\",\n" +
			"            \"action_id\":\"0106\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_abs07\",\n" +
			"            \"action_id\":\"0107\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_abs08\",\n" +
			"            \"action_id\":\"0108\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"1\"\n" +
			"   },\n" +
			"   {\n" +
			"      \"title\":\"Oblique / กล้ามเนื้อข้างลำตัว\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique01\",\n" +
			"            \"action_id\":\"0201\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique02\",\n" +
			"            \"action_id\":\"0202\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique03\",\n" +
			"            \"action_id\":\"0203\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique04\",\n" +
			"            \"action_id\":\"0204\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique05\",\n" +
			"            \"action_id\":\"0205\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique06\",\n" +
			"            \"action_id\":\"0206\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_oblique07\",\n" +
			"            \"action_id\":\"0207\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_oblique08\",\n" +
			"            \"action_id\":\"0208\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique09\",\n" +
			"            \"action_id\":\"0209\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_oblique10\",\n" +
			"            \"action_id\":\"0210\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"2\"\n" +
			"   },\n" +
			"   {\n" +
			"      \"title\":\"V-Cut / กล้ามเนื้อหน้าท้องช่วงล่าง\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_vcut01\",\n" +
			"            \"action_id\":\"0301\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_vcut02\",\n" +
			"            \"action_id\":\"0302\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":45,\n" +
			"            \"action_image\":\"postue_L_vcut03\",\n" +
			"            \"action_id\":\"0303\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_vcut04\",\n" +
			"            \"action_id\":\"0304\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":10,\n" +
			"            \"action_image\":\"postue_L_vcut05\",\n" +
			"            \"action_id\":\"0305\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"3\"\n" +
			"   },\n" +
			"   {\n" +
			"      \"title\":\"Thigh / กล้ามเนื้อต้นขา\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_thigh01\",\n" +
			"            \"action_id\":\"0401\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_thigh02\",\n" +
			"            \"action_id\":\"0402\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_thigh03\",\n" +
			"            \"action_id\":\"0403\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_thigh04\",\n" +
			"            \"action_id\":\"0404\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_thigh05\",\n" +
			"            \"action_id\":\"0405\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_thigh06\",\n" +
			"            \"action_id\":\"0406\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_thigh07\",\n" +
			"            \"action_id\":\"0407\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_thigh08\",\n" +
			"            \"action_id\":\"0408\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_thigh09\",\n" +
			"            \"action_id\":\"0409\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"4\"\n" +
			"   },\n" +
			"   {\n" +
			"      \"title\":\"Glute / กล้ามเนื้อสะโพก\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":45,\n" +
			"            \"action_image\":\"postue_L_glute01\",\n" +
			"            \"action_id\":\"0501\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_glute02\",\n" +
			"            \"action_id\":\"0502\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_glute03\",\n" +
			"            \"action_id\":\"0503\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_glute04\",\n" +
			"            \"action_id\":\"0504\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_glute05\",\n" +
			"            \"action_id\":\"0505\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_glute06\",\n" +
			"            \"action_id\":\"0506\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_glute07\",\n" +
			"            \"action_id\":\"0507\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_glute08\",\n" +
			"            \"action_id\":\"0508\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"5\"\n" +
			"   },\n" +
			"   {\n" +
			"      \"title\":\"Yoga / โยคะ\",\n" +
			"      \"actions\":[\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_voga01\",\n" +
			"            \"action_id\":\"0601\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_voga02\",\n" +
			"            \"action_id\":\"0602\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_voga03\",\n" +
			"            \"action_id\":\"0603\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_voga04\",\n" +
			"            \"action_id\":\"0604\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_voga05\",\n" +
			"            \"action_id\":\"0605\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":20,\n" +
			"            \"action_image\":\"postue_L_voga06\",\n" +
			"            \"action_id\":\"0606\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_voga07\",\n" +
			"            \"action_id\":\"0607\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":30,\n" +
			"            \"action_image\":\"postue_L_voga08\",\n" +
			"            \"action_id\":\"0608\"\n" +
			"         },\n" +
			"         {\n" +
			"            \"action_time\":15,\n" +
			"            \"action_image\":\"postue_L_voga09\",\n" +
			"            \"action_id\":\"0609\"\n" +
			"         }\n" +
			"      ],\n" +
			"      \"fitness_id\":\"6\"\n" +
			"   }\n" +
			"]";

	/**
	 * Parses strJsonString and rebuilds sArrYokaDetail in array order. A JSONException is only
	 * printed. If the parse itself fails, the list keeps its previous value, which is null on the
	 * first call. If a later element fails, the list holds the entries added before it.
	 */
	public void Initial(){

		try {

			JSONArray jsData = new JSONArray(strJsonString);
			sArrYokaDetail = new  ArrayList<YokaDetail>();

			for (int i = 0 ; i < jsData.length() ; i ++) {
				// YokaDetail is an inner class, so each entry is tied to this instance. Its
				// constructor catches its own JSONException, so an element with a missing field is
				// still added here, with default or null fields.
				YokaDetail yk = new YokaDetail(jsData.getJSONObject(i));
				sArrYokaDetail.add(yk);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts actions by the size of the image list. For example, getNumCount(2) is the V-Cut set
	 * and returns 5. An nId outside 0 to 5 throws IndexOutOfBoundsException.
	 */
	public int getNumCount(int nId){
		return sArrYokaDetail.get(nId).mListActionImage.size();
	}

	/**
	 * Both indexes are positional. For example, getStrImg(0, 2) returns "postue_L_abs03", and
	 * imgId must be below getNumCount(nId).
	 */
	public String getStrImg(int nId, int imgId){
		return sArrYokaDetail.get(nId).mListActionImage.get(imgId);
	}

	public String getTitle(int nId){
		return sArrYokaDetail.get(nId).strTitle;
	}

	/**
	 * Returns the stored entry itself, not a copy, so changes made to its lists are seen by later
	 * getter calls.
	 */
	public YokaDetail getDetail(int nId){
		return sArrYokaDetail.get(nId);
	}

	/**
	 * One workout set. Index i in mListActionTime, mListActionImage and mListActionID describes
	 * the same action, in the order the actions appear in the JSON.
	 */
	class YokaDetail{

		/**
		 * These "" defaults remain if the title or fitness_id lookup throws.
		 */
		String strTitle = "";
		String strfitnessId = "";

		/**
		 * Times are kept as decimal strings, so action_time 30 is stored as "30" and callers must
		 * parse the value back to get a number.
		 */
		ArrayList<String> mListActionTime;
		ArrayList<String> mListActionImage;
		ArrayList<String> mListActionID;

		/**
		 * Reads title and fitness_id before it creates the lists. If either key is missing, the
		 * catch is reached while all three lists are still null, and getNumCount on this entry
		 * then throws. If an action fails partway, the lists keep the items added so far and can
		 * differ in length: for example, a missing action_image leaves the time list one longer
		 * than the image list.
		 */
		public YokaDetail(JSONObject js) {

			try{

				strTitle = js.getString("title");
				strfitnessId = js.getString("fitness_id");

				JSONArray jsArr = js.getJSONArray("actions");

				mListActionTime = new ArrayList<String>();
				mListActionImage = new ArrayList<String>();
				mListActionID = new ArrayList<String>();

				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject jObj = jsArr.getJSONObject(i);
					mListActionTime.add(jObj.getInt("action_time") + "");
					mListActionImage.add(jObj.getString("action_image"));
					mListActionID.add(jObj.getString("action_id"));
				}


			}catch (JSONException e){
				e.printStackTrace();
			}

		}

	}

}
