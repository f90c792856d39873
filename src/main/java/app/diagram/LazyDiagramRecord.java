/*
 * Holds one model element record for DiagramResolver. Name, path, type and source are fixed at
 * construction, while parentId and the raw JSON are set afterwards. getJson turns the raw JSON
 * into a JSONObject on demand: it parses a string into a Node once, serializes the Node with the
 * parentId, the owner and the owner's options, and caches the result softly.
 */
package app.diagram;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

import java.util.Collections;

import app.biz.NodeSerializer;
import app.log.Logger;
import core.node.Node;
import core.parser.NodeParseException;
import core.parser.NodeParser;

/**
 * 다이어그램 레코드 정보를 담고 있는 클래스다.
 * 		=>DiagramResolver.buildRecord 에서 호출되어서 사용되고 있다.
 */
class LazyDiagramRecord implements DiagramRecord
{
    /**
     * The owner supplies the resolver and options handed to NodeJsonBuilder.
     */
    final DiagramResolver owner;

    private final String diagramName;

    private final String diagramPath;

    private final String diagramType;

    private final String diagramSource;

    // 캐시된 JSON 표현
    private SoftReference<JSONObject> jsonCache;

    private String parentId;

    /**
     * This holds either an unparsed JSON String or a parsed Node; getJson replaces a String with
     * its Node on first use.
     */
    private Object rawJson;

    LazyDiagramRecord(DiagramResolver owner, String diagramName, String diagramPath, String diagramType, String diagramSource)
    {
        this.owner = owner;
        this.jsonCache = null;
        this.parentId = null;

        this.diagramName = diagramName;
        this.diagramPath = diagramPath;
        this.diagramType = diagramType;
        this.diagramSource = diagramSource;
    }

    /**
     * Accepts a String or a Node; with any other type getJson returns null. It does not clear
     * jsonCache, so a value set after a build appears only once the cached object has been
     * collected.
     */
    public void setRawJson(Object rawJson)
    { this.rawJson = rawJson; 	}

    public void setParentId(String parentId)
    { this.parentId = parentId; }

    @Override
    public String getName()
    { return diagramName; 	}

    @Override
    public String getPath()
    { return diagramPath; 	}

    @Override
    public String getType()
    { return diagramType; 	}

    @Override
    public String getSource()
    { return diagramSource; }

    @Override
    public String getParentId()
    { return parentId; 		}

    @Override
    public JSONObject getJson()
    {
        // A SoftReference lets the GC drop the built JSON under memory pressure; it is rebuilt
        // from rawJson afterwards.
        if (jsonCache != null)
        {
            JSONObject obj = jsonCache.get();
            if (obj != null)	// 저장된 JSONObject 를 리턴
            	return obj;
            // Clearing the dead reference stops later calls from checking it again when nothing
            // gets rebuilt.
            jsonCache = null;	// 초기화
        }

        // If rawJson was never set, getJson returns null.
        if (rawJson != null)
        {
            if (rawJson instanceof String)
            {
            	String jsonString = (String) rawJson;
                // After a successful parse, rawJson is a Node, so rebuilds skip parsing. On
                // failure it becomes null, and every later call returns null without retrying.
                try
                { rawJson = NodeParser.parse(jsonString); }
                catch (NodeParseException ex)
                {
                	Logger.error(ex);
                	rawJson = null;
                }
            }

            // This check comes after the parse, so a string parsed in this call is serialized in
            // the same call.
            if (rawJson instanceof Node)
            {
            	// Collections.singletonMap accepts a null value, so a record without a parentId
            	// still builds and passes the key mapped to null.
            	Node node = (Node) rawJson;
            	// parentId is read at build time. A setParentId call after a build shows only once
            	// the cached object has been cleared.
            	JSONObject obj = new NodeSerializer(node)
            									.with(Collections.singletonMap("parentId", parentId))
												.with(this.owner)
												.with(owner.options)
												.serialize();
            	jsonCache = new SoftReference<>(obj);
            	return obj;
            }
        }
        return null;
    }
}
