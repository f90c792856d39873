package app.diagram;

/**
 * 도형 키로 도형 정보를 찾는 인터페이스다.
 */
public interface DiagramInfoSource
{
	/**
	 * @param key 도형 키
	 * @return 도형 정보, 없으면 null
	 */
    DiagramInfo resolve(String key);
}
