#!/usr/bin/env bash
# Unpacks the AARs in target/aar (classes into target/classes); makes R (target/gen) and target/res.apk with aapt.
set -eu
cd target
mkdir -p classes gen
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  # Debian's aapt (API 29) knows neither <id> tags nor the attribute android:lStar (API 31)
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g; s/"android:lStar"/"android_lStar" format="float"/' "$d/res/values/values.xml"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages "$extra"
