/*
 * Loads a JSON object from an app asset file through the top activity's asset manager, and holds
 * one static course shared across the process.
 */
package com.app.basic.myCourse.network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import com.app.basic.myCourse.model.CourseConstants;
import com.lib.control.PageManager;

public class CourseJsonReader {
	public static JSONObject readAssetJson(String jsonName){
		JSONObject object = null;
		try {
			InputStream is = PageManager.getInstance().getTopActivity().getAssets().open(jsonName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
			String line = null;
			StringBuffer buffer = new StringBuffer();
			// Lines are joined without separators. Any failure, including no top activity or
			// invalid JSON, is printed and the method returns null.
			while ((line = reader.readLine()) != null){
				buffer.append(line);
			}
			object = new JSONObject(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	public static CourseConstants.Course cachedCourse;
}
