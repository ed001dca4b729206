#!/bin/sh
# Stand-in for the Bible text, which cannot be had here: for every book that the seed in
# PreviewActivity.java ($1) inserts, writes each chapter 1..count_chapter as the resource
# xml/bgdb_<book id>_<chapter>.xml under $2, with five placeholder verses that name their place.
mkdir -p "$2/xml"
awk -F"'" -v out="$2/xml" '/INSERT INTO ntd_gdb_book / {
  sub(/.*VALUES \(/, "", $1); id = $1 + 0; n = substr($5, 3) + 0
  for (c = 1; c <= n; c++) {
    f = out "/bgdb_" id "_" c ".xml"
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<chapter>" > f
    for (v = 1; v <= 5; v++)
      printf "<verse><id>%d</id><id_book>%d</id_book><num_chapter>%d</num_chapter><num_verse>%d</num_verse><text_verse>%s %d:%d, versetto segnaposto</text_verse></verse>\n", ++k, id, c, v, $2, c, v > f
    print "</chapter>" > f
    close(f)
  }
}' "$1"
