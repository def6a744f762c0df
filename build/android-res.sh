#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path (target/classes)
# and runs Debian's aapt to make R for the app and every library package.
# Called by the pom (antrun, generate-sources): build/android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; fw=$2
aars=$target/aar; gen=$target/generated-sources/r; classes=$target/classes
mkdir -p "$aars" "$gen" "$classes"
res_args=(); pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 cannot read these forms that newer library res uses
      grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' || true
      grep -rlZ 'name="android:' "$dir/res" | xargs -0r sed -i -E 's#<attr format="[^"]+" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]+") format="[^"]+"#\1#g' || true
      [ ! -d "$dir/res/layout" ] || grep -rlZ '"@id/' "$dir/res" --include='*.xml' | xargs -0r sed -i 's#"@id/#"@+id/#g' || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
