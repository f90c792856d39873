/*
 * Holds the element type, links array and element name for one model.json element. Each tab gets a
 * fresh PropertyHandler that reads these fields and appends to links, and it is fed every entry of
 * the tab's properties array in order; a tab without properties adds nothing.
 */
package explorer.metadata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import platform.model.ModelElement;

final class TabHandler implements Consumer<JsonElement> {

  final ModelElement elementType;
  final JsonArray links;
  final String elementName;

  TabHandler(ModelElement elementType, JsonArray links, String elementName) {
    this.elementType = elementType;
    this.links = links;
    this.elementName = elementName;
  }

  public void handleTab(JsonElement tabElement) {
    JsonObject tab = tabElement.getAsJsonObject();
    JsonArray properties = MetadataGenerator.getArray(tab, "properties");
    PropertyHandler propertyVisitor = new PropertyHandler(this, tab);
    for(JsonElement propertyElement : properties) {
      propertyVisitor.accept(propertyElement);
    }
  }

  @Override
  public void accept(JsonElement t) {
    handleTab(t);
  }
}
