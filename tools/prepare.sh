#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for here:
#  1. unpacks each AAR (classes.jar into target/classes, res/ patched for Debian's aapt 1),
#  2. makes R.java for the app, the module R packages and every library, one id space, and the
#     resource APK (target/resources.ap_) with aapt,
#  3. compiles src/main/proto with protoc's javanano output (src/main/proto/lite with protoc 3.11's java lite output),
#  4. copies src/main/java less the exclusion list (BUILD_EXCLUDES, from the pom) into target/included-src,
#  5. writes target/build.properties with the class paths handed to kotlinc.
set -euo pipefail
T=$1; APP_PACKAGES=$2
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U=$T/aar-unpacked
rm -rf "$U" "$T/generated-sources/r" "$T/generated-sources/proto" "$T/included-src"
mkdir -p "$U" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/proto"

jars=(); res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  d=$U/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    jars+=("$j"); unzip -qqo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads neither <id name=".."/> nor a format on an android: attr inside a styleable
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e '/android:lStar/d' {} +
    if [ -f "$d/R.txt" ]; then  # ids that the library's files only reference
      { echo '<resources>'; awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } \
        > "$d/res/values/zz_declared_ids.xml" 2>/dev/null || true
    fi
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${APP_PACKAGES}:${pkgs[*]}")
mkdir -p "$B/src/main/res"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  $( [ -d "$B/src/main/assets" ] && echo "-A $B/src/main/assets" ) \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

if ls "$B"/src/main/proto/*.proto >/dev/null 2>&1; then
  chmod +x "$T/tools/protoc.exe"
  "$T/tools/protoc.exe" -I "$B/src/main/proto" --javanano_out="$T/generated-sources/proto" "$B"/src/main/proto/*.proto
fi
# src/main/proto/lite: the protocol whose callers use builders (newBuilder/toBuilder), for the javalite runtime
if ls "$B"/src/main/proto/lite/*.proto >/dev/null 2>&1; then
  chmod +x "$T/tools/protoc-lite.exe"
  "$T/tools/protoc-lite.exe" -I "$B/src/main/proto/lite" --java_out=lite:"$T/generated-sources/proto" "$B"/src/main/proto/lite/*.proto
fi

cp -r "$B/src/main/java" "$T/included-src"
for p in ${BUILD_EXCLUDES:-}; do
  p=${p//\$/*}  # Maven reads '$$' in a property as one '$'
  ( cd "$T/included-src" && rm -rf -- $p )
done

cp_main=$(tr ':' '\n' < "$T/classpath.txt" | grep -v '\.aar$' | paste -sd:)
cp_test=$(tr ':' '\n' < "$T/test-classpath.txt" | grep -v '\.aar$' | paste -sd:)
aar_jars=$(IFS=:; echo "${jars[*]}")
{
  echo "kotlin.classpath=${cp_main}:${aar_jars}"
  echo "kotlin.test.classpath=$T/classes:${cp_test}:${aar_jars}"
} > "$T/build.properties"
