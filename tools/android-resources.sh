#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AndroidX AARs that Maven copied to
# target/aar/{main,test}, puts their classes on the class paths, packages the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_ with R classes (constant ids) for the app
# and each AAR package, and writes Robolectric's test_config.properties.
set -eu
framework_res=$1
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res_args=(); pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  kind=main; dest=$t/classes
  if [[ $aar == */aar/test/* ]]; then
    [ -f "$t/aar/main/$name.aar" ] && continue
    kind=test; dest=$t/test-classes
  fi
  x=$t/aar-x/$name
  if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
    rm -rf "$x"; mkdir -p "$x"
    (cd "$x" && unzip -qo "$aar")
    [ -f "$x/classes.jar" ] && (cd "$dest" && unzip -qo "$x/classes.jar" -x 'META-INF/*')
    # aapt v1 rejects <id name="x"/> in values files
    [ -d "$x/res" ] && find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ "$kind" = main ] || continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework_res" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.rensatec.netcashar
PROPS
