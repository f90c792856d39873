/*
 * Reads resources/explorer_ui_schema/model.json and writes resources/metadata/metadata.json,
 * mapping every top-level element name to an object with an optional isComposite flag and a links
 * array. main resolves each name to a ModelElement in the started ModelRegistry and hands that
 * element's tabs to TabHandler, which runs PropertyHandler over each tab's properties.
 * PropertyHandler calls the static build methods here and appends the link objects they return to
 * the shared links array. The get helpers read optional members, treating a missing member and a
 * JSON null alike.
 */
package explorer.metadata;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import app.ModelTypeRegistry;
import app.log.Logger;
import platform.util.WildcardMatcher;
import app.registry.ModelRegistry;
import platform.model.ModelElement;
import platform.model.MultiReferenceProperty;
import platform.model.RelationshipEnd;
import platform.model.RelationshipTypeDef;
import platform.model.ReferenceProperty;

/**
 * Generates resources/metadata/metadata.json from the explorer UI schema (model.json).
 */
public class MetadataGenerator {

  /**
   * Paths are relative to the working directory; any exception is logged and ends the run without
   * being rethrown.
   */
  public static void main(String[] args) {
    Logger.setEnabled(true);
    try {
      File basePath = new File("resources");
      Logger.info("Start generating resources/metadata/metadata.json: " + basePath.exists());

      ModelRegistry modelRegistry = ModelRegistry.getInstance();
      // The registry is started before any getElement lookup below.
      modelRegistry.start();
      InputStream inputStream = new FileInputStream(new File(basePath, "explorer_ui_schema/model.json"));
      try {
        JsonObject modelAll = new JsonParser().parse(new InputStreamReader(inputStream)).getAsJsonObject();
        JsonObject metadata = new JsonObject();

        Logger.info("Number of elements defined in model.json: " + modelAll.size());
        Logger.info("[TODO LINK for `traceability`] ");
        Logger.info("[TODO LINK for `views`] ");
        Logger.info("[TODO LINK for `subDiagrams`] ");

        for(String elementName : modelAll.keySet()) {
          ModelElement elementType = modelRegistry.getElement(elementName);

          JsonObject model = new JsonObject();
          metadata.add(elementName, model);
          // Only kind 1 adds isComposite true; other elements omit the key instead of storing
          // false.
          if(1 == elementType.getKind())
            model.addProperty("isComposite", true);
          JsonArray links = new JsonArray();
          // The links array is attached before it is filled; Gson keeps the reference, so links
          // the handlers append later still appear in the output.
          model.add("links", links);

          JsonObject elementJson = modelAll.get(elementName).getAsJsonObject();
          // getArray returns an empty array for a missing or null tabs member, which leaves links
          // empty.
          JsonArray tabs = getArray(elementJson, "tabs");
          // The element name is passed to the tab handler, so every link built for this element
          // receives it.
          TabHandler tabVisitor = new TabHandler(elementType, links, elementName);
          tabs.forEach(tabVisitor);
        }

        String metadataJson = new GsonBuilder().setPrettyPrinting().create().toJson(metadata);
        // Written as bytes in the platform default charset; the stream is closed even if the write
        // fails.
        FileOutputStream fos = new FileOutputStream(new File(basePath, "metadata/metadata.json"));
        try {
          fos.write(metadataJson.getBytes());
        }
        finally {
          fos.close();
        }

        Logger.info("Generated " + new Date().toLocaleString());
      }
      finally {
        // A failure to close the input is only logged, so it cannot replace an exception already
        // propagating from the try block.
        try {
          inputStream.close();
        }
        catch(Exception e) {
          Logger.error(e);
        }
      }
    }
    catch(Exception e) {
      Logger.error(e);
    }
  }

  /**
   * Lists every relationship type with at least one end that matches elementName; the first matching
   * end is enough. Every registered relationship type is cast to RelationshipTypeDef. The output
   * order follows the registry's order.
   */
  static JsonObject buildRelationshipLinks(String elementName) {
    JsonObject link = new JsonObject();
    link.addProperty("linkType", LinkType.relationships.value);
    JsonArray allowModelTypes = new JsonArray();
    for(String relType : ModelTypeRegistry.instance.getAllRelationshipModelTypes()) {
      RelationshipTypeDef relationshipType = (RelationshipTypeDef)ModelRegistry.getInstance().getElement(relType);
      boolean matched = false;
      for(RelationshipEnd relationshipEnd : relationshipType.getEnds()) {
        // A concrete side matches by equal name; a "*" side matches any name its except matcher
        // rejects, so an element excluded by exceptFrom can still match through toType.
        if(    elementName.equals(relationshipEnd.getFromType())
            || elementName.equals(relationshipEnd.getToType())
            || (  ("*".equals(relationshipEnd.getFromType()))
                && !(new WildcardMatcher(relationshipEnd.getExceptFrom()).matches(elementName))
                )
            || (  ("*".equals(relationshipEnd.getToType()))
                && !(new WildcardMatcher(relationshipEnd.getExceptTo()).matches(elementName))
                )
            ) {
          matched = true;
          break;
        }
      }
      // The break above adds each relationship type at most once, however many of its ends match.
      if(matched)
        allowModelTypes.add(relType);
    }
    link.add("allowModelTypes", allowModelTypes);
    return link;
  }

  /**
   * Parent and child links carry only their linkType, with no allowModelTypes list.
   */
  static JsonObject buildParentLinks(String elementName) {
    JsonObject link = new JsonObject();
    link.addProperty("linkType", LinkType.parent.value);
    return link;
  }

  static JsonObject buildChildLinks(String elementName) {
    JsonObject link = new JsonObject();
    link.addProperty("linkType", LinkType.children.value);
    return link;
  }

  static JsonObject buildModelRefLink(String elementName, ReferenceProperty refProp, String propName, String propertyDisplayName) {
    JsonObject link = new JsonObject();

    // kinds 6, 7 and 8 refer to several models
    if((6 == refProp.getKind()) || (7 == refProp.getKind()) || (8 == refProp.getKind())) {
      link.addProperty("linkType", LinkType.modelRefs.value);
    }
    else {
      link.addProperty("linkType", LinkType.modelRef.value);
    }
    link.addProperty("propertyName", propName);
    link.addProperty("propertyDisplayName", propertyDisplayName);
    // A null allowed-types list leaves allowModelTypes out of the link rather than writing an
    // empty array.
    String[] allowedModelTypes = refProp.getAllowedModelTypes();
    if(allowedModelTypes != null) {
      link.add("allowModelTypes", toJsonArray(allowedModelTypes));
    }

    return link;
  }

  static JsonObject buildFromModelLink(String elementName, MultiReferenceProperty refProp, String propName, String propertyDisplayName, boolean isFrom) {
    JsonObject link = new JsonObject();
    link.addProperty("linkType", LinkType.modelRef.value);
    link.addProperty("propertyName", propName);
    link.addProperty("propertyDisplayName", propertyDisplayName);

    Collection<String> allowModelTypes = new ArrayList<String>();
    boolean allowAllModelType = false;
    // A bidirectional end contributes both sides, otherwise only the from side for fromModel or
    // the to side for toModel; e.g. a one-way end from A to B and a bidirectional end between C
    // and D give A, C, D when isFrom is true and B, C, D when it is false.
    for(RelationshipEnd relationshipEnd : refProp.getEnds()) {
      String fromModelType = relationshipEnd.getFromType();
      String toModelType = relationshipEnd.getToType();

      String[] modelTypes;
      if(relationshipEnd.isBidirectional())
        modelTypes = new String[]{fromModelType, toModelType};
      else if(isFrom)
        modelTypes = new String[]{fromModelType};
      else
        modelTypes = new String[]{toModelType};

      for(String modelType : modelTypes) {
        if("*".equals(modelType)) {
          allowAllModelType = true;
          break;
        }
        else {
          // Duplicates are skipped, keeping first-seen order.
          if(!allowModelTypes.contains(modelType)) {
            allowModelTypes.add(modelType);
          }
        }
      }
      if(allowAllModelType) {
        break;
      }
    }
    // Any "*" stops both loops and replaces the collected list with isAllowAllModelTypes true.
    if(allowAllModelType) {
      link.addProperty("isAllowAllModelTypes", true);
    }
    else {
      link.add("allowModelTypes", toJsonArray(allowModelTypes.toArray(new String[allowModelTypes.size()])));
    }
    return link;
  }

  public static String getString(JsonObject modelJson, String name) {
    return getString(modelJson, name, null);
  }

  public static String getString(JsonObject modelJson, String name, String defaultValue) {
    // getString and getBoolean return the default for a missing member or JSON null; other values
    // are converted by Gson's getAs methods.
    if(modelJson.has(name) && !modelJson.get(name).isJsonNull()) {
      return modelJson.get(name).getAsString();
    }
    return defaultValue;
  }

  public static int getInt(JsonObject modelJson, String name, int defaultValue) {
    if(modelJson.has(name) && !modelJson.get(name).isJsonNull()) {
      JsonElement jsonElement = modelJson.get(name);
      // Converted with intValue, so a fractional number is truncated, e.g. 2.9 gives 2.
      return jsonElement.getAsNumber().intValue();
    }
    return defaultValue;
  }

  public static boolean getBoolean(JsonObject modelJson, String name) {
    return getBoolean(modelJson, name, false);
  }

  public static boolean getBoolean(JsonObject modelJson, String name, boolean defaultValue) {
    if(modelJson.has(name) && !modelJson.get(name).isJsonNull()) {
      return modelJson.get(name).getAsBoolean();
    }
    return defaultValue;
  }

  public static JsonObject getObject(JsonObject modelJson, String name) {
    if(modelJson.has(name) && !modelJson.get(name).isJsonNull()) {
      return modelJson.get(name).getAsJsonObject();
    }
    // Unlike getArray, a missing object yields null, so callers must check for it.
    return null;
  }

  public static JsonArray getArray(JsonObject modelJson, String name) {
    if(modelJson.has(name) && !modelJson.get(name).isJsonNull()) {
      return modelJson.get(name).getAsJsonArray();
    }
    // A fresh empty array lets callers iterate without a null check.
    return new JsonArray();
  }

  public static JsonArray toJsonArray(String[] arr) {
    JsonArray jsonArray = new JsonArray();
    // arr must not be null, which buildModelRefLink checks before calling; element order is kept.
    for(String s : arr) {
      jsonArray.add(s);
    }
    return jsonArray;
  }

}
