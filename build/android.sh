#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class paths, makes R and target/resources.ap_ with aapt,
# and makes the key and trust stores of the update-service stand-in (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=com.evveno.barcodeapp:com.evveno.cmui:com.evveno.playerlibrary
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    case $(basename "$aar") in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_

if [ ! -f $t/stub-truststore.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -keystore $t/stub-keystore.p12 \
        -storepass changeit -dname CN=mobile.update-service.example \
        -ext SAN=dns:mobile.update-service.example,dns:localhost,ip:127.0.0.1
    keytool -exportcert -alias stub -keystore $t/stub-keystore.p12 -storepass changeit -file $t/stub.cer
    keytool -importcert -noprompt -alias stub -file $t/stub.cer -keystore $t/stub-truststore.p12 -storepass changeit
fi
