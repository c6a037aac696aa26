#!/usr/bin/env bash
# Android resources for the Maven build (run by maven-antrun-plugin in `initialize`):
# unzips the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# compiles their res/ and src/main/res with Debian's aapt2, links them against Android's framework-res
# with the ids pinned in tools/stable-ids.txt, and writes R.java for every package that the code names.
set -euo pipefail
root=$(pwd)
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk
# R packages of the app's own code, beside the manifest's in.oku.broex
own=in.oku.xell:unnamed:in.oku.broexsubarea:in.oku.broexsubarea.activity:in.oku.broexsubarea.fragment:in.oku.UIcomponent:in.oku.fastfox.activities:in.oku.app.connect.PhysicalDashboard

rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aapt" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
pkgs=$own
libs=()
for scope in main test; do
  for aar in "$t/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aar-files/main/$name.aar" ] && continue
    d=$t/aars/$name
    unzip -q -o "$aar" -d "$d"
    out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs=$pkgs:$p
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      [ -f "$t/aapt/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$t/aapt/$name.zip"
      libs+=("$t/aapt/$name.zip")
    fi
  done
done

app=()
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$t/aapt/app.zip"
  app=(-R "$t/aapt/app.zip")
fi
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${assets[@]}" \
  --stable-ids tools/stable-ids.txt --java "$t/generated-sources/r" --extra-packages "$pkgs" \
  -o "$t/resources.ap_" "${libs[@]}" "${app[@]}"

cfg=$t/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=in.oku.broex
CFG
