#!/usr/bin/env bash
# Unpacks each AAR's classes.jar (and any jar under libs/) into the module's classes folder.
set -euo pipefail
aars=$1 out=$2
mkdir -p "$out"
tmp=$(mktemp -d)
for aar in "$aars"/*.aar; do
  rm -rf "$tmp"/*
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x "META-INF/MANIFEST.MF" -d "$out"; fi
  done
done
rm -rf "$tmp"
