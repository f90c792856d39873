package app.diagram;

/**
 * 다이어그램 id 로 다이어그램 정보를 찾는 인터페이스다.
 */
public interface DiagramLookup
{
	/**
	 * @param diagramId 다이어그램 id
	 * @return 다이어그램 정보, 없으면 null
	 */
    DiagramHeader findTemplate(String diagramId);
}
