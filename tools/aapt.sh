#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# has copied every AAR to target/aars/. It
#   1. unzips each AAR, and its classes.jar (and libs/*.jar) into target/classes,
#   2. runs aapt (v1) once: R.java for the app package and for every AAR package that
#      has resources (--extra-packages), plus the resource APK Robolectric loads,
#   3. writes com/android/tools/test_config.properties into target/test-classes.
# usage: aapt.sh <project basedir> <project build directory>
set -euo pipefail
base=$1
target=$2
aars=$target/aars
fw=/usr/share/android-framework-res/framework-res.apk
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)

# Debian's aapt + framework-res.apk (the -I platform); a fresh machine lacks them.
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$fw" ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

# 1. AAR classes onto the compile and test class paths.
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  rm -rf "${aar%.aar}"
  unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
done

# 2. Resource dirs (app first: the first -S wins) and the packages that need an R class
#    (an AAR with a non-empty R.txt has code that reads its own R).
res=(-S "$base/src/main/res")
extra=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the bundled SDK (src/main/java/io/ralvora/sdk) reads its resources as io.ralvora.sdk.resources.R
extra+=(io.ralvora.sdk.resources)
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra_pkgs" \
  -F "$target/resources.ap_"

# 3. Robolectric's build-system API (binary resources).
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
EOF
