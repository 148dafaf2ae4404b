#!/usr/bin/env bash
# Starts the local stand-in servers in the background: the content server (stubs/server/
# ContentServer.java, port 8089) and the map tile server (TileServer.java, port 8090). Compiles stubs/server/*.java into target/stub-servers, logs to target/<class>.log,
# waits until each port answers and leaves alone a port that already listens.
set -euo pipefail
cd "$(dirname "$0")/.."

classes=target/stub-servers
mkdir -p "$classes"
javac -d "$classes" stubs/server/*.java

listening() {
  (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null
}

# start PORT CLASS ARGS...
start() {
  local port=$1 class=$2
  shift
  if listening "$port"; then
    echo "port $port already listening; $class not started"
    return
  fi
  nohup java -Djava.awt.headless=true -cp "$classes" "$@" > "target/$class.log" 2>&1 &
  for _ in $(seq 150); do
    if listening "$port"; then
      echo "$class listening on port $port"
      return
    fi
    sleep 0.2
  done
  echo "$class did not start on port $port; see target/$class.log" >&2
  exit 1
}

start 8089 ContentServer 8089 stubs/server/content.tsv
start 8090 TileServer 8090
