#!/usr/bin/env bash
# Server stand-in setup (run by the build): its TLS certificate for every host name the app calls,
# a trust store holding it, and a hosts file that points those names at this machine. Tests and
# the start command pass both to the JVM (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore).
set -euo pipefail
cd "$(dirname "$0")/../.."
d=target/stub-server
hosts="plugin-hub.example api.box-sample.example box-api.example ad-report.example plugins.example"
mkdir -p "$d"
if [ ! -f "$d/truststore.jks" ]; then
  san=$(printf 'dns:%s,' $hosts localhost); san=${san%,}
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=plugin-hub.example" \
    -ext "SAN=$san" -keystore "$d/server.jks" -storetype JKS -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias stub -keystore "$d/server.jks" -storepass changeit -file "$d/stub.crt"
  keytool -importcert -alias stub -file "$d/stub.crt" -keystore "$d/truststore.jks" -storetype JKS -storepass changeit -noprompt
fi
printf '127.0.0.1 %s localhost\n' "$hosts" > "$d/hosts"
