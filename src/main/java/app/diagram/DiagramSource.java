package app.diagram;

/**
 * 진단 정보를 해석하는 인터페이스다.
 */
public interface DiagramSource
{
	/**
	 * 키에 해당하는 진단 레코드(DiagramRecord) 객체를 생성하여 리턴.
	 * @param key 진단 키
	 * @return 진단 레코드, 없으면 null
	 */
    DiagramRecord resolve(String key);
}
