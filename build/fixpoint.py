#!/usr/bin/env python3
"""Rewrites pom.xml's compiler excludes (and README.md's list of them) so that the build holds every source file that compiles.

Compiles src/main/java + stubs/java (with aapt's R.java) again and again with javac, leaving out
each file that has an error, until the rest compiles; then the same for src/test/java against the
result. Prints what is left out. Needs one `mvn -q test-compile` run first (AARs unpacked).
Usage: python3 build/fixpoint.py [--dry-run]
"""
import glob, os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
if not os.path.exists("target/cp.txt"):
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath",
                    "-Dmdep.outputFile=target/cp.txt"], check=True, stdout=subprocess.DEVNULL)
tmp = tempfile.mkdtemp(prefix="fixpoint-")
res, pkgs = [], []
for r in sorted(glob.glob("target/aar-files/*/res")):
    if os.listdir(r):
        res += ["-S", r]
        m = re.search(r'package="([^"]+)"', open(os.path.join(os.path.dirname(r), "AndroidManifest.xml")).read())
        if m and m.group(1) not in pkgs:
            pkgs.append(m.group(1))
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", "src/main/res"] + res
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
cmd += ["--extra-packages", ":".join(pkgs), "-J", tmp + "/r", "-F", tmp + "/res.ap_"]
os.makedirs(tmp + "/r")
subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL)
cp = open("target/cp.txt").read().strip().split(":") + sorted(glob.glob("target/aar-files/*/classes.jar")) \
    + sorted(glob.glob("target/aar-test-files/*/classes.jar"))
rjava = glob.glob(tmp + "/r/**/*.java", recursive=True)


def files(*roots):
    return sorted(f for r in roots for f in glob.glob(r + "/**/*.java", recursive=True))


def fixpoint(srcs, extra, classpath, out):
    left = []
    while True:
        keep = [f for f in srcs if f not in left]
        if not keep and not extra:
            return left
        with open(tmp + "/args", "w") as a:
            a.write("\n".join(keep + extra))
        os.makedirs(out, exist_ok=True)
        r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000", "-proc:none",
                            "--release", "17" if "test" in out else "8", "-d", out,
                            "-cp", ":".join(classpath), "@" + tmp + "/args"],
                           capture_output=True, text=True)
        if r.returncode == 0:
            return left
        bad = {m for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
        bad = {os.path.relpath(b) for b in bad} & set(keep)
        if not bad:
            sys.exit("javac failed without a file to leave out:\n" + r.stderr[-3000:])
        left += sorted(bad)


main_left = fixpoint(files("src/main/java", "stubs/java"), rjava, cp, tmp + "/classes")
test_left = fixpoint(files("src/test/java", "stubs/phone/java", "stubs/cloud/java"), [], cp + [tmp + "/classes"], tmp + "/test-classes")


def rel(f):
    return re.sub(r"^(src/main/java|stubs/java|src/test/java|stubs/phone/java|stubs/cloud/java)/", "", f)


print("left out of the build (%d):" % len(main_left))
for f in main_left:
    print("  " + f)
print("tests left out (%d):" % len(test_left))
for f in test_left:
    print("  " + f)
if "--dry-run" not in sys.argv:
    pom = open("pom.xml").read()
    ind = "            "
    pom = re.sub(r"(<!-- excludes:start -->\n).*?(\s*<!-- excludes:end -->)",
                 lambda m: m.group(1) + "".join(ind + "<exclude>%s</exclude>\n" % rel(f) for f in main_left).rstrip("\n") + m.group(2),
                 pom, flags=re.S)
    pom = re.sub(r"(<!-- test-excludes:start -->\n).*?(\s*<!-- test-excludes:end -->)",
                 lambda m: m.group(1) + "".join(ind + "<testExclude>%s</testExclude>\n" % rel(f) for f in test_left).rstrip("\n") + m.group(2),
                 pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    readme = open("README.md").read()
    readme = re.sub(r"(<!-- left-out:start -->\n).*?(<!-- left-out:end -->)",
                    lambda m: m.group(1) + "".join("- `%s`\n" % f for f in main_left + test_left) + m.group(2),
                    readme, flags=re.S)
    open("README.md", "w").write(readme)
