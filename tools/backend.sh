#!/usr/bin/env bash
# Makes, once per build dir, what the tests need to reach the stand-in backend (stubs/backend) under the app's
# name for it, https://backend.example/: BUILD/backend/backend.p12, a key with a self-signed certificate for
# backend.example (the server's key store and the client's trust store), and BUILD/backend/hosts, which names
# 127.0.0.1 as backend.example. The surefire argLine in pom.xml hands both to the tests' JVM.
set -euo pipefail
dir=$1/backend
mkdir -p "$dir"
if [ ! -f "$dir/backend.p12" ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext SAN=dns:backend.example -storetype PKCS12 -keystore "$dir/backend.p12" -storepass backend -keypass backend
fi
echo "127.0.0.1 backend.example" > "$dir/hosts"
