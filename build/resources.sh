#!/usr/bin/env bash
# Build step (mvn generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path (target/classes), readies their res/ for Debian's aapt (v1) and generates every R class.
set -euo pipefail
T=target; rm -rf $T/aar $T/libres; mkdir -p $T/aapt $T/aar $T/libres/extra/values $T/classes $T/generated-sources/r
pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    cp -r "$d/res" $T/libres/$n; rm -rf $T/libres/$n/*-v31
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# what aapt v1 does not take: <id name=...>, material's percent dimen, forward ids and a 2.x attribute
grep -rl '<id name=' $T/libres | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
grep -rl 'm3_fab_corner_size' $T/libres | xargs -r sed -i \
  -e 's|<dimen name="m3_fab_corner_size">\([^<]*\)</dimen>|<fraction name="m3_fab_corner_size">\1</fraction>|' \
  -e 's|@dimen/m3_fab_corner_size|@fraction/m3_fab_corner_size|g'
cat > $T/libres/extra/values/extra.xml <<'X'
<resources><item type="id" name="material_timepicker_ok_button"/><item type="id" name="material_clock_period_am_button"/>
<attr name="barrierMargin" format="dimension"/></resources>
X
# API 29's framework-res (aapt's -I) knows no camera or microphone service type: aapt links the manifest
# without it; Robolectric reads src/main/AndroidManifest.xml itself.
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
S=(-S src/main/res); for r in $T/libres/*/; do S+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --non-constant-id -M $T/aapt/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
