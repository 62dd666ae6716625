/*
 * Rebuilds the Android resource outputs only when the fingerprint of the inputs differs from the
 * stamp of the last full run, and writes that stamp last so a failed run is retried. main runs one
 * fixed order of steps. It unpacks each archive through unpackAar, which fixes XML with rewrite
 * and class files with jetify, and collects the packages that need an R class. It pins numbers
 * with writePublic, which reads definedResources over all res folders, then runs aapt, drops the
 * app's own R, strips comments and compiles the rest.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build helper (run by Maven with `java AndroidResources.java <project dir> <build dir>` in generate-sources).
 * Maven cannot use AARs, and no Android SDK is installed, so this does the Android part of the build:
 * unpacks each AAR's classes into target/classes and its res into a folder of its own, pins the numbers of the
 * committed R.java with a generated public.xml and ids.xml, links all resources with Debian's aapt (v1) into
 * target/resources.ap_, compiles the libraries' R classes and writes Robolectric's test_config.properties.
 */
public class AndroidResources {

    static Path base, target;

    public static void main(String[] args) throws Exception {
        // With no arguments the project dir is the working dir and the build dir is its target
        // folder; both are made absolute so the paths written into the aapt command and the
        // properties file do not depend on the working dir.
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = args.length > 1 ? Paths.get(args[1]).toAbsolutePath() : base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        // nothing to do when no input changed since the last run
        Path stampFile = target.resolve("android-resources.stamp");
        // The stamp covers the unpacked archives, the app's res, assets and manifest, and the
        // committed R.java; any added, removed, resized or touched file changes it.
        String stamp = fingerprint(target.resolve("aars"), base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"), base.resolve("src/main/java/com/privirix/passenger/R.java"));
        // An equal stamp ends the run and leaves every output as the last completed run wrote it.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) {
            return;
        }
        Path aarRes = target.resolve("aar-res");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Files.list needs target/aars to exist, unlike fingerprint, which skips missing inputs;
        // the archives are sorted so the -S order and the outputs do not depend on listing order.
        try (Stream<Path> aars = Files.list(target.resolve("aars"))) {
            for (Path aar : aars.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                // E.g. foo-1.0.aar unpacks its resources into aar-res/foo-1.0.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = aarRes.resolve(name);
                unpackAar(aar, classes, out);
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                if (Files.isDirectory(out.resolve("res"))) {
                    resDirs.add(out.resolve("res"));
                }
                // Only archives that bring resources or a non-empty R.txt get an R class for their
                // package; a code-only archive is left out.
                if (pkg != null && (Files.isDirectory(out.resolve("res")) || nonEmpty(out.resolve("R.txt")))) {
                    packages.add(pkg);
                }
            }
        }
        // The app's package is dropped because its R class is the committed file, and aapt already
        // writes one for the manifest's own package.
        packages.remove("com.privirix.passenger");

        Path appRes = base.resolve("src/main/res");
        Path pub = target.resolve("public-res");
        List<Path> all = new ArrayList<>();
        all.add(appRes);
        all.addAll(resDirs);
        // Runs before aapt so the generated public.xml and ids.xml sit in public-res, which aapt
        // gets as its own -S folder.
        writePublic(base.resolve("src/main/java/com/privirix/passenger/R.java"), all, pub.resolve("values"));

        Path gen = target.resolve("generated-sources/r");
        // Clearing the folder keeps R files of archives that are no longer present from being
        // compiled below.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m creates package folders under -J for each R.java, --auto-add-overlay lets later -S
        // folders add resources the earlier ones lack, and the framework package path can be
        // changed with the framework.res system property.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"),
                "-S", appRes.toString(), "-S", pub.toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // Each package in the set gets its own R class; the names are joined with colons, e.g. a.b
        // and c.d give a.b:c.d.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's messages to the build log; a non-zero exit stops the build before
        // the stamp is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // the committed R.java is the app's R; aapt's copy would clash with it
        Files.deleteIfExists(gen.resolve("com/privirix/passenger/R.java"));
        stripComments(gen);
        // the libraries' R classes are compiled here, once, not with the app's sources
        List<String> javacArgs = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
        // Every .java file left under the generated folder goes to javac in one call, with output
        // into target/classes beside the unpacked library classes.
        try (Stream<Path> files = Files.walk(gen)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> javacArgs.add(f.toString()));
        }
        // The null streams make the compiler use the standard streams, so its errors show in the
        // build log; a non-zero result means some R file failed.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javacArgs.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on the libraries' R classes");
        }

        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        // The paths written are absolute, so the file matches only this checkout's location.
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_custom_package=com.privirix.passenger\n");
        // Written only after every step above has succeeded, so a failure anywhere makes the next
        // run redo everything.
        Files.writeString(stampFile, stamp);
    }

    /** Paths, sizes and times of every file under the inputs. */
    static String fingerprint(Path... inputs) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Path input : inputs) {
            if (!Files.exists(input)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(input)) {
                // Sorting keeps the text stable between runs, since walk order is not guaranteed.
                for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    text.append(f).append(' ').append(Files.size(f)).append(' ')
                            .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
                }
            }
        }
        return text.toString();
    }

    /** Unzips classes.jar and libs/*.jar into classes; res, manifest and R.txt into out (rewritten for aapt v1). */
    static void unpackAar(Path aar, Path classes, Path out) throws IOException {
        // Clearing this archive's folder first drops files that an older copy of the archive had;
        // the shared classes folder is not cleared, so a same-named class from a later archive
        // overwrites an earlier one.
        deleteTree(out);
        Files.createDirectories(out);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Only archives whose file name starts with refresh- have their support-library
                // names rewritten.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzipJar(in, classes, aar.getFileName().toString().startsWith("refresh-"));
                    }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        if (n.startsWith("res/") && n.endsWith(".xml")) {
                            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                            // Any folder starting res/values, qualified ones such as res/values-zh
                            // included, counts as values; images, the manifest and R.txt are
                            // copied byte for byte instead.
                            Files.writeString(dest, rewrite(text, n.startsWith("res/values")));
                        } else {
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** AAPT2 syntax that aapt v1 rejects. */
    static String rewrite(String xml, boolean values) {
        // E.g. <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Drops format from attr elements whose name starts with android:, with the first pattern
        // handling format before name and the second format after it.
        xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        if (!values) {
            // Outside values folders, @id/x becomes @+id/x, so a reference to an id that no XML
            // declares still creates it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /**
     * Writes every non-directory entry outside META-INF into the classes tree by its entry path,
     * overwriting any file there; with jetify set, only .class entries are changed.
     */
    static void unzipJar(InputStream jar, Path classes, boolean jetify) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/")) {
                continue;
            }
            Path dest = classes.resolve(n);
            Files.createDirectories(dest.getParent());
            byte[] bytes = in.readAllBytes();
            Files.write(dest, jetify && n.endsWith(".class") ? jetify(bytes) : bytes);
        }
    }

    /** Support-library names that SmartRefreshLayout 2.1.0 still uses, and their AndroidX names. */
    static final String[][] SUPPORT_NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    /** Rewrites the support-library names in a class file's constant pool (what Jetifier does). */
    static byte[] jetify(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The first 8 bytes, magic and version, are copied unchanged, then the constant pool
        // count; pool entries are numbered 1 to count - 1.
        out.writeLong(in.readLong());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            // Tag 1 is a Utf8 entry, which holds class names and descriptors; readUTF and writeUTF
            // use the same length-prefixed modified UTF-8 as the class file, so a longer
            // replacement just gets a new length.
            if (tag == 1) {
                String text = in.readUTF();
                // Replacements run in array order on each string, so the ViewPager pair must stay
                // ahead of the android/support/v4/view/ prefix, or ViewPager would become
                // androidx/core/view/ViewPager; substring replacement also catches descriptors
                // such as Landroid/support/....
                for (String[] name : SUPPORT_NAMES) {
                    text = text.replace(name[0], name[1]);
                }
                out.writeUTF(text);
                continue;
            }
            // Other entries are copied by fixed size: 2 bytes for Class, String, MethodType,
            // Module and Package, 3 for MethodHandle, 8 for Long and Double, and 4 for the rest
            // (member refs, Integer, Float, NameAndType, dynamic).
            int size = tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : tag == 5 || tag == 6 ? 8 : 4;
            byte[] info = new byte[size];
            in.readFully(info);
            out.write(info);
            // A Long or Double takes two pool slots, so the counter skips the unused one.
            if (tag == 5 || tag == 6) {
                i++;
            }
        }
        // Everything after the pool refers to entries by index, so it is copied unchanged.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        // Takes the first package attribute anywhere in the text; a missing file or no match gives
        // null, which keeps the archive out of the package set.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean nonEmpty(Path file) throws IOException {
        return Files.exists(file) && Files.size(file) > 0;
    }

    /**
     * Writes public.xml (the numbers of R.java, for the names that some res defines) and ids.xml (every R.id),
     * and gives each other type in the table a free type id, since aapt v1 wants type 1 to be attr or empty.
     */
    static void writePublic(Path rJava, List<Path> resDirs, Path out) throws IOException {
        Map<String, Set<String>> defined = definedResources(resDirs);
        Map<String, Map<String, Integer>> numbers = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
        // R.java is read as text: a class line sets the current type, and each int field after it
        // is recorded under that type in file order.
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            // styleable fields are skipped because their ints are indexes into attribute arrays,
            // not resource ids.
            if (type != null && !type.equals("styleable") && f.find()) {
                numbers.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), Integer.parseInt(f.group(2)));
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<Integer> usedTypes = new HashSet<>();
        Map<String, Integer> next = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> t : numbers.entrySet()) {
            Map<String, String> names = new HashMap<>();
            for (String n : defined.getOrDefault(t.getKey(), Set.of())) {
                // Maps a field name back to the resource name it came from, e.g. the style
                // Theme.App is looked up by its field name Theme_App.
                names.put(n.replace('.', '_').replace('-', '_'), n);
            }
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                // Records the type byte of every number, e.g. 0x7f0b0003 gives 0x0b, so the new
                // types below avoid it.
                usedTypes.add((e.getValue() >> 16) & 0xff);
                String name = names.get(e.getKey());
                // Every R.id is pinned and declared in ids.xml under its field name, whether or
                // not some res defines it.
                if (t.getKey().equals("id")) {
                    name = e.getKey();
                    ids.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                if (name != null) {
                    // E.g. <public type="string" name="app_name" id="0x7f0e0001"/> keeps the
                    // number the committed R.java uses.
                    pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                            t.getKey(), name, e.getValue()));
                    next.remove(t.getKey());
                } else if (pinned(pub, t.getKey())) {
                    continue;
                }
                // For a type with nothing pinned yet, this keeps one past the highest number
                // R.java gives it.
                next.merge(t.getKey(), e.getValue() + 1, Math::max);
            }
        }
        // a type that R.java names but no res of R.java's names defines yet still keeps R.java's type id
        for (Map.Entry<String, Integer> t : next.entrySet()) {
            Set<String> names = defined.getOrDefault(t.getKey(), Set.of());
            // E.g. R.java has drawables up to 0x7f080002, none of them defined in any res, while
            // res defines b and a: drawable a is pinned at 0x7f080003, so the type keeps id 0x08.
            if (!names.isEmpty() && !pinned(pub, t.getKey())) {
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        t.getKey(), new TreeSet<>(names).first(), t.getValue()));
            }
        }
        int free = 2;
        for (Map.Entry<String, Set<String>> t : new TreeMap<>(defined).entrySet()) {
            if (numbers.containsKey(t.getKey()) || t.getValue().isEmpty()) {
                continue;
            }
            // E.g. with type ids 1, 2, 3 and 5 in use, the first new type gets 4 and the next gets
            // 6; TreeMap order keeps this stable between runs.
            while (usedTypes.contains(free)) {
                free++;
            }
            usedTypes.add(free);
            String first = new TreeSet<>(t.getValue()).first();
            // Pinning the alphabetically first name is enough to fix the type id for the whole
            // type.
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", t.getKey(), first, free));
        }
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n").toString());
        Files.writeString(out.resolve("ids.xml"), ids.append("</resources>\n").toString());
    }

    static boolean pinned(StringBuilder pub, String type) {
        // A substring search of the XML written so far; the closing quote after the type stops one
        // type name from matching a longer one that begins with it.
        return pub.indexOf("<public type=\"" + type + "\"") >= 0;
    }

    /** Type to names of every resource that the res dirs define (files and values). */
    static Map<String, Set<String>> definedResources(List<Path> resDirs) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        Pattern value = Pattern.compile("<(string|color|dimen|style|attr|drawable|bool|integer|fraction|plurals"
                + "|array|string-array|integer-array|item)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        for (Path dir : resDirs) {
            if (!Files.isDirectory(dir)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(dir, 2)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // The type is the folder name up to its first dash, e.g. drawable-hdpi gives
                    // drawable and values-zh gives values.
                    String folder = f.getParent().getFileName().toString().split("-")[0];
                    String file = f.getFileName().toString();
                    if (!folder.equals("values")) {
                        // A file resource is named by its file name without the extension and any
                        // .9, e.g. btn.9.png gives btn.
                        defined.computeIfAbsent(folder, k -> new HashSet<>()).add(file.replaceAll("(\\.9)?\\.[^.]+$", ""));
                        continue;
                    }
                    // Tags are found by regex, not parsed, so an attr inside declare-styleable
                    // also counts as a defined attr.
                    Matcher m = value.matcher(Files.readString(f));
                    while (m.find()) {
                        Matcher n = nameAttr.matcher(m.group(2));
                        // Skips tags without a name and names starting with android:, such as
                        // framework attrs reused in a styleable or style items that set framework
                        // attributes.
                        if (!n.find() || n.group(1).startsWith("android:")) {
                            continue;
                        }
                        String t = m.group(1);
                        // An item counts only when it has a type attribute, so style items, which
                        // have none, are left out.
                        if (t.equals("item")) {
                            Matcher ty = typeAttr.matcher(m.group(2));
                            if (!ty.find()) {
                                continue;
                            }
                            t = ty.group(1);
                        }
                        // A tag name ending in -array is stored under array.
                        t = t.endsWith("-array") ? "array" : t;
                        defined.computeIfAbsent(t, k -> new HashSet<>()).add(n.group(1));
                    }
                }
            }
        }
        return defined;
    }

    /** aapt v1 writes long Javadoc into every R.java: keep only the code. */
    static void stripComments(Path gen) throws IOException {
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path f : files.filter(p -> p.toString().endsWith("R.java")).collect(Collectors.toList())) {
                String text = Files.readString(f).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*\n", "");
                Files.writeString(f, text);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every folder is empty when
            // it is deleted.
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(f);
            }
        }
    }
}
