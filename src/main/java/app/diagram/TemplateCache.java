package app.diagram;

import app.jdbc.LruCache;
import app.model.DiagramEntry;
import app.model.ElementSource;
import app.model.ModelContext;

/**
 * 템플릿 정보를 캐시해 두고 조회하는 캐시 클래스다.
 */
public class TemplateCache implements DiagramLookup
{
    private final ModelContext context;

    /** 템플릿 정보 캐시 */
    private final LruCache<String, DiagramHeader> cache;


    public TemplateCache(ModelContext context)
    {
        this.cache = new LruCache<>(100);
        this.context = context;
    }

    /**
     * 템플릿 정보를 캐시에서 조회한다.
     * @param name template 명
     * @return DiagramHeader - 템플릿 정보
     */
    private DiagramHeader getCached(String name)
    { return cache.get(name); }

    /**
     * 템플릿 정보를 캐시에 저장한다.
     * @param name 템플릿명
     * @param info 템플릿 정보
     */
    private void putCached(String name, DiagramHeader info)
    { cache.put(name, info); 	}

    @Override
    public DiagramHeader findTemplate(String name)
    {
        // Unlike DiagramInfoCache, the name is used as given, so names that differ only in form
        // get separate entries.
        DiagramHeader info = getCached(name);
        if (info != null) return info;

        /**
         *  TemplateLocator 객체를 찾아서 그 객체로 생성된 TypeInfo 객체를 Cache 에 넣고 리턴한다.
         */
        DiagramEntry locator = lookupLocator(name);
        if (locator != null)
        {
	        // Only name, path and type are taken from the locator, and only on the first lookup;
	        // the cached TypeInfo keeps those strings.
	        info = new TypeInfo(locator.getName(), locator.getPath(), locator.getType());

	        putCached(name, info);

	        return info;
        }
        // Misses are not cached, so an unknown name queries the locator store every time.
        return null;
    }

    /**
     * template 정보(locator 정보)를 가져온다.
     * @param name - template 명
     * @return DiagramEntry
     */
    private DiagramEntry lookupLocator(String name)
    { return source().find(name); }

    /**
     * locator 저장소를 리턴한다.
     * @return ElementSource
     */
    private ElementSource source()
    { return context.getTemplateLocators(); }

}
