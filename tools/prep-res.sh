#!/bin/bash
# prep a copy of one AAR res dir for aapt1: $1=src res dir, $2=dest res dir
set -eu   # (no pipefail: an empty grep in a pipeline is fine)
src=$1; dst=$2
rm -rf "$dst"; mkdir -p "$(dirname "$dst")"; cp -r "$src" "$dst"
# aapt2 short form <id name="x"/>  ->  aapt1 <item type="id" name="x"/>
grep -rlE '<id\s+name=' "$dst" | xargs -r perl -pi -e 's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g'
# aapt2 <macro>: inline @macro/NAME references, then drop the definitions
if grep -rqs '<macro' "$dst"; then
  perl -e '
    my %m; my @files = @ARGV;
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $t = <$h>;
      while ($t =~ m{<macro\s+name="([^"]+)"\s*>([^<]*)</macro>}g) { $m{$1} = $2 } }
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $t = <$h>; close $h; my $o = $t;
      $t =~ s{^\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>\s*\n}{}mg;
      $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1 in $f"}ge;
      if ($t ne $o) { open $h, ">", $f or die; print $h $t; close $h } }' $(find "$dst" -name '*.xml')
fi
# aapt2 accepts forward @id/ references in layouts; aapt1 needs @+id/
find "$dst" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
# aapt1 rejects a format= on a re-declared framework attr: <attr format="dimension" name="android:translationX"/>
grep -rl 'name="android:' "$dst" --include='*.xml' | xargs -r perl -pi -e 's{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g; s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g'
# aapt2 allows a fraction in <dimen> (material: <dimen name="m3_fab_corner_size">30%</dimen>); aapt1 needs <item format="fraction">
grep -rlE '<dimen name="[^"]+">-?[0-9.]+%' "$dst" | xargs -r perl -pi -e 's{<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g'
# aapt 10 knows the framework of API 29 only: drop the folders qualified -v30 and up (@android:color/system_* ...)
find "$dst" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
