#!/usr/bin/env bash
# Prepares what Maven compiles: unpacks the AAR dependencies (classes onto target/classes), makes the
# R classes and the resource package with Debian's aapt and copies the app's
# sources into target/app-src.
# Arguments: <target dir>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
aars=$target/aar
rm -rf "$gen" "$aars/x" "$target/app-src"
mkdir -p "$gen" "$aars/x" "$target/classes" "$target/app-src"
res_args=() extra=com.calsanor.setdriver
for aar in "$aars"/*.aar; do
  d=$aars/x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qqo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*.MF' 'META-INF/*.SF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$target/classes" -x 'META-INF/*.MF' 'META-INF/*.SF'; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    extra="$extra:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F "$target/resources.ap_"
cp -r "$root/src/main/java/." "$target/app-src/"
