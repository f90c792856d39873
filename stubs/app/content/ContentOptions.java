// Stand-in for the modelling tool's engine: which parts of a project file a load reads (also called
// app.loader.LoaderOptions and app.importer.ImportOptions by the callers). All parts by default.
package app.content;

public class ContentOptions {
    private boolean includeModels = true;
    private boolean includeDiagrams = true;
    private boolean includeShapes = true;
    private boolean validate = true;

    public void setIncludeModels(boolean b) {
        includeModels = b;
    }

    public void setResolveReferences(boolean b) {
        setIncludeModels(b);
    }

    public void setEnabled(boolean b) {
        setIncludeModels(b);
    }

    public void setIncludeDiagrams(boolean b) {
        includeDiagrams = b;
    }

    public void setLoadDiagrams(boolean b) {
        setIncludeDiagrams(b);
    }

    public void setIncludeShapes(boolean b) {
        includeShapes = b;
    }

    public void setCompress(boolean b) {
        setIncludeShapes(b);
    }

    public void setValidate(boolean b) {
        validate = b;
    }

    public void setSkipValidation(boolean b) {
        validate = !b;
    }

    public boolean isIncludeModels() {
        return includeModels;
    }

    public boolean isIncludeDiagrams() {
        return includeDiagrams;
    }

    public boolean isIncludeShapes() {
        return includeShapes;
    }

    public boolean isValidate() {
        return validate;
    }
}
