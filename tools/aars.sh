#!/usr/bin/env bash
# 1. Unpack each AAR copied by maven-dependency-plugin (target/aar/<groupId>.<artifactId>.aar,
#    target/aar-test/...) into a folder of the same name: classes.jar, libs/, res/, AndroidManifest.xml ...
# 2. Compile the app's and the AARs' resources with Debian's aapt:
#  - R.java for the app package, com.zenvolio.core and every AAR package (same ids everywhere)
#  - target/resources.ap_ : the binary resources apk that Robolectric loads
# Usage: aars.sh <basedir> <build-dir> <framework-res.apk> <java.home>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=$3
JAR="$4/bin/jar"
[ -x "$JAR" ] || JAR=jar
AAR_DIR="$OUT/aar"
GEN="$OUT/generated-sources/r"

for aar in "$OUT"/aar/*.aar "$OUT"/aar/*.apklib "$OUT"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.*}
  # unpack once per copied file (again when the AAR is newer than the marker)
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    touch "$dir/.unpacked"
  fi
done

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# Resource directories, highest priority first: the app, then libraries before the
# libraries they depend on (design > appcompat > the rest), as the Android Gradle plugin does.
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=(com.zenvolio.core)
ordered=()
for first in com.android.support.design com.android.support.appcompat-v7; do
  [ -d "$AAR_DIR/$first" ] && ordered+=("$AAR_DIR/$first")
done
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  case " ${ordered[*]} " in *" $d "*) continue;; esac
  ordered+=("$d")
done
for d in "${ordered[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

rm -rf "$GEN"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
