#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries that copy-dependencies
# placed in target/aar, runs Debian's aapt over the app's and the libraries' resources, writes
# Robolectric's test_config.properties, and makes the stand-in server's certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/android"
res=(-S src/main/res)
pkgs=()
unpack() { # $1 folder of AARs, $2 classes folder; collects resources of main AARs
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
    if [ "$2" = "$T/classes" ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
      [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  return 0
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
rm -rf "$T/aar/main" "$T/aar/test"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.aldalia.base
PROPS
# The stand-in loyalty server (stubs/server) answers on this machine for the service's host names.
S=$T/stub
if [ ! -f "$S/truststore.p12" ]; then
  mkdir -p "$S"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$S/server.p12" -storepass changeit -dname "CN=loyalty-service.example" \
    -ext "SAN=dns:api.loyalty-service.example,dns:rest.loyalty-service.example,dns:media.loyalty-service.example" >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$S/server.crt" -storetype PKCS12 \
    -keystore "$S/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 localhost\n127.0.0.1 api.loyalty-service.example rest.loyalty-service.example media.loyalty-service.example\n' > "$S/hosts"
