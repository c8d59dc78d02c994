#!/usr/bin/env bash
# Android build steps that Maven lacks: puts each AAR's classes on the classpath, compiles the
# app's resources together with the AARs' with Debian's aapt (com.zalrazo.R and the resource apk),
# writes each library's R class from its R.txt with the ids aapt gave, and tells Robolectric where
# the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar-x" "$GEN" "$T/res"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/res" "$T/tmp"

unpack() { # aar, classes folder
  local dir=$T/aar-x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
for aar in "$T"/aar/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-test/*.aar; do unpack "$aar" "$T/test-classes"; done

# Syntax of newer AARs that aapt 10 rejects
res=()
for dir in "$T"/aar-x/*/res; do
  [ -n "$(ls -A "$dir")" ] || continue
  find "$dir" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's/<id name=("[^"]*")[^>]*\/>/<item type="id" name=\1\/>/' {} +
  find "$dir" -name '*.xml' -path '*/layout*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  res+=(-S "$dir")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$T/res" -F "$T/res/resources.apk"

# Library R classes: the entries of each library's R.txt, with the app's ids
fresh=$((0x7ffe0000))
for dir in "$T"/aar-x/*; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -v fresh="$fresh" '
    NR == FNR { sym[$2 " " $3] = $0; next }
    {
      key = $2 " " $3
      line = (key in sym) ? sym[key] : $0
      if (!(key in sym) && $1 == "int" && $2 != "styleable") line = $1 " " $2 " " $3 " " sprintf("0x%x", fresh++)
      split(line, f, " ")
      value = substr(line, length(f[1] f[2] f[3]) + 4)
      if (!($2 in body)) order[n++] = $2
      body[$2] = body[$2] "    public static " f[1] " " f[3] " = " value ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 0; i < n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}"
    }' "$T/res/R.txt" "$dir/R.txt" > "$GEN/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res/resources.apk
android_custom_package=com.zalrazo
PROPS
