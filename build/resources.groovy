// Android resources for the app module, with Debian's aapt (see BUILD-NOTES):
//  - merged manifest: src/main/AndroidManifest.xml plus the AARs' components and permissions
//  - public.xml pins from the committed R.java files, for resources that src/main/res defines
//  - aapt package: app res first, then each AAR's res (rewritten for aapt v1); framework API 29
//    plus an add-on holding the newer framework attributes (ids taken from android-all)
//  - R classes (written as class files into target/classes): the app package and every project
//    package with a committed R.java get all resources; each AAR package gets its own R.txt names
//  - target/test-classes/com/android/tools/test_config.properties for Robolectric
// Skipped when none of its inputs changed.
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.FieldVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import java.security.MessageDigest

long t0 = System.currentTimeMillis()
File repo = new File(project.basedir, '..').canonicalFile
File target = new File(project.build.directory)
File work = new File(target, 'aapt')
File classesDir = new File(project.build.outputDirectory)
File testClassesDir = new File(project.build.testOutputDirectory)
File resDir = new File(repo, 'src/main/res')
File assetsDir = new File(repo, 'src/main/assets')
File appManifest = new File(repo, 'src/main/AndroidManifest.xml')
File javaDir = new File(repo, 'src/main/java')
File frameworkRes = new File('/usr/share/android-framework-res/framework-res.apk')
String appPackage = project.properties['app.package']
def ANDROID = 'http://schemas.android.com/apk/res/android', TOOLS = 'http://schemas.android.com/tools'

if (!frameworkRes.exists() || ['sh', '-c', 'command -v aapt'].execute().waitFor() != 0)
    throw new IllegalStateException('resources: needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)')
String aarIndex = project.properties['aar.index']
if (!aarIndex) throw new IllegalStateException('resources: run Maven from the repository root (the root pom prepares the AARs)')
// AARs in dependency order: [gav, dir, package]
def aars = new File(aarIndex).readLines().findAll { it.trim() }.collect { it.split('\t', -1) as List }
File androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file

// committed R.java files: package -> [type -> [name -> id]] (in file order)
def committed = [:]
javaDir.eachFileRecurse { File f ->
    if (f.name != 'R.java') return
    def text = f.text
    def pkg = (text =~ /(?m)^\s*package\s+([\w.]+)/).with { it.find() ? it.group(1) : null }
    if (!pkg) return
    def types = [:]
    String type = null
    text.eachLine { line ->
        def c = line =~ /class\s+(\w+)\s*\{/
        if (c.find() && c.group(1) != 'R') { type = c.group(1); return }
        def m = line =~ /static\s+final\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/
        if (m.find() && type && type != 'styleable') types.computeIfAbsent(type) { [:] }[m.group(1)] = Long.decode(m.group(2)) as int
    }
    committed[pkg] = [file: f, types: types]
}

// ---- change detection -----------------------------------------------------------------------
def digest = MessageDigest.getInstance('SHA-256')
def feed = { File f, String base -> if (f.exists()) f.eachFileRecurse { if (it.isFile()) digest.update("${it.path.substring(base.length())}:${it.length()}:${it.lastModified()}\n".bytes) } }
feed(resDir, resDir.path); feed(assetsDir, assetsDir.path)
[appManifest, new File(aarIndex), new File(repo, 'build/resources.groovy')].each { if (it.exists()) digest.update(it.bytes) }
committed.each { k, v -> digest.update("$k:${v.file.lastModified()}\n".bytes) }
String key = digest.digest().encodeHex().toString()
File stamp = new File(work, 'stamp'), rList = new File(work, 'r-classes.lst')
File testConfig = new File(testClassesDir, 'com/android/tools/test_config.properties')
if (stamp.exists() && stamp.text == key && testConfig.exists() && rList.exists() && rList.readLines().every { new File(classesDir, it).exists() }) {
    log.info("resources: up to date (${System.currentTimeMillis() - t0} ms)")
    return
}
work.mkdirs()

def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("resources: ${cmd[0..1].join(' ')} failed:\n$out")
    out
}

// ---- add-on framework package: attributes newer than framework-res (API 29) -----------------
File addon = new File(work, 'addon.apk')
if (!addon.exists()) {
    def have = new HashSet<String>()
    // new framework resources, by type, with their ids from android-all's android.R
    def values = [attr: { n -> "<attr name=\"$n\"/>" }, color: { n -> "<color name=\"$n\">#00000000</color>" },
                  dimen: { n -> "<dimen name=\"$n\">0dp</dimen>" }, string: { n -> "<string name=\"$n\"></string>" },
                  integer: { n -> "<integer name=\"$n\">0</integer>" }, bool: { n -> "<bool name=\"$n\">false</bool>" },
                  id: { n -> "<item type=\"id\" name=\"$n\"/>" }, drawable: { n -> "<drawable name=\"$n\">#00000000</drawable>" }]
    (run(['aapt', 'dump', 'resources', frameworkRes.path]) =~ /android:\^?(\w+)[\w-]*\/(\w+):/).each { have << "${it[1]}/${it[2]}".toString() }
    def added = [:].withDefault { [:] }
    new java.util.zip.ZipFile(androidAll).withCloseable { zip ->
        values.keySet().each { String type ->
            def e = zip.getEntry("android/R\$${type}.class")
            if (e == null) return
            new ClassReader(zip.getInputStream(e).bytes).accept(new ClassVisitor(Opcodes.ASM9) {
                FieldVisitor visitField(int acc, String name, String desc, String sig, Object value) {
                    if (value instanceof Integer && !have.contains("$type/$name".toString())) added[type][name] = value; null
                }
            }, 0)
        }
    }
    def dir = new File(work, 'addon'); dir.deleteDir(); new File(dir, 'res/values').mkdirs()
    new File(dir, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    new File(dir, 'res/values/values.xml').text = '<resources>\n' + added.collect { t, m -> m.collect { n, v -> '  ' + values[t](n) }.join('\n') }.join('\n') + '\n</resources>\n'
    new File(dir, 'res/values/public.xml').text = '<resources>\n' + added.collect { t, m -> m.collect { n, v -> "  <public type=\"$t\" name=\"$n\" id=\"0x${Integer.toHexString(v)}\"/>" }.join('\n') }.join('\n') + '\n</resources>\n'
    run(['aapt', 'package', '-f', '-x', '-M', "$dir/AndroidManifest.xml", '-S', "$dir/res", '-I', frameworkRes.path, '-F', addon.path])
}

// ---- AAR res rewritten for aapt v1 ----------------------------------------------------------
def aarRes = []
aars.eachWithIndex { a, i ->
    File src = new File(a[1], 'res')
    if (!src.isDirectory()) return
    File dst = new File(a[1], 'res-aapt1')
    File done = new File(a[1], 'res-aapt1.done')
    if (!done.exists()) {
        dst.deleteDir()
        // aapt v1 knows no <macro>: inline each macro's value where it is referenced
        def macros = [:]
        src.eachFileRecurse { File f ->
            if (f.isFile() && f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
                (f.getText('UTF-8') =~ /<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/).each { macros[it[1]] = it[2].trim() }
        }
        src.eachFileRecurse { File f ->
            if (!f.isFile() || f.parentFile.name.contains('-watch')) return
            File o = new File(dst, f.path.substring(src.path.length())); o.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) {
                def t = f.getText('UTF-8')
                if (macros) t = t.replaceAll(/<macro\s+name="[^"]+"\s*>[^<]*<\/macro>/, '').replaceAll(/@macro\/(\w+)/) { all, n -> macros[n] ?: all }
                if (f.parentFile.name.startsWith('values')) {
                    t = t.replaceAll(/<id(\s+name=)/, '<item type="id"$1').replaceAll(/<\/id>/, '</item>')
                    t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>([^<]*%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                    t = t.replaceAll(/<attr\s+([^>]*?)\/?>/) { all, attrsText ->
                        attrsText.contains('name="android:') ? all.replaceAll(/\s*format="[^"]*"/, '') : all
                    }
                }
                o.setText(t, 'UTF-8')
            } else o.bytes = f.bytes
        }
        // ids that layouts create with @+id, declared once so that @id references in other files resolve
        def ids = new LinkedHashSet<String>()
        if (dst.isDirectory()) dst.eachFileRecurse { File f -> if (f.isFile() && f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /@\+id\/([\w.]+)/).each { ids << it[1] } }
        if (ids) { new File(dst, 'values').mkdirs(); new File(dst, 'values/aapt1_ids.xml').text = '<resources>\n' + ids.collect { "  <item type=\"id\" name=\"$it\"/>" }.join('\n') + '\n</resources>\n' }
        done.text = ''
    }
    if (dst.isDirectory() && dst.list().length > 0) aarRes << dst
}

// ---- merged manifest --------------------------------------------------------------------------
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def appDoc = dbf.newDocumentBuilder().parse(appManifest)
def appRoot = appDoc.documentElement
def application = appRoot.getElementsByTagName('application').item(0)
def kids = { n -> n == null ? [] : (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it.nodeType == 1 } }
def nameOf = { el, String pkg ->
    def n = el.getAttributeNS(ANDROID, 'name')
    n.startsWith('.') ? pkg + n : (n.contains('.') || !n ? n : pkg + '.' + n)
}
def seen = new HashSet<String>()
def placed = [:]
def collect = { parent, String pkg -> kids(parent).each { seen << "${it.tagName}|${nameOf(it, pkg)}".toString() } }
collect(appRoot, appPackage); collect(application, appPackage)
def clean
clean = { el, String pkg ->
    def remove = []
    for (int i = 0; i < el.attributes.length; i++) { def at = el.attributes.item(i); if (at.namespaceURI == TOOLS) remove << at }
    remove.each { el.removeAttributeNode(it) }
    if (el.hasAttributeNS(ANDROID, 'name') && el.getAttributeNS(ANDROID, 'name').startsWith('.'))
        el.setAttributeNS(ANDROID, 'android:name', pkg + el.getAttributeNS(ANDROID, 'name'))
    kids(el).each { c ->
        if (c.getAttributeNS(TOOLS, 'node') in ['remove', 'removeAll']) el.removeChild(c) else clean(c, pkg)
    }
}
aars.each { a ->
    File mf = new File(a[1], 'AndroidManifest.xml')
    if (!mf.exists()) return
    def doc = dbf.newDocumentBuilder().parse(mf)
    def merge = { parent, Set tags, into ->
        kids(parent).findAll { it.tagName in tags }.each { el ->
            if (el.getAttributeNS(TOOLS, 'node') in ['remove', 'removeAll']) return
            def k = "${el.tagName}|${nameOf(el, a[2])}".toString()
            if (!seen.add(k)) {
                // a component that several AARs declare (ML Kit's discovery service) gets the meta-data of each
                def first = placed[k]
                first && kids(el).findAll { it.tagName == 'meta-data' && !kids(first).any { m -> nameOf(m, a[2]) == nameOf(it, a[2]) } }
                        .each { m -> def i = appDoc.importNode(m, true); clean(i, a[2]); first.appendChild(i) }
                return
            }
            def imported = appDoc.importNode(el, true)
            clean(imported, a[2])
            into.appendChild(imported)
            placed[k] = imported
        }
    }
    merge(doc.documentElement, ['uses-permission', 'uses-permission-sdk-23', 'permission', 'uses-feature'] as Set, appRoot)
    merge(doc.documentElement.getElementsByTagName('application').item(0),
            ['activity', 'activity-alias', 'service', 'receiver', 'provider', 'meta-data', 'uses-library'] as Set, application)
}
clean(appRoot, appPackage)
File mergedManifest = new File(work, 'AndroidManifest.xml')
def tf = TransformerFactory.newInstance().newTransformer(); tf.setOutputProperty(OutputKeys.INDENT, 'yes')
def sw = new StringWriter(); tf.transform(new DOMSource(appDoc), new StreamResult(sw))
mergedManifest.setText(sw.toString().replace('${applicationId}', appPackage), 'UTF-8')

// ---- public.xml pins for resources src/main/res defines ---------------------------------------
def defined = [:].withDefault { new LinkedHashSet<String>() }   // type -> names
def atIds = new LinkedHashSet<String>()                          // ids made by @+id only
def givenName = [:]                                              // type/R name -> name in res (Theme.X)
def norm = { String n -> n.replace('.', '_').replace('-', '_') }
if (resDir.isDirectory()) {
    resDir.eachDir { File d ->
        String type = d.name.split('-')[0]
        d.eachFile { File f ->
            if (!f.isFile()) return
            if (type == 'values') {
                def t = f.getText('UTF-8')
                (t =~ /<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|fraction|drawable|item)\b([^>]*)>/).each { m ->
                    def tag = m[1], attrs = m[2]
                    def name = (attrs =~ /name\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
                    if (!name || name.startsWith('android:')) return
                    def rtype = tag == 'item' ? (attrs =~ /type\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } : tag
                    if (tag == 'item' && !rtype) return        // style / array items
                    if (rtype in ['string-array', 'integer-array']) rtype = 'array'
                    defined[rtype] << norm(name)
                    if (name != norm(name)) givenName[rtype + "/" + norm(name)] = name
                }
            } else {
                defined[type] << norm(f.name.replaceFirst(/\..*$/, ''))
            }
            if (f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /@\+id\/([\w.]+)/).each { atIds << norm(it[1]) }
        }
    }
}
// aapt v1 assigns attr the first type (0x01): attr pins can't keep their ids
def appFirst = committed.keySet().sort { it == appPackage ? 0 : 1 }
def typeByte = [:], pins = [:].withDefault { [:] }, usedIds = new HashSet<Integer>()
appFirst.each { pkg ->
    committed[pkg].types.each { String type, Map names ->
        if (type == 'attr') return
        names.each { String name, int id ->
            if (!(name in defined[type]) && !(type == 'id' && name in atIds)) return
            if (pins[type].containsKey(name)) return
            int tb = (id >> 16) & 0xff
            if ((id >>> 24) != 0x7f || tb == 1) return
            def owner = typeByte.find { t, b -> b == tb }?.key
            if (owner != null && owner != type) return
            if (typeByte.containsKey(type) && typeByte[type] != tb) return
            if (!usedIds.add(id)) return
            typeByte[type] = tb
            pins[type][name] = id
        }
    }
}
File genRes = new File(work, 'gen-res'); genRes.deleteDir(); new File(genRes, 'values').mkdirs()
def pubLines = []
pins.each { type, m -> m.each { n, id -> pubLines << "  <public type=\"$type\" name=\"${givenName[type + "/" + n] ?: n}\" id=\"0x${Integer.toHexString(id)}\"/>" } }
new File(genRes, 'values/public.xml').text = "<resources>\n${pubLines.join('\n')}\n</resources>\n"
def onlyAt = atIds.findAll { !(it in defined['id']) }
new File(genRes, 'values/ids.xml').text = "<resources>\n${onlyAt.collect { "  <item type=\"id\" name=\"$it\"/>" }.join('\n')}\n</resources>\n"

// ---- assets ---------------------------------------------------------------------------------
File assetsOut = new File(work, 'assets'); assetsOut.deleteDir(); assetsOut.mkdirs()
([assetsDir] + aars.collect { new File(it[1], 'assets') }).each { File d ->
    if (!d.isDirectory()) return
    d.eachFileRecurse { File f ->
        if (!f.isFile()) return
        File o = new File(assetsOut, f.path.substring(d.path.length()))
        if (!o.exists()) { o.parentFile.mkdirs(); o.bytes = f.bytes }
    }
}

// ---- aapt -------------------------------------------------------------------------------------
File apk = new File(work, 'resources.ap_')
File rjava = new File(work, 'rjava'); rjava.deleteDir(); rjava.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', mergedManifest.path,
           '-I', addon.path, '-I', frameworkRes.path, '-A', assetsOut.path, '-F', apk.path,
           '-J', rjava.path, '--output-text-symbols', work.path, '-S', genRes.path]
if (resDir.isDirectory()) cmd += ['-S', resDir.path]
aarRes.each { cmd += ['-S', it.path] }
run(cmd)

// ---- R classes --------------------------------------------------------------------------------
// R.txt: "int type name 0x7f..." / "int[] styleable name { a, b }"
def parseRTxt = { File f ->
    def r = [:].withDefault { new LinkedHashMap<String, Object>() }
    f.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?)\s+(\w+)\s+(\w+)\s+(.*)$/
        if (!m.find()) return
        def v = m.group(4).trim()
        r[m.group(2)][m.group(3)] = m.group(1) == 'int' ? (Long.decode(v) as int) :
                v.replaceAll(/[{}]/, '').split(',').findAll { it.trim() }.collect { Long.decode(it.trim()) as int } as int[]
    }
    r
}
def all = parseRTxt(new File(work, 'R.txt'))
def rPackages = [:]   // package -> type -> name -> value
rPackages[appPackage] = all
def aarPackages = aars.findAll { it[2] && new File(it[1], 'R.txt').exists() }
aarPackages.each { a ->
    def sub = rPackages.computeIfAbsent(a[2]) { [:].withDefault { new LinkedHashMap<String, Object>() } }
    if (sub.is(all)) return
    parseRTxt(new File(a[1], 'R.txt')).each { type, names ->
        names.keySet().each { n -> if (all[type].containsKey(n)) sub[type][n] = all[type][n] }
    }
}
committed.keySet().each { pkg -> if (!rPackages.containsKey(pkg)) rPackages[pkg] = all }
// project packages without a committed R.java whose code names R (app.r.packages, comma-separated)
(project.properties['app.r.packages'] ?: '').split(',')*.trim().findAll { it }.each { pkg -> if (!rPackages.containsKey(pkg)) rPackages[pkg] = all }

rList.exists() && rList.readLines().each { new File(classesDir, it).delete() }
def written = []
def writeClass = { String internal, byte[] bytes ->
    File f = new File(classesDir, internal + '.class'); f.parentFile.mkdirs(); f.bytes = bytes; written << internal + '.class'
}
rPackages.each { String pkg, Map types ->
    String r = pkg.replace('.', '/') + '/R'
    def cw = new ClassWriter(0)
    cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, r, null, 'java/lang/Object', null)
    types.keySet().each { t -> cw.visitInnerClass("$r\$$t", r, t, Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL) }
    cw.visitEnd()
    writeClass(r, cw.toByteArray())
    types.each { String t, Map names ->
        String inner = "$r\$$t"
        def c = new ClassWriter(ClassWriter.COMPUTE_MAXS)
        c.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, inner, null, 'java/lang/Object', null)
        c.visitInnerClass(inner, r, t, Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL)
        def arrays = [:]
        names.each { String n, v ->
            if (v instanceof Integer) c.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, n, 'I', null, v).visitEnd()
            else { c.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, n, '[I', null, null).visitEnd(); arrays[n] = v }
        }
        if (arrays) {
            // array initialisers split over helper methods to stay under the 64 KB method limit
            def chunks = [], cur = [], size = 0
            arrays.each { n, int[] v -> if (size + v.length * 8 + 16 > 30000 && cur) { chunks << cur; cur = []; size = 0 }; cur << [n, v]; size += v.length * 8 + 16 }
            if (cur) chunks << cur
            chunks.eachWithIndex { List chunk, int ci ->
                MethodVisitor mv = c.visitMethod(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "init$ci", '()V', null, null)
                mv.visitCode()
                chunk.each { pair ->
                    String n = pair[0]; int[] v = pair[1]
                    mv.visitLdcInsn(v.length); mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT)
                    v.eachWithIndex { int x, int i -> mv.visitInsn(Opcodes.DUP); mv.visitLdcInsn(i); mv.visitLdcInsn(x); mv.visitInsn(Opcodes.IASTORE) }
                    mv.visitFieldInsn(Opcodes.PUTSTATIC, inner, n, '[I')
                }
                mv.visitInsn(Opcodes.RETURN); mv.visitMaxs(0, 0); mv.visitEnd()
            }
            MethodVisitor cl = c.visitMethod(Opcodes.ACC_STATIC, '<clinit>', '()V', null, null)
            cl.visitCode()
            chunks.size().times { cl.visitMethodInsn(Opcodes.INVOKESTATIC, inner, "init$it", '()V', false) }
            cl.visitInsn(Opcodes.RETURN); cl.visitMaxs(0, 0); cl.visitEnd()
        }
        c.visitEnd()
        writeClass(inner, c.toByteArray())
    }
}
rList.text = written.join('\n') + '\n'

// ---- Robolectric's view of the app --------------------------------------------------------------
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${mergedManifest.absolutePath}
android_merged_assets=${assetsOut.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
""".replace('\\', '/')
stamp.text = key
log.info("resources: ${pubLines.size()} pinned ids, ${aarRes.size()} AAR res dirs, R for ${rPackages.size()} packages in ${System.currentTimeMillis() - t0} ms")
