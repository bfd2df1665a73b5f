#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar/{main,test}: their classes go to
# target/classes or target/test-classes; the main ones' resources, edited for aapt v1, are
# compiled with the app's by one `aapt package` into the apk that Robolectric loads and the
# R classes of every library.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_dirs=(-S src/main/res)
packages=()
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # Maven's test scope takes the main AARs too: those are unpacked once, as main.
    [ "$scope" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res=$dir/res-aapt
      mkdir -p "$res"
      for sub in "$dir"/res/*; do
        case "$(basename "$sub")" in *-v3?) continue ;; esac
        cp -r "$sub" "$res/"
      done
      find "$res" -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' \
        -e 's|<attr name="android:lStar"/>||g' {} +
      res_dirs+=(-S "$res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
gen=$T/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx ro.dortator | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -I "$FRAMEWORK" -J "$gen" -F "$T/resources.apk" --extra-packages "$extra"
# The app's own R.java is the hand-written one in src/main/java.
rm -f "$gen/ro/dortator/R.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=ro.dortator
PROPS
