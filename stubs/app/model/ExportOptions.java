// Stand-in for the modelling tool's engine: the export options of a model context (also called
// app.model.DiagramTypeAccessor by the callers). The callers only pass it on.
package app.model;

public class ExportOptions {
}
