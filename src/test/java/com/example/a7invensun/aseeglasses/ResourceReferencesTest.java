/*
 * Walks every .java file under src/main/java, relative to the working directory, and finds each
 * R.type.name reference by regex. It then checks by reflection that the generated R class has that
 * nested class and field. Misses are collected in sorted order with their file name and reported
 * in one failure. Files in the SDK package or importing its R are skipped, because their
 * references point at another R.
 */
package com.example.a7invensun.aseeglasses;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every R.type.name that the app's sources name must exist in the R that aapt generates from
 * src/main/res; android.R (qualified) and the SDK's own com.selreno.sdk.R are left out.
 */
public class ResourceReferencesTest {
    /**
     * The lookbehind rejects a letter, digit, underscore or dot before R, so android.R.id.x and
     * fooR.id.x do not match. For example, R.id.tv_project_name yields the groups "id" and
     * "tv_project_name".
     */
    private static final Pattern REF = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");

    @Test
    public void everyReferencedResourceExists() throws IOException {
        Set<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                if (text.contains("package com.selreno.sdk") || text.contains("import com.selreno.sdk.R;")) continue;
                Matcher m = REF.matcher(text);
                while (m.find()) {
                    try {
                        // A nested class's binary name uses "$", so R.id resolves as R$id.
                        Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2));
                    } catch (ClassNotFoundException | NoSuchFieldException e) {
                        missing.add(m.group() + " (" + file.getFileName() + ")");
                    }
                }
            }
        }
        assertTrue("missing resources: " + missing, missing.isEmpty());
    }
}
