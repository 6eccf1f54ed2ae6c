/*
 * Turns a time-zone record into its id and a whole-hour GMT offset parsed from the display name,
 * taking either a TimeZoneItemData or a JSON object.
 */
package com.ge.cafe.timezone;

import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneItemData;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneOffset {
  public String timezone = "";
  public int offset = 0;

  public TimeZoneOffset(){};
  public TimeZoneOffset(TimeZoneItemData timeZoneItemData) {
    this.timezone = timeZoneItemData.timezone;
    // Takes the text before the first colon and after "GMT". For example, "GMT-05:00" gives "-05",
    // parsed to -5, and the minutes are dropped.
    String offset = timeZoneItemData.name.split(":")[0];
    offset = offset.split("GMT")[1];
    this.offset = Integer.parseInt(offset);
  }

  public TimeZoneOffset(JSONObject jsonObject){
    try {
      this.timezone = jsonObject.getString("timezone");
      String offset = jsonObject.getString("name").split(":")[0];
      offset = offset.split("GMT")[1];
      this.offset = Integer.parseInt(offset);
    } catch (JSONException je) {
      timezone = "";
      offset = 0;
    }
  }
}
