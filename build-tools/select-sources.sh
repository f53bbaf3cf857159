#!/usr/bin/env bash
# Copies the app's sources into the directory the compilers read, less the paths listed in the
# exclusion file (one path a line, relative to the source root; a directory leaves out all below
# it; '#' starts a comment). The list only shrinks as parts of the app come into the build.
#
# usage: select-sources.sh <source root> <exclusion file> <output dir>
set -euo pipefail
SRC=$1
LIST=$2
OUT=$3
rm -rf "$OUT"
mkdir -p "$OUT"
cp -r "$SRC"/. "$OUT"/
[ -f "$LIST" ] || exit 0
while IFS= read -r line || [ -n "$line" ]; do
  path=${line%%#*}
  path=$(echo "$path" | xargs)
  [ -n "$path" ] || continue
  rm -rf "${OUT:?}/$path"
done <"$LIST"
