/*
 * Builds Supabase Storage object, bucket and list URLs for one fixed bucket and reads the service
 * key. The base URL and the key are looked up through Environment on each call and are not cached.
 */
package app.storage;

import app.jdbc.Environment;

public final class SupabaseStorage
{
    private static final String BUCKET = "diagram-images";

    public String getUrl()
    { return Environment.getSystemOrEnv("supabase.url"); }

    public String getServiceKey()
    { return Environment.getSystemOrEnv("supabase.service.role.key"); }

    public String buildObjectUrl(String fileName)
    { return getUrl() + "/storage/v1/object/" + BUCKET + "/" + fileName; }

    public String buildBucketUrl()
    { return getUrl() + "/storage/v1/object/" + BUCKET; }

    public String buildListUrl()
    { return getUrl() + "/storage/v1/object/list/" + BUCKET; }
}
