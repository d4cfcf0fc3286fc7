#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources) with cwd = project basedir.
#   $1 = framework-res.apk
# Inputs : target/aars/*.aar (main), target/test-aars/*.aar (test only), src/main/{AndroidManifest.xml,res,assets}
# Outputs: target/classes/**       <- classes.jar (+ libs/*.jar) of every main AAR
#          target/test-classes/**  <- classes.jar of test-only AARs (androidx.test:monitor, ...)
#          target/generated-sources/r/**/R.java  (app + com.mi.socialconnect + every AAR package with a non-empty R.txt)
#          target/resources.ap_    (binary resources.arsc + compiled xml + assets, for Robolectric)
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
APP_EXTRA_PACKAGES=com.mi.socialconnect      # the bundled SDK reads its own R
T=target
X=$T/aar-exploded
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$T"/aars/*.aar; do
  d="$X/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # exit code 11 = nothing left after excluding META-INF (e.g. support-v4 umbrella AAR has an empty classes.jar)
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  d="$X/test-$(basename "$aar" .aar)"
  unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done

extra=$(printf '%s\n' ${APP_EXTRA_PACKAGES//:/ } "${pkgs[@]}" | sort -u | paste -sd: -)
echo "[android-res] extra R packages: $extra"

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"
echo "[android-res] wrote $T/resources.ap_ and $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files"
