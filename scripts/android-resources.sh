#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin at generate-sources).
#
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath)
#     - classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/aar-classes (the main Kotlin compile
#       gets this directory through -classpath), copied into target/classes (seen there by javac, the
#       test compiles and Surefire)
#     - classes.jar (+ libs/*.jar) of test-only AARs       -> target/test-classes
#     (an AAR in 'provided' scope would count as test-only: main code would not see its classes)
#  2. copies each AAR's res/ and rewrites the two aapt2-only constructs that Debian's aapt (v1) rejects
#  3. runs aapt: R.java for the app package and for every library package that has resources
#     (--extra-packages), plus the binary resource apk (res + manifest + src/main/assets) that
#     Robolectric loads
#  4. writes com/android/tools/test_config.properties for Robolectric
#  5. writes the app's BuildConfig class (as Gradle's buildConfigField would): TRANSLATION_ARRAY, the
#     languages the app offers
#
# usage: android-resources.sh <basedir> <build dir> <app package> <translations, comma-separated>
set -euo pipefail

BASEDIR=$1
OUT=$2
APP_PACKAGE=$3
TRANSLATIONS=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=$BASEDIR/src/main/assets

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-resources.sh: needs Debian's aapt and android-framework-res:" >&2
  echo "  apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

extract() { # zip file, destination dir
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

read_list() { # file written by dependency:build-classpath (':'-separated), may be absent
  [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true
}

AAR_DIR=$OUT/aar
RES_DIR=$OUT/aar-res
GEN_DIR=$OUT/generated-sources/aapt
TEST_CFG_DIR=$OUT/generated-test-resources/aapt
AAR_CLASSES=$OUT/aar-classes
rm -rf "$AAR_DIR" "$AAR_CLASSES" "$RES_DIR" "$GEN_DIR" "$TEST_CFG_DIR"
mkdir -p "$AAR_DIR" "$AAR_CLASSES" "$RES_DIR" "$GEN_DIR" "$TEST_CFG_DIR/com/android/tools" "$OUT/classes" "$OUT/test-classes"

mapfile -t MAIN_AARS < <(read_list "$OUT/aars-runtime.txt")
mapfile -t ALL_AARS < <(read_list "$OUT/aars-test.txt")

res_args=()
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args+=(-A "$APP_ASSETS"); fi
extra_packages=()

unpack_classes() { # unpacked aar dir, destination classes dir
  if [ -f "$1/classes.jar" ]; then extract "$1/classes.jar" "$2"; fi
  for jar in "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

for aar in "${MAIN_AARS[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/$name
  extract "$aar" "$dir"
  unpack_classes "$dir" "$AAR_CLASSES"

  # library package (for its own R class)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then extra_packages+=("$pkg"); fi

  # resources: copy, then make them acceptable to aapt v1
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    cp -r "$dir/res" "$RES_DIR/$name"
    # values: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in styleables
    find "$RES_DIR/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
    # layouts etc.: forward references to ids declared later ("@id/x") -> "@+id/x"
    find "$RES_DIR/$name" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$RES_DIR/$name")
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
done

# Kotlin must not find these classes in its own output directory (it then fails to resolve nested
# classes such as RecyclerView.Adapter), so it reads target/aar-classes; everything after it reads target/classes
cp -r "$AAR_CLASSES"/. "$OUT/classes"/

# test-only AARs (e.g. androidx.test:monitor brought by Robolectric): classes only
for aar in "${ALL_AARS[@]}"; do
  skip=0
  for m in "${MAIN_AARS[@]}"; do [ "$m" = "$aar" ] && skip=1 && break; done
  [ $skip = 1 ] && continue
  name=$(basename "$aar" .aar)
  extract "$aar" "$AAR_DIR/test-$name"
  unpack_classes "$AAR_DIR/test-$name" "$OUT/test-classes"
done

extra=$(printf '%s\n' "${extra_packages[@]}" | sort -u | paste -sd: -)
APK=$OUT/app-resources.ap_
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_DIR" \
  ${extra:+--extra-packages "$extra"} \
  -F "$APK"

cat > "$TEST_CFG_DIR/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF

BUILD_CONFIG_DIR=$GEN_DIR/${APP_PACKAGE//.//}
mkdir -p "$BUILD_CONFIG_DIR"
cat > "$BUILD_CONFIG_DIR/BuildConfig.java" <<EOF
/** Automatically generated file. DO NOT MODIFY */
package $APP_PACKAGE;

public final class BuildConfig {
  public static final String[] TRANSLATION_ARRAY = new String[]{"${TRANSLATIONS//,/\", \"}"};
}
EOF

echo "android-resources.sh: ${#MAIN_AARS[@]} AARs, $((${#ALL_AARS[@]} - ${#MAIN_AARS[@]})) test-only AARs," \
  "R classes for $APP_PACKAGE and ${extra//:/, }; resource apk $APK"
