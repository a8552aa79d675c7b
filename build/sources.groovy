// Mirrors every file of src/main/java and stubs/ that app/excluded-sources.txt doesn't match into
// app/target/included-src (hard links, a copy where a link can't be made). Runs every build; a
// file is relinked when it no longer is the same file as its source (editors that replace files).
// Compiler messages name the mirror's paths: the same files (hard links) as in src/main/java.
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

long t0 = System.currentTimeMillis()
Path repo = project.basedir.toPath().resolve('..').normalize()
Path out = project.build.directory.with { new File(it, 'included-src').toPath() }
def fs = FileSystems.default
def globs = new File(project.basedir, 'excluded-sources.txt').readLines()
        .collect { it.trim() }.findAll { it && !it.startsWith('#') }
        .collect { it.endsWith('/') ? it + '**' : it }
def matchers = globs.collect { fs.getPathMatcher('glob:' + it) }
def excluded = { String rel -> def p = fs.getPath(rel); matchers.any { it.matches(p) } }

def wanted = new LinkedHashMap<String, Path>()
[repo.resolve('src/main/java'), repo.resolve('stubs')].each { Path base ->
    if (!Files.isDirectory(base)) return
    Files.walk(base).withCloseable { stream ->
        stream.filter { Files.isRegularFile(it) && (it.toString().endsWith('.kt') || it.toString().endsWith('.java')) }.forEach { Path f ->
            String rel = base.relativize(f).toString().replace(File.separatorChar, '/' as char)
            if (excluded(rel)) return
            if (wanted.containsKey(rel)) throw new IllegalStateException("sources: $rel is both in src/main/java and in stubs/")
            wanted[rel] = f
        }
    }
}
int linked = 0
wanted.each { String rel, Path src ->
    Path dst = out.resolve(rel)
    if (Files.exists(dst) && Files.isSameFile(dst, src)) return
    Files.createDirectories(dst.parent)
    Files.deleteIfExists(dst)
    try { Files.createLink(dst, src) } catch (IOException | UnsupportedOperationException e) { Files.copy(src, dst, StandardCopyOption.COPY_ATTRIBUTES) }
    linked++
}
int removed = 0
if (Files.isDirectory(out)) {
    Files.walk(out).withCloseable { s -> s.filter { Files.isRegularFile(it) }.toList() }.each { Path f ->
        if (!wanted.containsKey(out.relativize(f).toString().replace(File.separatorChar, '/' as char))) { Files.delete(f); removed++ }
    }
}
Files.createDirectories(out)
// A file left the build: drop compiled and generated output so nothing of it lingers (kapt output,
// classes); build/resources.groovy then writes the R classes again.
if (removed > 0) {
    ['classes', 'generated-sources/kapt', 'generated-sources/kaptKotlin', 'kaptStubs', 'aapt/stamp'].each {
        new File(project.build.directory, it).with { f -> f.isDirectory() ? f.deleteDir() : f.delete() }
    }
}
log.info("sources: ${wanted.size()} files in the build ($linked linked, $removed dropped) in ${System.currentTimeMillis() - t0} ms")
