// Stand-in for the app's server (not the real service): the media files the loopback replacement server
// was sent (multipart uploads), kept in memory and served back at the URLs its answers name.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Media {

    /** One uploaded file part. */
    static final class Upload {
        final String name;
        final String type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private final ApiServer api;
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private long next = 1;

    Media(ApiServer api) {
        this.api = api;
    }

    /** Stores the upload (once) and returns the URL it is served at. */
    String url(Upload u) {
        for (Map.Entry<String, Upload> e : files.entrySet()) {
            if (e.getValue() == u) {
                return api.baseUrl + "/media/" + e.getKey();
            }
        }
        String key = (next++) + "/" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, u);
        return api.baseUrl + "/media/" + key;
    }

    /** The file for a request path "/media/{id}/{name}", or null. */
    Upload get(String path) {
        return path.startsWith("/media/") ? files.get(path.substring("/media/".length())) : null;
    }
}
