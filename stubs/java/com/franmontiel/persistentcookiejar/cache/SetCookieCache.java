// Stand-in for PersistentCookieJar's SetCookieCache (not served): the jar's cookies in memory.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** One cookie per domain, path and name: a newer one replaces the older. */
    public static String key(Cookie cookie) {
        // The library's cache also keys on the secure and host-only flags; this stub does not.
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> list) {
        for (Cookie cookie : list) {
            cookies.put(key(cookie), cookie);
        }
    }

    public void removeAll(Collection<Cookie> list) {
        for (Cookie cookie : list) {
            cookies.remove(key(cookie));
        }
    }

    public Collection<Cookie> all() {
        return new ArrayList<>(cookies.values());
    }

    public void clear() {
        cookies.clear();
    }
}
