/*
 * Turns the context value, when it is a JSON array of wrapped comments, into a new array of flat
 * comment objects and writes it with writeArray. Each element's "value" object supplies a required
 * id plus optional author, content, summary and dateTime, and a non-array value writes an empty
 * array.
 */
package app.diagram.export;

import org.json.JSONArray;
import org.json.JSONObject;

import org.jsoup.Jsoup;

public class CommentsProperty extends BaseExportHandler {

	public CommentsProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		finish();

		Object value = contextValue();

		JSONArray resultArray = new JSONArray();

		if(value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;

			int length = array.length();
			if(length > 0) {

				for(int i=0; i < length; i++) {
					// Each element must hold a "value" object with a string "id"; otherwise
					// org.json throws JSONException and resolve stops there.
					JSONObject comment = array.getJSONObject(i).getJSONObject("value");
					String id = comment.getString("id");
					String author = null;
					String content = null;
					String summary = null;
					String dateTime = null;

					JSONObject commentWithId = new JSONObject();
					commentWithId.put("id", id);

					author = comment.optString("author", null);
					content = comment.optString("content", null);
					summary = comment.optString("summary", null);
					dateTime = comment.optString("dateTime", null);

					if(author != null) {
						commentWithId.put("author", author);
					}

					if(content != null) {
						commentWithId.put("content", content);
						// contentPlain is the content with its markup stripped by Jsoup, e.g.
						// "<p>Hi <b>you</b></p>" becomes "Hi you".
						commentWithId.put("contentPlain", Jsoup.parse(content).text());
					}

					if(summary != null) {
						commentWithId.put("summary", summary);
					}

					if(dateTime != null) {
						commentWithId.put("dateTime", dateTime);
					}

					resultArray.put(commentWithId);
				}
			}
		}

		writeArray(resultArray, new String[] { "contentPlain", "summary" });
	}
}
