#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class
# path, generates R for the app (com.brarovik.sgy), for the older screens (com.sigeyi) and for each
# library with resources (Debian's aapt), writes BuildConfig and Robolectric's test_config.properties.
# Usage: prepare.sh <target dir> <server base url> <paths of src/main/java left out of the build>
set -euo pipefail
target=$1
base_url=$2
excludes=$3
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# The sources that are built: links to every file of src/main/java but the excluded ones.
rm -rf "$target/main-src"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's#^\./##' | while read -r f; do
  for e in $excludes; do case "$f" in "$e"*) continue 2 ;; esac; done
  mkdir -p "$target/main-src/$(dirname "$f")"
  ln -s "$root/src/main/java/$f" "$target/main-src/$f"
done

aars=$target/aars
work=$target/aar-unpacked
gen=$target/generated-sources
rm -rf "$work" "$gen/r-app" "$gen/r-lib" "$target/r-all"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$gen/r-app" "$gen/r-lib" "$target/r-all"

packages=()
res_args=()
for aar in "$aars"/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$aars/main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -f "$aars/main/$name.aar" ]; then
    # Three forms that this aapt cannot read.
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
      -e '/<attr name="android:lStar"/d'
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's# android:lStar="[^"]*"##g' -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=com.sigeyi:com.lihang
for p in "${packages[@]}"; do extra="$extra:$p"; done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/r-all" -F "$target/resources.ap_"

# android:lStar was dropped above; core reads its index under this name.
find "$target/r-all" -name R.java -print0 | xargs -0 sed -i -E \
  's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#'

# Kotlin sees only the two app R classes; javac compiles the libraries' too.
(cd "$target/r-all" && find . -name R.java) | while read -r f; do
  case "$f" in
    ./com/brarovik/sgy/R.java|./com/sigeyi/R.java) dest=$gen/r-app ;;
    *) dest=$gen/r-lib ;;
  esac
  mkdir -p "$dest/$(dirname "$f")"
  cp "$target/r-all/$f" "$dest/$f"
done

mkdir -p "$gen/r-app/com/brarovik/sgy"
cat > "$gen/r-app/com/brarovik/sgy/BuildConfig.java" <<EOF
package com.brarovik.sgy;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.brarovik.sgy";
    /** The server's base URL: set by the pom property server.baseUrl (mvn -Dserver.baseUrl=...). */
    public static final String BASE_URL = "$base_url";
}
EOF

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
EOF
