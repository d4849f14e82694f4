#!/usr/bin/env bash
# Copies the sources (src/main/java) into target/staged-sources, leaving out each path
# that build/pending-sources.txt lists (files that don't compile yet). The compilers read the copy.
# Usage: stage-sources.sh <basedir> <build dir>
set -euo pipefail
BASE=$1
OUT=$2
STAGE=$OUT/staged-sources
PENDING=$BASE/build/pending-sources.txt
rm -rf "$STAGE" && mkdir -p "$STAGE"
cd "$BASE/src/main/java"
comm -23 <(find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | LC_ALL=C sort) \
         <(grep -v '^[[:space:]]*\(#\|$\)' "$PENDING" | sed 's/[[:space:]]*$//' | LC_ALL=C sort -u) \
  | tar -cf - -T - | tar -xf - -C "$STAGE"
echo "staged $(find "$STAGE" -type f | wc -l) sources; $(grep -vc '^[[:space:]]*\(#\|$\)' "$PENDING" || true) pending"
