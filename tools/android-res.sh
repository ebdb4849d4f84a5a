#!/usr/bin/env bash
# Prepares the Android side of the Maven build. Called by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin:copy-dependencies has copied
# the AAR dependencies into target/aars/*.aar and target/aars-test/*.aar .
# Usage: android-res.sh PROJECT_DIR APP_PACKAGE [BUILD_DIR]
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes,
#     so they are on the compile and the test class path (test-scope AARs such
#     as androidx.test:monitor go into target/test-classes);
#  2. compiles src/main/res together with every AAR's res/ with aapt (v10)
#     against the API 29 framework-res.apk: the app's R.java goes to
#     target/generated-sources/r, the binary resource apk (resources.arsc,
#     compiled XML, assets) to target/android/resources.ap_ and the symbol
#     table to target/android/R.txt;
#  3. writes an R.java for each library package (its own R.txt symbols, with the
#     app's ids);
#  4. writes com/android/tools/test_config.properties (read by Robolectric's
#     DefaultManifestFactory) into target/test-classes.
# Library manifests are not merged: Robolectric gets the app's manifest as is.
set -euo pipefail

BASE="$(cd "${1:-.}" && pwd)"
APP_PACKAGE="${2:-com.welravo.instavoice}"
T="${3:-$BASE/target}"
AARS="$T/aars"
EXPLODED="$T/aars-exploded"
CLASSES="$T/classes"
GEN="$T/generated-sources/r"
OUT="$T/android"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

command -v aapt >/dev/null 2>&1 || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$OUT" "$EXPLODED"
mkdir -p "$CLASSES" "$GEN" "$OUT" "$EXPLODED"

# unzip is much faster than one JVM per archive; the JDK's jar is the fallback
unpack() {
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_args=()
declare -A rtxt=()   # library package -> its R.txt file(s)
shopt -s nullglob
for a in "$AARS"/*.aar; do
  d="$EXPLODED/$(basename "$a" .aar)"
  mkdir -p "$d"
  unpack "$a" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unpack "$j" "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v10 reads <attr name="android:x" format="..."/> inside a styleable as a
    # second definition of android:x (aapt2 allows it): drop the format there
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && rtxt["$p"]+=" $d/R.txt"
  fi
done
# test-only AARs (androidx.test:monitor ...): classes onto the test class path only
mkdir -p "$T/test-classes"
for a in "$T/aars-test"/*.aar; do
  d="$EXPLODED/test-$(basename "$a" .aar)"
  mkdir -p "$d"
  unpack "$a" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unpack "$j" "$T/test-classes"
  done
done
# no annotation processors from the AARs into the app's classes
rm -f "$CLASSES/META-INF/services/javax.annotation.processing.Processor"
rm -rf "$CLASSES/META-INF/services/javax.annotation.processing.Processor"

app_res=()
[ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# R class of each library: the symbols listed in its own R.txt, with the ids that
# aapt gave them in the app (what the Android Gradle plugin does). aapt's
# --extra-packages would instead copy the whole app R into every library package.
for p in "${!rtxt[@]}"; do
  dir="$GEN/$(echo "$p" | tr . /)"
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk 'FNR == NR { ids[$2 " " $3] = $0; next }
       ($2 " " $3) in ids && !seen[$2 " " $3]++ { print ids[$2 " " $3] }' "$OUT/R.txt" ${rtxt[$p]} \
  | sort -s -k2,2 \
  | awk -v pkg="$p" '
      BEGIN { print "package " pkg ";"; print "public final class R {"; cur = "" }
      {
        if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur = $2 }
        v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
        print "    public static final " $1 " " $3 " = " v ";"
      }
      END { if (cur != "") print "  }"; print "}" }' > "$dir/R.java"
done

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: $((${#res_args[@]} / 2)) library res dirs, ${#rtxt[@]} library R classes, $OUT/resources.ap_"
