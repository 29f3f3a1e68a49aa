#!/usr/bin/env bash
# unpack-aars.sh <file listing AAR paths, ':'-separated> <out dir for unpacked AARs> <classes dir>
# Unpacks each AAR into <out>/<group-tail>.<artifact>-<version>/, rewrites three resource
# constructs that Debian's aapt v1 rejects, and merges every classes.jar (+ libs/*.jar) into
# <classes dir> (wiped first: in android-deps it holds nothing else).
set -euo pipefail
LIST=$1; OUT=$2; CLASSES=$3
rm -rf "$OUT" "$CLASSES"; mkdir -p "$OUT" "$CLASSES"
x() { unzip -q -o "$1" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'; }
n=0
for f in $(tr ':' ' ' < "$LIST"); do
  case "$f" in *.aar) ;; *) continue ;; esac
  grp=$(basename "$(dirname "$(dirname "$(dirname "$f")")")")
  d="$OUT/$grp.$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; n=$((n+1))
  if [ -d "$d/res" ]; then
    # aapt v1 (Debian, Android 10) rejects three things in newer AARs; rewrite them to equivalent
    # forms: <id name=".."/> -> <item type="id" ../>; format= on an android: attr inside a
    # <declare-styleable> (a redefinition for aapt v1); forward "@id/x" refs in layouts -> "@+id/x".
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  fi
  if [ -f "$d/classes.jar" ]; then x "$d/classes.jar" "$CLASSES"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$CLASSES"; fi; done
done
echo "unpacked $n AARs into $OUT"
