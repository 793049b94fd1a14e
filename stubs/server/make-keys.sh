#!/bin/sh
# Makes the stub server's TLS key pair (SAN for the one HTTPS host the app calls) and a trust store
# holding its certificate, once per build directory.
set -e
dir="$1"
[ -f "$dir/stub-trust.p12" ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=mobile.service.example" -ext "SAN=dns:mobile.service.example" \
    -keystore "$dir/stub-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/stub-server.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" \
    -keystore "$dir/stub-trust.p12" -storetype PKCS12 -storepass changeit
