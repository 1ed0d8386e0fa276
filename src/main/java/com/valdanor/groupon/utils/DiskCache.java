/*
 * Declares a URL-keyed file cache that stores streams, reports whether an entry exists, returns it
 * as a stream or File, and invalidates, clears or cleans up entries.
 */
package com.valdanor.groupon.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

    public InputStream getInputStream(String url) throws IOException;

    public void store(String url, InputStream inputStream);

    public boolean exists(String url);

    public File getFile(String url);

    public void invalidate(String url);

    public void clear();

    public void cleanup();
}
