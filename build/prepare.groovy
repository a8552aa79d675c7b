// Runs at validate in the root project, before the app module resolves anything (see BUILD-NOTES).
// 1. Highest-requested-version-wins over the app's dependency graph (every POM's
//    dependencyManagement counts as a constraint), written into the app's in-memory
//    dependencyManagement and dependency versions.
// 2. Each AAR's classes.jar (+ libs/*.jar) installed in the local repository as the artifact's .jar
//    (an empty jar for POM-only / metadata-only artifacts); res/, AndroidManifest.xml, R.txt and
//    assets/ extracted under .cache/aar/ and listed for build/resources.groovy.
// 3. Kotlin compiler plugins located (Compose; Parcelize un-shaded for the non-embeddable compiler).
// All of it is cached in .cache/prepare/, keyed on the app's dependencies and this script.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.versioning.VersionRange
import org.apache.maven.model.Dependency
import org.apache.maven.model.DependencyManagement
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.installation.InstallRequest
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

long t0 = System.currentTimeMillis()
def app = session.projects.find { it.artifactId == 'app' }
if (app == null) { log.warn('prepare: no app module in this build'); return }
def root = project.basedir
def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = app.remoteProjectRepositories
def localFile = { DefaultArtifact art -> new File(rs.localRepository.basedir, rs.localRepositoryManager.getPathForLocalArtifact(art)) }

def depKey = { d -> "${d.groupId}:${d.artifactId}:${d.version}:${d.type}:${d.classifier}:${d.scope}:${d.optional}:" + d.exclusions.collect { "${it.groupId}:${it.artifactId}" }.sort().join(',') }
def md = MessageDigest.getInstance('SHA-256')
md.update(new File(root, 'build/prepare.groovy').bytes)
app.dependencies.each { md.update((depKey(it) + '\n').bytes) }
(app.dependencyManagement?.dependencies ?: []).each { md.update((depKey(it) + '\n').bytes) }
def key = md.digest().encodeHex().toString().substring(0, 16)
def stateDir = new File(root, ".cache/prepare/$key")

// The app's own dependencyManagement entries (not those imported from a BOM) are fixed.
def effectiveDm = (app.dependencyManagement?.dependencies ?: [])
def hard = [:]
(app.originalModel.dependencyManagement?.dependencies ?: []).findAll { it.scope != 'import' }.each { d ->
    String ga = "${d.groupId}:${d.artifactId}"
    hard[ga] = effectiveDm.find { "${it.groupId}:${it.artifactId}".toString() == ga }?.version ?: d.version
}

def applyPins = { Map pins ->
    def dm = app.model.dependencyManagement
    if (dm == null) { dm = new DependencyManagement(); app.model.dependencyManagement = dm }
    def byGa = dm.dependencies.groupBy { "${it.groupId}:${it.artifactId}".toString() }
    pins.each { String ga, String v ->
        if (hard[ga]) return
        if (byGa[ga]) byGa[ga].each { it.version = v }
        else { def (g, a) = ga.split(':'); dm.addDependency(new Dependency(groupId: g, artifactId: a, version: v)) }
    }
    app.dependencies.each { d -> String ga = "${d.groupId}:${d.artifactId}"; def v = pins[ga]; if (v && !hard[ga]) d.version = v }
}

def pinsFile = new File(stateDir, 'pins.txt'), aarsFile = new File(stateDir, 'aars.txt'), pluginsFile = new File(stateDir, 'plugins.txt')
def installedFile = new File(stateDir, 'installed.txt')
boolean cached = new File(stateDir, 'done').exists() &&
        installedFile.readLines().every { new File(it).exists() } &&
        aarsFile.readLines().every { new File(it.split('\t')[1]).exists() } &&
        pluginsFile.readLines().every { new File(it.split('=', 2)[1]).exists() }
if (cached) {
    def pins = [:]
    pinsFile.eachLine { def (ga, v) = it.split('='); pins[ga] = v }
    applyPins(pins)
    pluginsFile.eachLine { def (k, v) = it.split('=', 2); app.properties[k] = v }
    app.properties['aar.index'] = aarsFile.absolutePath
    log.info("prepare: up to date (${pins.size()} pins, ${aarsFile.readLines().size()} AARs) in ${System.currentTimeMillis() - t0} ms")
    return
}

// ---- 1. highest version wins -------------------------------------------------------------
def maxV = { String a, String b -> a == null ? b : b == null ? a : (new ComparableVersion(a) >= new ComparableVersion(b) ? a : b) }
def reqVer = { String v ->
    if (v == null || v.isEmpty()) return null
    if (!(v.startsWith('[') || v.startsWith('('))) return v
    def r = VersionRange.createFromVersionSpec(v).restrictions[0]
    return (r.lowerBound ?: r.upperBound)?.toString()
}
def descCache = [:]
def descriptor = { String g, String a, String v ->
    descCache.computeIfAbsent("$g:$a:$v".toString()) {
        system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, '', 'pom', v), repos, null))
    }
}
def servedCache = [:]
def served = { String ga, String v ->
    servedCache.computeIfAbsent("$ga:$v".toString()) {
        def (g, a) = ga.split(':')
        try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, '', 'pom', v), repos, null)); true }
        catch (ArtifactResolutionException e) { log.warn("prepare: $ga:$v is asked for but not served; kept lower"); false }
    }
}
def walk = { Map pins ->
    def requested = [:], constraints = [:], order = []
    def visited = new HashSet<String>()
    def queue = new ArrayDeque()
    app.dependencies.findAll { it.scope != 'system' }.each { d ->
        queue << [d.groupId, d.artifactId, d.version, d.exclusions.collect { "${it.groupId}:${it.artifactId}".toString() } as Set]
    }
    while (!queue.isEmpty()) {
        def (String g, String a, String v, Set excl) = queue.poll()
        String ga = "$g:$a"
        def rv = reqVer(v)
        if (rv) requested.computeIfAbsent(ga) { new TreeSet<String>() } << rv
        if (!visited.add(ga)) continue
        order << ga
        def use = hard[ga] ?: pins[ga] ?: rv
        def desc = descriptor(g, a, use)
        desc.managedDependencies.each { m ->
            String mga = "${m.artifact.groupId}:${m.artifact.artifactId}"
            constraints[mga] = maxV(constraints[mga], reqVer(m.artifact.version))
        }
        desc.dependencies.each { dd ->
            if (dd.optional || dd.scope in ['test', 'provided', 'system']) return
            def ag = dd.artifact.groupId, aa = dd.artifact.artifactId
            if (excl.contains("$ag:$aa".toString()) || excl.contains("$ag:*".toString()) || excl.contains('*:*')) return
            queue << [ag, aa, dd.artifact.version, excl + dd.exclusions.collect { "${it.groupId}:${it.artifactId}".toString() }]
        }
    }
    [requested, constraints, order]
}
def pins = [:]
def order = null
for (int i = 0; i < 30 && order == null; i++) {
    def (requested, constraints, ord) = walk(pins)
    def next = [:]
    requested.each { String ga, Set vs ->
        if (hard[ga]) return
        // highest of the requested versions and constraints that the registry serves
        def cands = (vs + (constraints[ga] ? [constraints[ga]] : []) + (pins[ga] ? [pins[ga]] : [])).unique()
                .sort { x, y -> new ComparableVersion(y) <=> new ComparableVersion(x) }
        next[ga] = cands.find { it == pins[ga] || served(ga, it) } ?: cands.last()
    }
    if (next == pins) order = ord
    pins = next
}
if (order == null) throw new IllegalStateException('prepare: version pins did not settle')
applyPins(pins)

// ---- 2. AARs -----------------------------------------------------------------------------
def version = { String ga -> hard[ga] ?: pins[ga] }
def installed = [], aars = []
def emptyJar = new File(root, '.cache/empty.jar')
if (!emptyJar.exists()) {
    emptyJar.parentFile.mkdirs()
    new ZipOutputStream(new FileOutputStream(emptyJar)).withCloseable { it.putNextEntry(new ZipEntry('META-INF/')); it.closeEntry() }
}
def resolveOrNull = { DefaultArtifact art ->
    try { system.resolveArtifact(rs, new ArtifactRequest(art, repos, null)).artifact.file } catch (ArtifactResolutionException e) { null }
}
def install = { String g, String a, String v, File jar ->
    def art = new DefaultArtifact(g, a, '', 'jar', v).setFile(jar)
    def target = localFile(art)
    if (!target.exists() || target.length() != jar.length()) system.install(rs, new InstallRequest().addArtifact(art))
    installed << target.absolutePath
}
def extract = { File aar, File dir ->
    if (new File(dir, '.done').exists()) return
    dir.deleteDir(); dir.mkdirs()
    def seen = new HashSet<String>()
    new ZipFile(aar).withCloseable { zip ->
        def jars = []
        zip.entries().each { ZipEntry e ->
            if (e.isDirectory()) return
            def n = e.name
            if (n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('res/') || n.startsWith('assets/')) {
                def f = new File(dir, n); f.parentFile.mkdirs(); zip.getInputStream(e).withCloseable { f << it }
            } else if (n == 'classes.jar' || (n.startsWith('libs/') && n.endsWith('.jar'))) jars << e
        }
        new ZipOutputStream(new FileOutputStream(new File(dir, 'classes-merged.jar'))).withCloseable { out ->
            jars.sort { it.name != 'classes.jar' }.each { je ->
                def tmp = File.createTempFile('aar', '.jar'); zip.getInputStream(je).withCloseable { tmp << it }
                new ZipFile(tmp).withCloseable { inner ->
                    inner.entries().each { ZipEntry ie ->
                        if (ie.isDirectory() || !seen.add(ie.name) || ie.name ==~ /META-INF\/[^\/]+\.(SF|RSA|DSA|EC)/) return
                        out.putNextEntry(new ZipEntry(ie.name)); inner.getInputStream(ie).withCloseable { out << it }; out.closeEntry()
                    }
                }
                tmp.delete()
            }
            if (seen.isEmpty()) { out.putNextEntry(new ZipEntry('META-INF/')); out.closeEntry() }
        }
    }
    new File(dir, '.done').text = ''
}
def packagingOf = { String g, String a, String v ->
    def pom = localFile(new DefaultArtifact(g, a, '', 'pom', v))
    def m = pom.exists() ? (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/) : null
    m?.find() ? m.group(1) : 'jar'
}
// fetch all AARs in one batch (parallel downloads)
def aarRequests = order.findAll { packagingOf(*it.split(':'), version(it)) == 'aar' }.collect { ga ->
    def (g, a) = ga.split(':'); new ArtifactRequest(new DefaultArtifact(g, a, '', 'aar', version(ga)), repos, null)
}
def aarFiles = [:]
try {
    system.resolveArtifacts(rs, aarRequests).each { aarFiles["${it.artifact.groupId}:${it.artifact.artifactId}".toString()] = it.artifact.file }
} catch (ArtifactResolutionException e) {
    e.results.findAll { it.isResolved() }.each { aarFiles["${it.artifact.groupId}:${it.artifact.artifactId}".toString()] = it.artifact.file }
}
order.each { String ga ->
    def (g, a) = ga.split(':'); def v = version(ga)
    def packaging = packagingOf(g, a, v)
    File aar = aarFiles[ga]
    if (aar == null && packaging != 'pom' && resolveOrNull(new DefaultArtifact(g, a, '', 'jar', v)) == null)
        aar = resolveOrNull(new DefaultArtifact(g, a, '', 'aar', v))
    if (aar != null) {
        def dir = new File(root, ".cache/aar/$g/$a/$v")
        extract(aar, dir)
        install(g, a, v, new File(dir, 'classes-merged.jar'))
        def mf = new File(dir, 'AndroidManifest.xml')
        def pkg = mf.exists() ? ((mf.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : '' }) : ''
        aars << "$ga:$v\t${dir.absolutePath}\t$pkg"
    } else if (!localFile(new DefaultArtifact(g, a, '', 'jar', v)).exists()) {
        install(g, a, v, emptyJar)   // POM-only or metadata-only artifact referenced as a jar
    }
}

// ---- 3. Kotlin compiler plugins ------------------------------------------------------------
def kotlinVersion = '2.1.20'
def plugins = [:]
plugins['kotlin.plugin.compose'] = system.resolveArtifact(rs, new ArtifactRequest(
        new DefaultArtifact('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin', '', 'jar', kotlinVersion), repos, null)).artifact.file.absolutePath
// kotlin-parcelize-compiler is built for the embeddable compiler (relocated IntelliJ classes);
// kotlin-maven-plugin runs the plain compiler, so map the relocated names back.
def shaded = system.resolveArtifact(rs, new ArtifactRequest(
        new DefaultArtifact('org.jetbrains.kotlin', 'kotlin-parcelize-compiler', '', 'jar', kotlinVersion), repos, null)).artifact.file
def unshaded = new File(root, ".cache/kplugins/kotlin-parcelize-compiler-$kotlinVersion-unshaded.jar")
if (!unshaded.exists()) {
    unshaded.parentFile.mkdirs()
    def remapper = new Remapper() {
        @Override String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    def tmp = new File(unshaded.path + '.tmp')
    new ZipFile(shaded).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(tmp)).withCloseable { out ->
            zip.entries().each { ZipEntry e ->
                if (e.isDirectory()) return
                byte[] bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name)); out.write(bytes); out.closeEntry()
            }
        }
    }
    tmp.renameTo(unshaded)
}
plugins['kotlin.plugin.parcelize'] = unshaded.absolutePath
plugins.each { k, v -> app.properties[k] = v }

stateDir.mkdirs()
pinsFile.text = pins.collect { k, v -> "$k=$v" }.join('\n') + '\n'
aarsFile.text = aars.join('\n') + '\n'
installedFile.text = installed.join('\n') + '\n'
pluginsFile.text = plugins.collect { k, v -> "$k=$v" }.join('\n') + '\n'
new File(stateDir, 'done').text = ''
app.properties['aar.index'] = aarsFile.absolutePath
log.info("prepare: ${pins.size()} pins, ${aars.size()} AARs, ${order.size()} artifacts in ${System.currentTimeMillis() - t0} ms")
