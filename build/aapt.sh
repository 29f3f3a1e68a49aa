#!/usr/bin/env bash
# aapt.sh <AndroidManifest.xml> <app res dir> <unpacked aars dir> <R.java out dir> <resource apk> <test-config out dir> [assets dir]
# Compiles app + library resources with Debian's aapt (v1) against Debian's framework-res.apk (API 29),
# writes R.java for the app package and every library package, the resource apk, and
# com/android/tools/test_config.properties telling Robolectric where they are.
set -euo pipefail
MANIFEST=$1; RES=$2; AARS=$3; GEN=$4; APK=$5; TCFG=$6; ASSETS=${7:-}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")" "$TCFG/com/android/tools"
args=(-S "$RES"); pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assetargs=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && assetargs=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${args[@]}" "${assetargs[@]}" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
{
  echo "android_resource_apk=$(readlink -f "$APK")"
  echo "android_merged_manifest=$(readlink -f "$MANIFEST")"
  [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && echo "android_merged_assets=$(readlink -f "$ASSETS")"
  echo "android_custom_package=$pkg"
} > "$TCFG/com/android/tools/test_config.properties"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(du -h "$APK" | cut -f1) resource apk"
