#!/bin/sh
# Makes, once, the TLS keys of the web app and of the printer stand-in in directory $1: the
# server's key (CN=localhost) and a printer's client key, each trusted by the other side.
set -e
dir=$1
[ -f "$dir/server-trust.p12" ] && exit 0
mkdir -p "$dir"
cd "$dir"
rm -f server.p12 printer.p12 server.cer printer.cer printer-trust.p12
pass=changeit
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 365 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore server.p12 -storepass $pass -keypass $pass
keytool -genkeypair -alias printer -keyalg RSA -keysize 2048 -validity 365 -dname CN=printer-stand-in \
    -storetype PKCS12 -keystore printer.p12 -storepass $pass -keypass $pass
keytool -exportcert -alias server -keystore server.p12 -storepass $pass -file server.cer
keytool -exportcert -alias printer -keystore printer.p12 -storepass $pass -file printer.cer
keytool -importcert -noprompt -alias server -file server.cer -storetype PKCS12 -keystore printer-trust.p12 -storepass $pass
keytool -importcert -noprompt -alias printer -file printer.cer -storetype PKCS12 -keystore server-trust.p12 -storepass $pass
