#!/usr/bin/env bash
# STAND-IN printer: starts or stops Debian's snmpd with stubs/snmpd-printer.conf on 127.0.0.1:1161.
# Usage: bash stubs/printer.sh start|stop   (state, pid file and log in $PRINTER_DIR)
set -eu
dir=${PRINTER_DIR:-/tmp/mibbrowser-printer}
conf=$(cd "$(dirname "$0")" && pwd)/snmpd-printer.conf
case "${1:-}" in
start)
    rm -rf "$dir" && mkdir -p "$dir" && cd "$dir"
    SNMP_PERSISTENT_DIR="$dir" MIBS= snmpd -C -c "$conf" -p "$dir/snmpd.pid" -Lf "$dir/snmpd.log"
    for _ in $(seq 50); do [ -s "$dir/snmpd.pid" ] && break; sleep 0.1; done
    [ -s "$dir/snmpd.pid" ] || { cat "$dir/snmpd.log"; exit 1; }
    echo "printer stand-in: pid $(cat "$dir/snmpd.pid") on udp 127.0.0.1:1161" ;;
stop)
    [ -s "$dir/snmpd.pid" ] && kill "$(cat "$dir/snmpd.pid")" && rm -f "$dir/snmpd.pid" ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
