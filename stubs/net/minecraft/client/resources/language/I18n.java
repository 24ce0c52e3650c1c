// Stand-in for Minecraft's I18n: the texts of every assets/<namespace>/lang/en_us.json on the
// class path; a key with no text comes back as it is.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class I18n {
    private static Map<String, String> texts;

    public static String m_118938_(String key, Object... args) {
        String text = texts().getOrDefault(key, key);
        // A format that does not fit the arguments throws here, where Minecraft's I18n returns
        // "Format error: " followed by the text.
        return args.length == 0 ? text : String.format(text, args);
    }

    private static synchronized Map<String, String> texts() {
        if (texts != null) return texts;
        texts = new HashMap<>();
        try {
            ClassLoader loader = I18n.class.getClassLoader();
            for (URL assets : Collections.list(loader.getResources("assets"))) {
                List<String> names = new ArrayList<>();
                if (assets.getProtocol().equals("jar")) {
                    ((JarURLConnection) assets.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
                } else {
                    Path root = Path.of(assets.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(root.resolve("assets"))) {
                        files.forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                }
                for (String name : names) {
                    // Only en_us files are read, where Minecraft follows the selected language.
                    if (!name.matches("assets/[^/]+/lang/en_us\\.json")) continue;
                    try (Reader in = new InputStreamReader(loader.getResourceAsStream(name), StandardCharsets.UTF_8)) {
                        texts.putAll(new Gson().fromJson(in, new TypeToken<Map<String, String>>() { }.getType()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("lang files unreadable", e);
        }
        return texts;
    }
}
