#!/usr/bin/env bash
# Unpacks the AARs onto the class path, makes R and the resource package with Debian's aapt,
# writes Robolectric's test config and the backend stand-in's TLS certificate.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
RES=() PKGS=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -f "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] && [ ! -f $T/aars/$(basename "$aar") ] || continue
  d=$T/aar/test-$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*' 2>/dev/null
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorvozo
PROPS
if [ -f stubs/backend/hosts ] && [ ! $T/stub-tls.p12 -nt stubs/backend/hosts ]; then
  rm -f $T/stub-tls.p12
  SAN=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/backend/hosts)
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 -keystore $T/stub-tls.p12 \
    -storepass changeit -alias stub -dname CN=backend-stand-in -ext "SAN=$SAN" >/dev/null 2>&1
fi
