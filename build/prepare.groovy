// Runs before the compilers (pom.xml, phase initialize). Maven puts no AAR on a class path and no tool
// here makes Android's R classes, so this script:
//  1. unpacks each AAR and hands its classes.jar to the compilers and to the tests in its place;
//  2. cleans a copy of each library's res of what Debian's aapt (v1, framework of API 29) rejects;
//  3. runs aapt over src/main/res and the libraries' res: org.msb.vatan.R and org.prisanex.call.R, each
//     library's R (its R.txt names, the app's values), and target/resources.ap_ (with src/main/assets) for Robolectric;
//  4. copies src/main/java into target/active-src, leaving out the sources listed in build/pending.txt.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

File base = project.basedir
File target = new File(project.build.directory)
File aars = new File(target, 'aars')
String frameworkRes = project.properties['framework.res']

def unzip = { File zip, File out ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory) return
            File f = new File(out, e.name)
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> Files.copy(ins, f.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

// 1. AARs onto the class path
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'
List<File> libraries = []
project.artifacts.each { a ->
    if (a.type != 'aar' || !a.file?.name?.endsWith('.aar')) return
    File out = new File(aars, "${a.groupId}_${a.artifactId}")
    File stamp = new File(out, '.stamp')
    if (!stamp.exists() || stamp.text != a.file.path) {
        out.deleteDir()
        unzip(a.file, out)
        stamp.text = a.file.path
    }
    File jar = new File(out, 'classes.jar')
    if (!jar.exists()) new ZipOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    a.artifactHandler = handler
    libraries << out
}

// 2. library res, cleaned for aapt v1
File attrList = new File(target, 'framework-attrs.txt')
if (!attrList.exists()) {
    def names = new TreeSet<String>()
    "aapt dump resources ${frameworkRes}".execute().text.eachLine { line ->
        def m = line =~ /spec resource 0x[0-9a-f]+ android:attr\/(\w+): flags=0x40000000/
        if (m.find()) names << m.group(1)
    }
    target.mkdirs()
    attrList.text = names.join('\n')
}
Set<String> frameworkAttrs = attrList.readLines() as Set

def tooNew = { String dir -> def m = dir =~ /-v(\d+)/; m.find() && (m.group(1) as int) > 29 }
def cleanValues = { String xml ->
    xml = xml.replaceAll(/(?s)<macro\b.*?<\/macro>/, '')
    xml = xml.replaceAll(/<id name="(\w+)"\s*\/>/, '<item name="$1" type="id"/>')
    xml = xml.replaceAll(/<dimen name="(\w+)">([\d.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
    xml = xml.replaceAll(/<attr (?:format="\w+" )?name="android:(\w+)"(?: format="\w+")?\s*\/>/) { all, n ->
        frameworkAttrs.contains(n) ? "<attr name=\"android:${n}\"/>" : ''
    }
    xml = xml.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> frameworkAttrs.contains(n) ? all : '' }
    // one attribute named twice in one styleable
    xml = xml.replaceAll(/(?s)<declare-styleable\b.*?<\/declare-styleable>/) { String block ->
        def seen = new HashSet<String>()
        block.replaceAll(/(?s)<attr\b[^>]*?name="([\w:]+)"[^>]*?(\/>|>.*?<\/attr>)/) { all, n, rest -> seen.add(n) ? all : '' }
    }
    xml
}
def cleanLayout = { String xml ->
    xml = xml.replaceAll(/android:(\w+)="[^"]*"/) { all, n -> frameworkAttrs.contains(n) ? all : '' }
    xml.replace('"@id/', '"@+id/')
}
List<File> libRes = []
libraries.each { File lib ->
    File res = new File(lib, 'res')
    if (!res.directory) return
    File clean = new File(lib, 'res-clean')
    if (!clean.exists()) {
        // <macro> is newer than aapt v1: each @macro/x is replaced by what the macro holds
        Map<String, String> macros = [:]
        new File(res, 'values').listFiles()?.each { File f ->
            (f.getText('UTF-8') =~ /<macro name="(\w+)">([^<]*)<\/macro>/).each { all, n, v -> macros[n] = v.trim() }
        }
        def expand = { String xml -> xml.replaceAll(/@macro\/(\w+)/) { all, n -> macros[n] ?: all } }
        res.eachDir { File dir ->
            if (tooNew(dir.name)) return
            File outDir = new File(clean, dir.name)
            outDir.mkdirs()
            dir.eachFile { File f ->
                File o = new File(outDir, f.name)
                if (f.name.endsWith('.xml') && dir.name.startsWith('values')) o.text = expand(cleanValues(f.getText('UTF-8')))
                else if (f.name.endsWith('.xml')) o.text = expand(cleanLayout(f.getText('UTF-8')))
                else Files.copy(f.toPath(), o.toPath())
            }
        }
    }
    libRes << clean
}

// 3. aapt
File gen = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
File appRes = new File(base, 'src/main/res')
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File assets = new File(base, 'src/main/assets')
long newest = ([manifest] + (appRes.exists() ? appRes.listFiles().collectMany { it.listFiles() as List } : [])
               + (assets.exists() ? assets.listFiles() as List : []))*.lastModified().max()
if (!apk.exists() || apk.lastModified() < newest || apk.lastModified() < new File(base, 'pom.xml').lastModified()) {
    gen.deleteDir()
    gen.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', frameworkRes, '-J', gen.path, '-F', apk.path,
               '--extra-packages', 'org.prisanex.call', '--output-text-symbols', target.path]
    if (appRes.exists()) cmd += ['-S', appRes.path]
    // the app's assets go into the apk, where Robolectric's binary resources read them
    if (assets.exists()) cmd += ['-A', assets.path]
    libRes.each { cmd += ['-S', it.path] }
    def p = cmd.execute()
    def err = new StringBuilder()
    p.consumeProcessOutput(err, err)
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

    // each library's R: the names of its R.txt, the values aapt gave them
    Map<String, String> values = [:]
    new File(target, 'R.txt').eachLine { line ->
        def parts = line.split(' ', 4)
        values[parts[1] + " " + parts[2]] = line
    }
    // styleables are rebuilt from the library's own R.txt: an attribute aapt v1 doesn't know (such as
    // android:lStar, API 31) keeps its framework id there, so its index field still exists
    Map<String, Integer> appAttrs = [:]
    values.each { key, line -> if (key.startsWith('attr ')) appAttrs[key.substring(5)] = Long.decode(line.split(' ')[3]) as int }
    Map<String, Map<String, Map<String, String>>> byPackage = [:]
    libraries.each { File lib ->
        File rtxt = new File(lib, 'R.txt')
        File libManifest = new File(lib, 'AndroidManifest.xml')
        if (!rtxt.exists() || rtxt.length() == 0 || !libManifest.exists()) return
        String pkg = (libManifest.text =~ /package="([\w.]+)"/)[0][1]
        def types = byPackage.computeIfAbsent(pkg) { new TreeMap() }
        Map<String, List<Integer>> arrays = [:]
        Map<String, Integer> indexes = [:]
        rtxt.eachLine { line ->
            def parts = line.split(' ', 4)
            if (parts.length < 4) return
            if (parts[1] == 'styleable') {
                if (parts[0] == 'int[]') arrays[parts[2]] = parts[3].replaceAll(/[{}\s]/, '').split(',').findAll { it }.collect { Long.decode(it) as int }
                else indexes[parts[2]] = parts[3] as int
            } else if (values.containsKey(parts[1] + " " + parts[2])) {
                def v = values[parts[1] + " " + parts[2]].split(' ', 4)
                types.computeIfAbsent(parts[1]) { new TreeMap() }[parts[2]] = "public static final int ${v[2]} = ${v[3]};"
            }
        }
        Map<String, Map<Integer, String>> names = [:].withDefault { [:] }
        indexes.each { field, i ->
            String owner = arrays.keySet().findAll { field.startsWith(it + '_') }.max { it.length() }
            if (owner) names[owner][i] = field.substring(owner.length() + 1)
        }
        def styleables = types.computeIfAbsent('styleable') { new TreeMap() }
        arrays.each { name, ids ->
            def entries = []
            ids.eachWithIndex { int id, int i ->
                String attr = names[name][i]
                Integer real = (id > 0 && id < 0x7f000000) ? id : appAttrs[attr]
                if (attr != null && real != null) entries << [attr, real]
            }
            entries.sort { it[1] }
            styleables[name] = "public static final int[] ${name} = { " + entries.collect { String.format('0x%08x', it[1]) }.join(', ') + " };"
            entries.eachWithIndex { e, int i -> styleables["${name}_${e[0]}".toString()] = "public static final int ${name}_${e[0]} = ${i};" }
        }
    }
    byPackage.each { pkg, types ->
        File out = new File(gen, pkg.replace('.', '/') + '/R.java')
        out.parentFile.mkdirs()
        out.withWriter('UTF-8') { w ->
            w << "package ${pkg};\n\npublic final class R {\n"
            types.each { type, fields ->
                w << "  public static final class ${type} {\n"
                fields.values().each { w << "    " << it << "\n" }
                w << "  }\n"
            }
            w << "}\n"
        }
    }
}

// 4. the sources that compile, and the roots
File active = new File(target, 'active-src')
File pendingFile = new File(base, 'build/pending.txt')
Set<String> pending = pendingFile.exists() ? pendingFile.readLines()*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
active.deleteDir()
File src = new File(base, 'src/main/java')
src.eachFileRecurse { File f ->
    if (f.directory) return
    String rel = src.toPath().relativize(f.toPath()).toString()
    if (pending.contains(rel)) return
    File o = new File(active, rel)
    o.parentFile.mkdirs()
    Files.copy(f.toPath(), o.toPath(), StandardCopyOption.COPY_ATTRIBUTES)
}
project.addCompileSourceRoot(gen.path)
File stubs = new File(base, 'stubs')
if (stubs.directory) project.addCompileSourceRoot(stubs.path)

// Robolectric's binary resources
File config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_resource_apk=${apk.path}
android_custom_package=org.msb.vatan
"""
