/*
 * Read-only view of a diagram's name, path and type; TypeInfo implements it.
 */
package app.diagram;

/**
 * 다이어그램의 이름, 경로, 타입 정보 인터페이스다.
 */
public interface DiagramHeader
{
    String getName();

    String getPath();

    String getType();
}
