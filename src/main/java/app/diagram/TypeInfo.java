/*
 * Immutable DiagramHeader: the constructor fixes name, path and type, and each getter returns its
 * value unchanged, so a cached entry never changes.
 */
package app.diagram;

/**
 * TemplateCache 가 캐시하는 다이어그램 정보다.
 */
class TypeInfo implements DiagramHeader
{
    private final String name;

    private final String path;

    private final String type;

    TypeInfo(String name, String path, String type)
    {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    @Override
    public String getName()
    { return name; }

    @Override
    public String getPath()
    { return path; }

    @Override
    public String getType()
    { return type; }
}
