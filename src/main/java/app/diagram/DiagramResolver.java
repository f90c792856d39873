package app.diagram;

import app.jdbc.LruCache;
import app.biz.Mapper;
import app.log.Logger;
import app.model.ModelContext;
import app.model.ModelEntry;
import app.model.ModelSource;
import core.node.Node;
import core.node.NodeEntry;
import core.node.NodeKey;
import core.parser.NodeParseException;
import core.parser.NodeParser;
import core.reference.Reference;
import core.reference.ReferenceIndex;
import core.text.KeyNormalizer;
import app.workspace.Workspace;

/**
 * 진단 정보를 해석한다.
 */
public class DiagramResolver implements DiagramSource
{
    private final ModelContext context;

    /** 다이어그램 정보를 담고 있는 Workspace 객체 */
    private final Workspace store;

    /** 캐시 */
    private final LruCache<String, DiagramRecord> cache;

    /**
     * 디이어그램 리코드를 LRU 캐쉬(DiagramResolver.cache) 에서 가져온다.
     * @param key 진단 리코드 키
     * @return 캐시된 진단 리코드 정보
     */
    private DiagramRecord getCached(String key)
    { return cache.get(key); }

    /**
     * 진단 리코드를 LRU 캐쉬에 넣어 준다.
     * @param key 진단 리코드 키
     * @param record 다이어그램 리코드
     */
    private void putCached(String key, DiagramRecord record)
    { cache.put(key, record); 		}

    /** 보고서 옵션 */
    final Mapper options;

    /**
     * @param context 모델 컨텍스트
     * @param store		다이어그램 정보를 담고있는 Workspace 객체
     * @param options	보고서 옵션
     */
    public DiagramResolver(ModelContext context, Workspace store, Mapper options)
    {
        this.context = context;
        this.store = store;
        this.cache = new LruCache<>(800);

    	this.options = options;
    }

    /**
     * 진단 정보(DiagramRecord 인스턴스) 를 생성하여 리턴
     * @param key 진단 키
     * @return 진단 리코드
     */
    @Override
    public DiagramRecord resolve( String key)
    {
        // A null or empty key returns null before the cache is touched.
        if (key == null || key.length() == 0) return null;

        // **************************************************
        // DiagramResolver 의 cache(LruCache) 에서 키에 해당하는 리코드 체크
        // **************************************************
        DiagramRecord record = getCached(key);
        // The cache is keyed by the raw key; only the xid is normalized later, inside buildRecord.
        if (record != null) return record;

        // **************************************************
        // 키를 NodeKey 로 parsing 해서 객체 생성
        // **************************************************
        NodeKey parsed = new NodeKey(key);

        // **************************************************
        // NodeKey 객체로부터 경로 정보 구하기
        // **************************************************
        String path = parsed.getPath();

        // **************************************************
        // Workspace 객체에 경로에 해당하는 참조가 있는지 체크
        // **************************************************
        if (path != null)		// 경로 정보가 있다면
        {
            ReferenceIndex index = store.getReferenceIndex(false);
            if (index != null)
            {
            	// 경로에 대한 Reference 객체 리턴
                Reference entry = index.find(path);

                if (entry != null)
                {
                    Workspace resolved = entry.resolve(store, null, true);

                    if (resolved != null)
                    {
                        // When the reference resolves, the record comes only from that unit's
                        // table using the inner key. A null result is returned as is, with no
                        // fallback to the current context.
                        record = buildRecord(resolved.getContext().getRecordTable(), parsed.getInnerKey());

                        if (record != null)
                            // 다이어그램 정보를 DiagramResolver.cache 에 담기
                            putCached(key, record);

                        return record;
                    }
                }
            }

            // 참조를 찾지 못하면 현재 컨텍스트에서 조회
            record = buildRecord(context.getRecordTable(), parsed.getInnerKey());

            // This point is reached when there is no index, no reference for the path, or an
            // unresolved reference. Lookup then uses the current context with the inner key.
            if (record != null) putCached(key, record);

            return record;
        }

        // With no path, the whole parsed key is looked up in the current context. Null records are
        // never cached on any branch.
        record = buildRecord(context.getRecordTable(), parsed);				// path 가 null 일 때 실행

        if (record != null) putCached(key, record);

        return record;
    }

    /**
     * 진단 레코드를 생성한다.
     * @param source RecordTable 객체
     * @param parsed NodeKey 객체
     * @return DiagramRecord - 진단 레코드
     */
    private DiagramRecord buildRecord(ModelSource source, NodeKey parsed)
    {
        // The normalized xid is used only to find the row; the xid as parsed is what the
        // LazyDiagramRecord keeps as its path.
        String xid = parsed.getXid();

        ModelEntry row = source.findRow(KeyNormalizer.normalizeXid(xid));
        if (row == null)
        	return null;

        String nid = null;
        if (parsed.hasNid())
        	nid = parsed.getNid();

        if (nid != null)		// nid 가 있을 때 실행
        {
            String json = row.getJson();

            // This substring check skips parsing when the nid text is absent. A hit can still find
            // no node with that id, which is handled below.
            if (!json.contains(nid)) return null;

            Node root = null;

            // A parse failure is logged and leads to a null result.
            try { root = NodeParser.parse(json); } catch (NodeParseException ex) { Logger.error(ex); }

            if (root == null) return null;

            Node node = findNodeInNode(root, nid);
            if (node == null) return null;

            // With a nid, the diagram takes id, type and source from the matched node, not from
            // the row.
            LazyDiagramRecord diagram = newDiagram(node.getId(), xid, node.getType(), node.getSource());

            // The parsed Node is stored, so LazyDiagramRecord does not parse this JSON again.
            diagram.setRawJson(node);

            // parentId is set only when the attribute value is a String; otherwise it stays null.
            NodeEntry parentEntry = node.getAttribute("parentId");
            if (parentEntry != null)
            {
                Object value = parentEntry.getValue();
                if (value instanceof String)
                	diagram.setParentId((String)value);
            }
            return diagram;
        }
        else		// nid 가 없을 때 실행

        {
            LazyDiagramRecord diagram = newDiagram(row.getName(),
            							xid,
            							row.getType(),
            							row.getSource()
            							);

            // Without a nid, the unparsed row JSON is stored; LazyDiagramRecord.getJson parses it on
            // first use.
            diagram.setRawJson(row.getJson());
            diagram.setParentId(row.getParentId());
            return diagram;
        }
    }

    /**
     * 진단 정보를 생성하고 리턴한다.
     * @param name 이름
     * @param xid 경로(getPath)로 쓰일 xid
     * @param type 타입
     * @param source	소스
     * @return 생성된 LazyDiagramRecord
     */
    private LazyDiagramRecord newDiagram(String name, String xid, String type, String source)
    {
        // Passing this as owner lets LazyDiagramRecord reach the resolver and its options when it
        // builds JSON.
        return new LazyDiagramRecord(this, name, xid, type, source);
    }

    /**
     * An entry value may be a Node, a nested NodeEntry, or an Object[] of either. Any other value
     * ends the search on this branch.
     */
    private static Node findNodeInEntry(NodeEntry entry, String nid)
    {
        Object value = entry.getValue();

        if (value instanceof Node)
            return findNodeInNode((Node) value, nid);

        if (value instanceof NodeEntry)
            return findNodeInEntry((NodeEntry) value, nid);

        if (value instanceof Object[])
        {
            for (Object item : (Object[]) value)
            {
                if (item instanceof Node)
                {
                    Node n = findNodeInNode((Node) item, nid);
                    if (n != null) return n;
                }
                else if (item instanceof NodeEntry)
                {
                	Node n = findNodeInEntry((NodeEntry) item, nid);
                    if (n != null) return n;
                }
            }
        }
        return null;
    }

    /**
     * nid 와 일치하는 노드를 하위 트리에서 찾는다.
     *
     * @param node 검색을 시작할 노드
     * @param nid 찾을 노드 id
     * @return Node - 일치하는 노드, 없으면 null
     */
    private static Node findNodeInNode(Node node, String nid)
    {
        // The search is depth-first: this node, then the single child, then the children in order.
        // The first match wins. nid is non-null at every call site.
        if (nid.equals(node.getId()))
            return node;

        NodeEntry childEntry = node.getChild();
        if (childEntry != null)
        {
        	Node result = findNodeInEntry(childEntry, nid);
            if (result != null)
                return result;
        }

        NodeEntry[] childrenEntries = node.getChildren();
        if (childrenEntries == null || childrenEntries.length == 0)
            return null;

        for (NodeEntry child : childrenEntries)
        {
        	Node result = findNodeInEntry(child, nid);
            if (result != null)
                return result;
        }

        return null;
    }

    /**
     *  locator 문자열에서 마지막 ':' 뒤의 부분을 '$' 로 나누어 xid 와 fid 를 구한다.
     * @param locator id string
     * @return LocatorId
     */
    private static LocatorId parseLocator(String locator)
    {
        // Example: "a:b:X1$F2" gives xid "X1" and fid "F2"; "X1" gives xid "X1" and fid null. '$'
        // is escaped because split takes a regex.
        if (locator == null || locator.isEmpty()) return null;

        String[] nidFidSplit = locator.split(":");
        String nid = nidFidSplit[nidFidSplit.length - 1];

        String[] nidSplit = nid.split("\\$");

        String xid = nidSplit[0];
        String fid = (nidSplit.length > 1) ? nidSplit[1] : null;

        return new LocatorId(xid, fid);
    }
}
