#!/bin/sh
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path, makes R
# and the resource package with Debian's aapt, writes Robolectric's test_config.properties and the
# stub server's self-signed certificate for localhost.
set -e
target="$1"
aars="$target/aars"
out="$target/aar-unpacked"
rm -rf "$out"; mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=""; assetdirs=""; packages=""
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$out/$name"
  # androidx.test's AARs come with Robolectric and belong to the tests alone.
  case "$name" in monitor-*|espresso-*) dest="$target/test-classes" ;; *) dest="$target/classes" ;; esac
  [ -f "$out/$name/classes.jar" ] && unzip -q -o "$out/$name/classes.jar" -d "$dest"
  [ "$dest" = "$target/classes" ] || continue
  [ -d "$out/$name/res" ] && resdirs="$resdirs -S $out/$name/res"
  [ -n "$(ls -A "$out/$name/assets" 2>/dev/null)" ] && assetdirs="$assetdirs -A $out/$name/assets"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs -A src/main/assets $assetdirs \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.pellarex.sincere.hospice
PROPS
if [ ! -f "$target/stub-keystore.p12" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$target/stub-keystore.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
