// Stand-in for the Facebook SDK (not served by any registry here; Facebook is a sign-in service):
// the signed-in user, read from its JSON ("id", "first_name", "last_name").
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	final JSONObject jsUser;

	public GraphUser(JSONObject jsUser) {
		this.jsUser = jsUser;
	}

	public String getId() {
		return jsUser.optString("id");
	}

	public String getFirstName() {
		return jsUser.optString("first_name");
	}

	public String getLastName() {
		return jsUser.optString("last_name");
	}

	public JSONObject getInnerJSONObject() {
		return jsUser;
	}
}
