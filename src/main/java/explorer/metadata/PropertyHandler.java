/*
 * Handles one tab property at a time for its TabHandler and appends links to that TabHandler's
 * shared links array, using the caption as display name or propertyName when there is none. A
 * property the element type defines yields a modelRef or modelRefs link when it is a
 * ReferenceProperty, or a parent link when named parent. An undefined name is dispatched by its
 * text: a few names produce nothing and unknown ones are logged.
 */
package explorer.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import app.log.Logger;
import platform.model.MultiReferenceProperty;
import platform.model.Property;
import platform.model.ReferenceProperty;

class PropertyHandler implements Consumer<JsonElement> {

  final JsonObject tab;
  final TabHandler tabHandler;

  PropertyHandler(TabHandler tabHandler, JsonObject tab) {
    this.tabHandler = tabHandler;
    this.tab = tab;
  }

  public void handleProperty(JsonElement propertyElement) {
    JsonObject property = propertyElement.getAsJsonObject();
    String propName = MetadataGenerator.getString(property, "propertyName");
    String propertyDisplayName = MetadataGenerator.getString(property, "caption", propName);

    Property elementProperty = tabHandler.elementType.getProperty(propName);
    if(elementProperty != null) {
      // The instanceof test comes first, so a defined parent property that is a ReferenceProperty
      // gets a model reference link, not a parent link; defined properties matching neither case
      // add nothing.
      if(elementProperty instanceof ReferenceProperty) {
        tabHandler.links.add(MetadataGenerator.buildModelRefLink(tabHandler.elementName, (ReferenceProperty)elementProperty, propName, propertyDisplayName));
      }
      else if("parent".equals(propName)) {
        tabHandler.links.add(MetadataGenerator.buildParentLinks(tabHandler.elementName));
      }
    }
    else {
      if("relationships".equals(propName)) {
        tabHandler.links.add(MetadataGenerator.buildRelationshipLinks(tabHandler.elementName));
      }
      else if("traceability".equals(propName)) { // no link is generated
      }
      else if("views".equals(propName)) { // no link is generated
      }
      else if("_subDiagrams".equals(propName)) { // no link is generated
      }
      else if("Child".equals(propName)) {
        tabHandler.links.add(MetadataGenerator.buildChildLinks(tabHandler.elementName));
      }
      else if("displayModelType".equals(propName)) { // no link is generated
      }
      else if("fromModel".equals(propName) || "toModel".equals(propName)) {
        // The check is on the element type itself, not on the property: only a
        // MultiReferenceProperty element gets a fromModel or toModel link, with isFrom true for
        // fromModel.
        if(!(tabHandler.elementType instanceof MultiReferenceProperty)) {
          Logger.info("[Non-handled LINK?] " + tabHandler.elementName + ", " + propName + ", " + MetadataGenerator.getString(tab, "caption"));
          return;
        }
        tabHandler.links.add(MetadataGenerator.buildFromModelLink(tabHandler.elementName, (MultiReferenceProperty)tabHandler.elementType, propName, propertyDisplayName, "fromModel".equals(propName)));
      }
      else
        Logger.info("[Non-handled LINK?] " + tabHandler.elementName + ", " + propName + ", " + MetadataGenerator.getString(tab, "caption"));
    }
  }

  @Override
  public void accept(JsonElement t) {
    handleProperty(t);
  }
}
