#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate for the names in hosts.txt (run by the build).
# The one keystore is both the server's key and the test JVM's trust store.
set -euo pipefail
store=$1
[ -f "$store" ] && exit 0
mkdir -p "$(dirname "$store")"
names=$(grep -v '^#' "$(dirname "$0")/hosts.txt" | tr ' ' '\n' | grep '\.' | grep -v '^127' | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
  -ext "san=$names,ip:127.0.0.1" -keystore "$store" -storetype JKS -storepass changeit -keypass changeit -noprompt
