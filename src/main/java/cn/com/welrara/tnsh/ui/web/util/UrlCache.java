/*
 * Serves registered URLs to a WebView from files in the Activity's cache directory, downloading a
 * file when it is absent or older than the entry's age limit. register must run first for a URL;
 * load on an unregistered URL, or any I/O failure, returns null, which leaves the WebView to fetch
 * the URL itself.
 */
package cn.com.welrara.tnsh.ui.web.util;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页资源的本地磁盘缓存
 */
public class UrlCache {

    private static class CacheEntry {
        /**
         * fileName is the on-disk name before URL encoding; mimeType and encoding go into the
         * response.
         */
        String fileName, mimeType, encoding;
        /**
         * Age limit in milliseconds, compared with the file's last-modified time.
         */
        long maxTimeInCache;
    }

    private final Map<String, CacheEntry> cacheEntries = new HashMap<>();
    private final File rootDir;

    public UrlCache(Activity activity) {
        rootDir = activity.getCacheDir();
    }

    public void register(String url, String cacheFileName, String mimeType, String encoding, long maxTimeInCache) {
        CacheEntry entry = new CacheEntry();
        entry.fileName = cacheFileName;
        entry.mimeType = mimeType;
        entry.encoding = encoding;
        entry.maxTimeInCache = maxTimeInCache;
        // Registering the same URL again replaces its entry.
        cacheEntries.put(url, entry);
    }

    public WebResourceResponse load(String url) {
        CacheEntry entry = cacheEntries.get(url);
        if (entry == null) {
            return null;
        }
        try {
            // URL-encoding keeps a name containing '/' as one file directly under rootDir, e.g.
            // "a/b.png" becomes "a%2Fb.png".
            File file = new File(rootDir, URLEncoder.encode(entry.fileName, "UTF-8"));
            // With a limit of 60000, a file modified 61 s ago is fetched again, one modified 59 s
            // ago is served as is.
            if (!file.exists() || System.currentTimeMillis() - file.lastModified() > entry.maxTimeInCache) {
                try (InputStream in = new URL(url).openStream()) {
                    // REPLACE_EXISTING overwrites the stale copy; the download runs on the
                    // caller's thread.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The stream is handed to the WebView, which reads and closes it.
            return new WebResourceResponse(entry.mimeType, entry.encoding, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
