/*
 * Uploads one local file to a storage bucket with a single HTTP POST. It sends the service key as
 * a bearer token, and the given content type both as a header and on the file entity. The x-upsert
 * header asks the storage service to replace any object already at that path. A reply outside 2xx
 * becomes an IOException that carries the status line and the response body.
 */
package app.sync;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import app.storage.SupabaseStorage;

public class ImageUploader {
    private final SupabaseStorage authClient;
    private final File file;
    private final String bucket;
    private final String contentType;

    public ImageUploader(String bucketName, File imgFile, String contentType) {
        // Each uploader builds its own SupabaseStorage, which supplies both the key and the object
        // URL.
        this.authClient = new SupabaseStorage();
        this.bucket = bucketName;
        this.file = imgFile;
        this.contentType = contentType;
    }

    public void upload() throws IOException {
        String endpoint = uploadUrl();

        // Each upload uses a new client, which try-with-resources closes both on success and when
        // an exception is thrown.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(endpoint);

            post.addHeader("Authorization", "Bearer " + accessToken());
            post.addHeader("Content-Type", contentType);
            post.addHeader("x-upsert", "true");

            post.setEntity(new FileEntity(file, ContentType.create(contentType)));

            // A transport error or a non-2xx status throws, so the file is not taken as stored.
            HttpResponse response = client.execute(post);

            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                String body = EntityUtils.toString(response.getEntity());
                throw new IOException("Upload failed with status: " + response.getStatusLine() + " Response: " + body);
            }
        }
    }

    private String accessToken() {
        return authClient.getServiceKey();
    }

    private String uploadUrl() {
        return resolveUrl(bucket);
    }

    private String resolveUrl(String destination) {
        return authClient.buildObjectUrl(destination);
    }
}
