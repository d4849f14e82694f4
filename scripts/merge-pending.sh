#!/usr/bin/env bash
# git merge driver for build/pending-sources.txt: a line stays pending only while both sides keep it
# (the list only shrinks). Set up with: git config merge.pending.driver 'bash scripts/merge-pending.sh %O %A %B'
set -euo pipefail
base=$1 ours=$2 theirs=$3
tmp=$(mktemp)
grep -Fxf "$theirs" "$ours" > "$tmp" || true
cat "$tmp" > "$ours"
rm -f "$tmp"
