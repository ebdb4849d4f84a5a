// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The core's settings, read from the factory file (defaults) and then the user file (overrides),
 * both in linphonerc form: "[section]" lines and "key=value" lines.
 */
public class Config {
    /**
     * Settings are held only in memory after the two reads: the SDK's Config also offers setters
     * and writes changes back to the user file, while this stub has no way to change or save a
     * value.
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    Config(String userPath, String factoryPath) {
        read(factoryPath);
        read(userPath);
    }

    private void read(String path) {
        if (path == null || !new File(path).isFile()) return;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            Map<String, String> section = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = sections.get(name);
                    if (section == null) sections.put(name, section = new LinkedHashMap<>());
                } else if (section != null && line.indexOf('=') > 0 && !line.startsWith("#")) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            android.util.Log.w("linphone", "cannot read config " + path, e);
        }
    }

    int getInt(String section, String key, int defaultValue) {
        Map<String, String> s = sections.get(section);
        String v = s == null ? null : s.get(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    String getString(String section, String key, String defaultValue) {
        Map<String, String> s = sections.get(section);
        String v = s == null ? null : s.get(key);
        return v == null ? defaultValue : v;
    }

    public String dump() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
            b.append('[').append(s.getKey()).append("]\n");
            for (Map.Entry<String, String> e : s.getValue().entrySet()) {
                b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
            b.append('\n');
        }
        return b.toString();
    }
}
