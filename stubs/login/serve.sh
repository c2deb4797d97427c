#!/usr/bin/env bash
# Starts the stand-in for the game's login server (https://api.example/user/wxlogin) on
# 127.0.0.1:443, with a certificate made here for api.example and a truststore that trusts it.
# With a command after it, it runs that command while the server is up, then stops the server;
# alone, it serves until stopped. The tests' JVM maps api.example to 127.0.0.1 through
# stubs/login/hosts and trusts target/login/truststore.jks (pom.xml's surefire argLine).
set -eu
cd "$(dirname "$0")/../.."
dir=target/login
mkdir -p "$dir"
if [ ! -f "$dir/truststore.jks" ]; then
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias api -keystore "$dir/server.p12" -storepass changeit -file "$dir/api.crt"
  keytool -importcert -noprompt -alias api -file "$dir/api.crt" -keystore "$dir/truststore.jks" -storepass changeit
fi
if [ $# -eq 0 ]; then
  exec java stubs/login/LoginServer.java "$dir/server.p12" 443
fi
java stubs/login/LoginServer.java "$dir/server.p12" 443 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done
"$@"
