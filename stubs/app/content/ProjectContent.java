// Stand-in for the modelling tool's engine: the settings of one project load (also called
// app.loader.LoaderConfig and app.importer.Importer by the callers). Elements are checked for ids
// of their own only when both these settings and the options ask for it.
package app.content;

import app.workspace.Workspace;

public class ProjectContent {
    private boolean create;
    private boolean readOnly;
    private boolean validating = true;
    private ContentOptions options = new ContentOptions();

    public ProjectContent(Workspace workspace, Object owner) {
    }

    public void configure(boolean create, boolean readOnly) {
        this.create = create;
        this.readOnly = readOnly;
    }

    public void open(boolean create, boolean readOnly) {
        configure(create, readOnly);
    }

    public void setValidating(boolean b) {
        validating = b;
    }

    public void setFlag(boolean b) {
        setValidating(b);
    }

    public void setSkipValidation(boolean b) {
        validating = !b;
    }

    public void setOptions(ContentOptions options) {
        this.options = options;
    }

    public ContentOptions getOptions() {
        return options;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isValidating() {
        return validating;
    }
}
