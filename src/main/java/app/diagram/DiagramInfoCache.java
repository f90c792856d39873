package app.diagram;

import app.jdbc.LruCache;
import app.model.MirrorSource;
import app.model.ModelContext;
import core.text.KeyNormalizer;

/**
 * 다이어그램 정보를 캐시해 두고 조회하는 캐시 클래스다.
 * 		=> DiagramInfoSource 인터페이스를 구현한다.
 */
public class DiagramInfoCache implements DiagramInfoSource
{
    private final ModelContext context;			// 모델컨텍스트

    /** 다이어그램 정보 캐시 */
    private final LruCache<String, DiagramInfo> cache;		// LRU-캐쉬 정의


    /**
     * 캐시된 다이어그램 정보를 조회한다.
     * @param key 다이어그램 식별자
     * @return DiagramInfo - 다이어그램 정보
     */
    private DiagramInfo getCached(String key)
    { return cache.get(key); }

    /**
     * 다이어그램 정보를 캐시에 저장한다.
     * @param key 다이어그램 식별자
     * @param info 다이어그램 정보
     */
    private void putCached(String key, DiagramInfo info)
    { cache.put(key, info); 	}


    public DiagramInfoCache(ModelContext context)
    {
        // The size given here is handed to LruCache; resolve stores one entry per normalized key
        // that exists in the mirror sources.
        this.cache = new LruCache<>(500);
        this.context = context;
    }

    @Override
    public DiagramInfo resolve(String key)
    {
        // The key is normalized before the cache lookup, so differently written forms of one key
        // share a single cache entry and a single source lookup.
        key = KeyNormalizer.normalize(key);

        // 캐쉬에서 구해서 리턴
        DiagramInfo info = getCached(key);
        if (info != null) return info;

        // 다이어그램 디스크립션 조회
        MirrorSource desc = context.getMirrorSources().find(key);
        // Misses are never cached, so a key with no MirrorSource is searched again on every call.
        if (desc != null)
        {
        	info = new CachedDiagramInfo(desc);
        	putCached(key, info);
        	return info;
        }

        return null;
    }
}
