#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs onto the class path, stages the sources that are in the build,
# and makes R and the resource packages with Debian's aapt (see README "Build").
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-unpacked $T/generated-sources/r

# 1. AARs: classes into target/classes (test-only AARs into target/test-classes), res rewritten for aapt v1
unpack() { # aar dest-classes
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar); d=$T/aar-unpacked/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;'
      find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      { grep -rl 'android:lStar=' "$d/res" || true; } | while read -r f; do
        perl -0pi -e 's{android:lStar=}{app:lStar=}g; s{<selector(?![^>]*xmlns:app)}{<selector xmlns:app="http://schemas.android.com/apk/res-auto"}' "$f"
      done
    fi
    touch "$d/.done"
  fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done

# 2. Stage src/main/java less the files listed in excluded-sources.txt (CJ_EXTRA_INCLUDE: a regex of listed paths to build anyway)
STAGE=$T/staged-sources
rm -rf $STAGE; cp -r src/main/java $STAGE
{ grep -v '^\s*#' excluded-sources.txt || true; } | sed '/^\s*$/d' | { grep -Ev "${CJ_EXTRA_INCLUDE:-^$}" || true; } | while read -r f; do rm -f "$STAGE/${f#src/main/java/}"; done

# 3. R for every package whose R the code uses, and the resource package Robolectric loads
pkgs=$( { grep -rhoE '^import [a-zA-Z0-9_.]+\.R$' src/main/java stubs | sed 's/^import //; s/\.R$//'
          grep -rhoE '\bcom(\.[a-z][a-z0-9_]*)+\.R\.[a-z]+\.' src/main/java stubs | sed -E 's/\.R\.[a-z]+\.$//'
          for f in $(grep -rlE '\bR\.[a-z]+\.' src/main/java); do
            grep -qE '^import [a-zA-Z0-9_.]+\.R$' "$f" || sed -n 's/^package \([a-zA-Z0-9_.]*\).*/\1/p' "$f" | head -1
          done
          for d in $T/aar-unpacked/*/; do [ -d "$d/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done
        } | sort -u | paste -sd: )
resdirs=""; [ -d src/main/res ] && resdirs="-S src/main/res"
[ -d src/main/assets ] && resdirs="$resdirs -A src/main/assets"
for d in $T/aar-unpacked/*/; do case "$d" in */monitor/|*/espresso-idling-resource/) continue;; esac; [ -d "$d/res" ] && resdirs="$resdirs -S ${d}res"; done
rm -rf $T/generated-sources/r/* $T/res46-ids; mkdir -p $T/res46-ids/values
# (-I the ids of the 0x46 package that a main layout names: res46's main_ids_public.xml linked alone first)
cp src/main/res46/res/values/main_ids_public.xml $T/res46-ids/values/
aapt package -f -M src/main/res46/AndroidManifest.xml -S $T/res46-ids -I $FW -F $T/res46-ids-unpatched.ap_
python3 scripts/set-package-id.py $T/res46-ids-unpatched.ap_ $T/res46-ids.ap_ 0x46
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $resdirs \
  -I $FW -I $T/res46-ids.ap_ -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_

# 4. The second resource package, whose ids the code names with package byte 0x46
# (-I the main package: a res46 layout may name the main package's view ids as @*com.android.ttcjpaysdk:id/...)
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/res46/AndroidManifest.xml -S src/main/res46/res \
  -I $FW -I $T/resources.ap_ -F $T/res46-unpatched.ap_
python3 scripts/set-package-id.py $T/res46-unpatched.ap_ $T/classes/cj_pay_res46.ap_ 0x46

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.android.ttcjpaysdk
PROPS
