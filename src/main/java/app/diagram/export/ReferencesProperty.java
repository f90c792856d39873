/*
 * Every entry of the definition's references array is rebuilt through ElementDescriptor.describe
 * with this handler's model, schema store, repository, base path and project name. Only the
 * resolved id, name, type, path and a non-null description are kept. A missing record, JSON or
 * array each yields an empty array.
 */
package app.diagram.export;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diagram.DiagramRecord;

/**
 * Looks up the definition named by the context value and writes its
 * serialized `references` as an array.
 * 
 */
public class ReferencesProperty extends BaseExportHandler {

	public ReferencesProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		finish();

		JSONArray references = new JSONArray();

		Object contextValue = contextValue();

		if(contextValue instanceof String) {
			DiagramRecord matchListItem = findDefinition((String)contextValue);
			if(null != matchListItem) {
				// The reference is logged as soon as a record is found, even when that record has
				// no JSON or no references.
				logReference(contextId(), matchListItem.getPath());

				JSONObject matchItem = matchListItem.getJson();
				if(null != matchItem) {
					JSONArray jarray = matchItem.optJSONArray("references");

					if (null != jarray) {
						int length = jarray.length();
		
						if(length > 0) {
							for(int i = 0; i < length; i++) {
								JSONObject item = jarray.getJSONObject(i);
	
								// id, name and type are required strings and throw JSONException
								// when absent; description may be null and url defaults to an
								// empty string.
								String id = item.getString("id");
								String name = item.getString("name");
								String description = item.optString("description", null);
								String type = item.getString("type");
								String url = item.optString("url", "");
	
								JSONObject val = new JSONObject();
	
								ElementDescriptor descriptor = new ElementDescriptor(
									type, id, url, description, name,
										getModel()
									,	getSchemaStore()
									,	getRepository()
									,	getBasePath()
									,	getProjectName()
								);
	
								ResolvedReference resolvedRef = descriptor.describe();
	
								val.put("id", resolvedRef.id);
								val.put("name", resolvedRef.name);
								val.put("type", resolvedRef.type);
								val.put("path", resolvedRef.path);
	
								if(null != resolvedRef.description) {
									val.put("description", resolvedRef.description);
								}
							
								references.put(val);
							}
						}
					}
				}
			}
		}

		writeArray(references, new String[] { "url", "description", "name" });
	}

}
