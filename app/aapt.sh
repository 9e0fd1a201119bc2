#!/bin/sh
# Makes R (for the app's package, com.pelmebex.core and every AAR package that has resources) and the
# resource apk that Robolectric reads, with Debian's aapt.  $1 = app module dir, $2 = its target dir.
set -e
app="$1"
target="$2"
libs="$app/../android-libs/target"
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
packages="com.pelmebex.core"
resdirs=""
for dir in "$libs"/aar-unpacked/*; do
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
  if [ -d "$libs/aar-res/$(basename "$dir")/res" ]; then
    resdirs="$resdirs -S $libs/aar-res/$(basename "$dir")/res"
  fi
done
assets=""
[ -d "$app/src/main/assets" ] && assets="-A $app/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$app/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" \
  -S "$app/src/main/res" $resdirs $assets \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelmebex.kaijiangqixingcai
PROPS
