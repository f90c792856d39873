/*
 * Read-only view of a shape: name, path, type, id, parent id and label.
 */
package app.diagram;

/**
 * 도형(shape) 정보 인터페이스다.
 * 		=> getType() 은 도형이 속한 다이어그램 id, getPath() 는 도형이 보여주는 모델 요소의 주소다.
 */
public interface DiagramInfo
{
    String getName();

    String getPath();

    String getType();

    String getId();

    String getParentId();

    String getLabel();
}
