// Build step run by pom.xml (exec-maven-plugin): Maven puts no AAR on a class path and no Android SDK is here.
// Unpacks each AAR's classes.jar and libs/*.jar into target/aar-classes and its res/ into target/aar-res,
// runs Debian's aapt to make R classes (app, flavour and each library package) and target/resources.ap_,
// and writes the test_config.properties that Robolectric reads.
// Usage: java tools/PrepareAars.java <file with the AAR class path> <project dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Turns the AARs named in a class-path file into what a plain JVM test run needs: their class
 * files in one folder, their resources compiled together with the app's by aapt into one resource
 * package plus R sources, and a Robolectric config naming both. main walks each AAR once,
 * extracting jars and res/ and reading its manifest package while it grows the aapt command. Only
 * after every AAR is read does it run aapt, and the config is written only when aapt exits with 0.
 */
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[1]).toAbsolutePath();
        Path target = project.resolve("target");
        Path classes = target.resolve("aar-classes");
        Path resRoot = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        // Trimmed so a trailing newline in the file does not become part of the last path.
        String list = new String(Files.readAllBytes(Paths.get(args[0]))).trim();
        // -f overwrites earlier output, -m puts R sources in package folders under -J, and
        // --auto-add-overlay lets library -S folders add resources the app's res does not declare.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        StringBuilder packages = new StringBuilder();
        // Guarded because splitting an empty string gives one empty path, which ZipFile would fail
        // to open.
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            // For example "/m2/appcompat-1.0.aar" gives "appcompat-1.0", so its resources land
            // under target/aar-res/appcompat-1.0/res.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path res = resRoot.resolve(name);
            boolean hasRes = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String entryName = entry.getName();
                    if (entry.isDirectory()) continue;
                    // The pattern takes only jars directly under libs/, since [^/]+ rejects deeper
                    // folders.
                    if (entryName.equals("classes.jar") || entryName.matches("libs/[^/]+\\.jar")) {
                        unzipJar(zip.getInputStream(entry), classes);
                    } else if (entryName.startsWith("res/")) {
                        hasRes = true;
                        // The entry name keeps its res/ prefix, which is why the folder passed to
                        // aapt below is res.resolve("res").
                        Path out = res.resolve(entryName);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                    } else if (entryName.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(manifest);
                        // Only the first package attribute counts; an AAR without one gets no R
                        // class.
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.resolve("res").toString());
            }
            // With AARs of packages a.b and c.d this builds "a.b:c.d:" and the line after it
            // completes "a.b:c.d:es.pelvifen.creativitybasic", so the list never ends in a colon.
            if (pkg != null && !pkg.equals("es.pelvifen.creativity")) packages.append(pkg).append(':');
        }
        packages.append("es.pelvifen.creativitybasic");
        // -I supplies the android: framework resources, -F the compiled resource package and -J
        // the folder for R sources.
        command.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--extra-packages", packages.toString()));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        // inheritIO shows aapt's messages in the build output; a non-zero exit throws before the
        // config is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Written under test-classes so it is on the test class path, where Robolectric looks for
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_custom_package=es.pelvifen.creativity"));
    }

    /**
     * Copies only .class files; because each copy replaces an existing file, a class present in
     * two jars ends up as the one from the jar read last.
     */
    private static void unzipJar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                Path out = dir.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // Reads only to the end of the current entry, since ZipInputStream reports end of
                // stream there, so the loop can go on to the next entry.
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
