#!/usr/bin/env bash
# Exports report definitions from a Prospect server to an XML file, or imports them back.
# Run "./reportImportExport.sh -help" for the switches; build first with "mvn -B -DskipTests package".
DIR="$(cd "$(dirname "$0")" && pwd)"
exec java -Djava.security.auth.login.config="$DIR/target/classes/auth.conf" \
    -cp "$DIR/target/classes:$DIR/target/lib/*" com.ibm.cli.ixport.report.cli.ImportExportCLI "$@"
