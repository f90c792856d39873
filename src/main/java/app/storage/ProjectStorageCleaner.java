/*
 * Empties one branch's folder in the storage bucket in two passes: it first lists every object
 * name page by page into memory, then deletes them in batches of the same size. Both passes go
 * through send, which adds the service key as a bearer header, sends a JSON body and turns any
 * status outside 200 to 299 into an IOException. One HTTP client serves all requests and is closed
 * when clean ends, even on failure.
 */
package app.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes the stored diagram images of one project branch: the objects under
 * orgId/projectId/branchId in the bucket, listed a page at a time and then deleted by name.
 */
public class ProjectStorageCleaner
{
    /**
     * Page size for listing and batch size for deleting.
     */
    private static final int PAGE = 1000;

    private final SupabaseStorage storage = new SupabaseStorage();
    private final String folder;

    public ProjectStorageCleaner(int orgId, String projectId, String branchId)
    { this.folder = orgId + "/" + projectId + "/" + branchId; }

    public void clean() throws IOException
    {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            List<String> names = new ArrayList<>();
            JSONArray page;
            do {
                // The offset is the number of names gathered so far, so pages start at 0, 1000,
                // 2000 and so on.
                page = new JSONArray(send(client, RequestBuilder.post(storage.buildListUrl()),
                        new JSONObject().put("prefix", folder).put("limit", PAGE).put("offset", names.size())));
                for (int i = 0; i < page.length(); i++)
                    names.add(folder + "/" + page.getJSONObject(i).getString("name"));
            } while (page.length() == PAGE);

            // For 2500 names the delete batches cover indexes 0 to 999, 1000 to 1999 and 2000 to
            // 2499.
            for (int i = 0; i < names.size(); i += PAGE)
                send(client, RequestBuilder.delete(storage.buildBucketUrl()),
                        new JSONObject().put("prefixes", names.subList(i, Math.min(names.size(), i + PAGE))));
        }
    }

    private String send(CloseableHttpClient client, RequestBuilder request, JSONObject body) throws IOException
    {
        request.addHeader("Authorization", "Bearer " + storage.getServiceKey());
        request.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        HttpResponse response = client.execute(request.build());
        // The body is read before the status check so a failure message can include it.
        String text = EntityUtils.toString(response.getEntity());
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300)
            throw new IOException("Storage request failed with status: " + response.getStatusLine() + " " + text);
        return text;
    }
}
