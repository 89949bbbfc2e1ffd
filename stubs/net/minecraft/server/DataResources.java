// Stand-in for Minecraft 1.20.1 (net.minecraft): the data packs' JSON files, read from the classpath.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/** Finds data/&lt;namespace&gt;/&lt;kind&gt;/&lt;path&gt;.json on the classpath, by id namespace:path. */
public final class DataResources {
    private DataResources() {
    }

    public static Map<ResourceLocation, JsonObject> list(String kind) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = DataResources.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    readDirectory(Paths.get(root.toURI()), kind, found);
                } else if ("jar".equals(root.getProtocol())) {
                    readJar(((JarURLConnection) root.openConnection()).getJarFile(), kind, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read data packs", e);
        }
        return found;
    }

    private static void readDirectory(Path data, String kind, Map<ResourceLocation, JsonObject> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path dir = namespace.resolve(kind);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = dir.relativize(file).toString().replace('\\', '/');
                        if (!name.endsWith(".json")) continue;
                        try (InputStream in = Files.newInputStream(file)) {
                            put(found, namespace.getFileName().toString(), name, in);
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, String kind, Map<ResourceLocation, JsonObject> found) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String[] parts = entry.getName().split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals(kind) && parts[3].endsWith(".json")) {
                try (InputStream in = jar.getInputStream(entry)) {
                    put(found, parts[1], parts[3], in);
                }
            }
        }
    }

    private static void put(Map<ResourceLocation, JsonObject> found, String namespace, String file, InputStream in)
            throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            String path = file.substring(0, file.length() - ".json".length());
            found.put(new ResourceLocation(namespace, path), JsonParser.parseReader(reader).getAsJsonObject());
        }
    }
}
