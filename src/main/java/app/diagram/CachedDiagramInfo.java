/*
 * Nothing is copied at construction: only the MirrorSource reference is kept, and each getter
 * forwards to it when called, so every value comes from the wrapped object at call time.
 */
package app.diagram;

import app.model.MirrorSource;

/**
 * MirrorSource 를 감싸는 DiagramInfo 구현이다.
 */
class CachedDiagramInfo implements DiagramInfo
{
    private final MirrorSource info;

    public CachedDiagramInfo(MirrorSource info)
    { this.info = info; }

    @Override
    public String getName()
    { return info.getName(); }

    @Override
    public String getPath()
    { return info.getPath(); }

    @Override
    public String getType()
    { return info.getType(); }

    @Override
    public String getId()
    { return info.getId(); }

    @Override
    public String getParentId()
    { return info.getParentId(); }

    @Override
    public String getLabel()
    { return info.getLabel(); }
}
