#!/bin/sh
# Developer check, apart from Maven's target/classes: aapt (R.java) + javac over every source of
# src/main/java and stubs/java (or the files given), errors counted per file.
# Usage: build/check.sh OUTDIR [file.java ...]   (needs one `mvn -q test-compile` run first)
set -u
OUT="${1:?usage: build/check.sh OUTDIR [files]}"; shift
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
rm -rf "$OUT/r" "$OUT/classes"; mkdir -p "$OUT/r" "$OUT/classes"
set -- "$@"
files="$*"
res=""; pk=""
for r in target/aar-files/*/res; do
  [ -n "$(ls -A "$r" 2>/dev/null)" ] || continue
  res="$res -S $r"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$r")/AndroidManifest.xml" | head -n 1)
  pk="${pk:+$pk:}$p"
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res $assets \
  --extra-packages "$pk" -J "$OUT/r" -F "$OUT/resources.ap_" > "$OUT/aapt.txt" 2>&1 \
  || { echo "aapt failed:"; cat "$OUT/aapt.txt"; exit 1; }
cp="$(cat target/cp.txt)"
for j in target/aar-files/*/classes.jar; do cp="$cp:$j"; done
if [ -z "$files" ]; then
  find src/main/java stubs/java -name '*.java' 2>/dev/null > "$OUT/sources.txt"
else
  printf '%s\n' $files > "$OUT/sources.txt"
fi
find "$OUT/r" -name '*.java' >> "$OUT/sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -Xmaxerrs 100000 -proc:none -d "$OUT/classes" -cp "$cp" \
  @"$OUT/sources.txt" > "$OUT/errors.txt" 2>&1
echo "javac exit $? ; errors per file (full list: $OUT/errors.txt):"
grep -E '^[^ ].*\.java:[0-9]+: error' "$OUT/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn
