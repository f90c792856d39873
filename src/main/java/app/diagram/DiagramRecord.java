/*
 * Read-only view of one model element record; LazyDiagramRecord implements it and builds getJson
 * on demand.
 */
package app.diagram;

import org.json.JSONObject;

/**
 * 진단 레코드(모델 요소) 인터페이스다.
 * 		=> getPath() 는 요소 id(xid), getType() 은 모델 타입이다.
 */
public interface DiagramRecord
{
    String getName();

    String getPath();

    String getType();

    String getSource();

    String getParentId();

    JSONObject getJson();
}
