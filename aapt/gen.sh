#!/usr/bin/env bash
# Android resource step of the Maven build. Run by exec-maven-plugin (phase generate-sources) from the
# project base directory:   bash aapt/gen.sh <project.build.directory>
# Input : <target>/aar/<scope>/<groupId>.<artifactId>.aar  (copied there by maven-dependency-plugin)
# Output: <target>/classes, <target>/test-classes   AAR classes (classes.jar, libs/*.jar)
#         <target>/generated-sources/aapt           R.java for the library package + every AAR package
#         <target>/aapt/resources.ap_               binary resources, read by Robolectric
#         <target>/test-classes/com/android/tools/test_config.properties
# Needs : apt-get install -y aapt android-framework-res unzip   (+ python3)
set -euo pipefail

T=$(realpath "${1:-target}")
BASE=$(pwd)
LIB_MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_MANIFEST=$BASE/example/AndroidManifest.xml   # the example app's manifest
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian: Android 10, API 29
AAR=$T/aar
GEN=$T/generated-sources/aapt
OUT=$T/aapt
MANIFEST=$OUT/AndroidManifest.xml   # merged manifest: compiled into the apk, parsed by Robolectric

for c in aapt unzip python3; do
  command -v $c >/dev/null || { echo "$c not found: apt-get install -y aapt android-framework-res unzip python3" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$LIB_MANIFEST" | head -1)   # R package of the library

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp"
shopt -s nullglob

# 0. unzip each AAR next to itself: <target>/aar/<scope>/<groupId>.<artifactId>/
for f in "$AAR"/*/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
done
AAR_DIRS=("$AAR"/*/*/)
# AAR resources are written by AGP for aapt2; rewrite the few constructs aapt 1 rejects
RES_DIRS=("$AAR"/*/*/res)
if [ ${#RES_DIRS[@]} -gt 0 ]; then python3 "$BASE/aapt/fix-aar-res.py" "${RES_DIRS[@]}"; fi

# 1. AAR code: classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/classes,
#    of test-scoped AARs (androidx.test:monitor, ... from Robolectric) -> target/test-classes.
#    META-INF/*.kotlin_module is kept: kotlinc needs it to see top-level functions (core-ktx etc.)
for d in "${AAR_DIRS[@]}"; do
  d=${d%/}
  scope=$(basename "$(dirname "$d")")
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 1b. manifest merge, as the Android build does for an app: the library's (and the tests') permissions and
#     <application> entries join the example app's manifest
python3 "$BASE/aapt/merge-manifest.py" "$APP_MANIFEST" "$MANIFEST" "$LIB_MANIFEST" "$BASE/src/test/AndroidManifest.xml"

# 2. stub "android" package with the framework attrs newer than API 29 that AARs use (android:lStar, API 31),
#    with their real IDs, so aapt resolves them; at run time Robolectric's SDK 35 framework has them
aapt package -f -x -M "$BASE/aapt/framework-stubs/AndroidManifest.xml" -S "$BASE/aapt/framework-stubs/res" \
     -F "$OUT/framework-stubs.apk"

# 3. resource dirs (aapt 1: the first -S wins on conflicts) and the packages that need an R class
RES_ARGS=()
for r in "$BASE/src/test/res" "$BASE/example/res" "$BASE/src/main/res"; do [ -d "$r" ] && RES_ARGS+=(-S "$r"); done
PKGS=()
for d in "${AAR_DIRS[@]}"; do
  d=${d%/}
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

CMD=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK" -I "$OUT/framework-stubs.apk"
     "${RES_ARGS[@]}"
     --custom-package "$PKG" --extra-packages "$EXTRA"
     -J "$GEN" -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
rc=0; "${CMD[@]}" > "$OUT/aapt.log" 2>&1 || rc=$?
# the stub package makes aapt warn about the attr type's entry count: harmless, filtered out
grep -v -E '^\s*$|ResTable_typeSpec entry count inconsistent|is beyond type entryCount' "$OUT/aapt.log" >&2 || true
[ $rc = 0 ] || { echo "aapt failed (rc=$rc), command in $OUT/aapt-command.txt" >&2; exit 1; }
[ -f "$OUT/resources.ap_" ] || { echo "aapt produced no apk" >&2; exit 1; }

# 4. Robolectric "build system API" config (binary resources mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "aapt: R for $PKG + ${#PKGS[@]} AAR packages from $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $OUT/resources.ap_"
