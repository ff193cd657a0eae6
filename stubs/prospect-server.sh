#!/usr/bin/env bash
# Stand-in for the Prospect server: starts it on localhost:PORT, its database made from SEED.sql
# (default: stubs/prospect.sql). Stop it with Ctrl-C. Build first with "mvn -B -DskipTests package".
DIR="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(dirname "$DIR")"
PORT="${1:?usage: $0 PORT [SEED.sql]}"
SEED="${2:-$DIR/prospect.sql}"
export FLEXPM_HOME="${FLEXPM_HOME:-$ROOT/target/flexpm}"
mkdir -p "$FLEXPM_HOME/pm/pas/jboss-4.0.5.GA/server/default/conf/ixport/xslt"
exec java -Djava.rmi.server.hostname=localhost -cp "$ROOT/target/classes:$ROOT/target/lib/*" \
    com.watchmark.prospect.server.ProspectServer "$PORT" "$SEED"
