// Writes the surah texts that SuraReader.loadSurah reads, /indo/data/<n>sr for surahs 1 to 114,
// from the Indonesian translation in the npm package quran-json (CC-BY-4.0). One byte a
// character: the surah's name, then each aya as the marker "\r<n>. " and its words, one space
// after each word but the last (loadSurah adds that one).
const fs = require('fs');
const path = require('path');

const out = process.argv[2];
// Characters outside ISO-8859-1 are written as their base letters.
const base = { '\u2018': "'", '\u2019': "'", '\u2013': '-' };
const latin1 = (s) => s.replace(/[^\x00-\xff]/g, (c) => base[c] || c.normalize('NFD')[0]).replace(/\s+/g, ' ').trim();

fs.mkdirSync(out, { recursive: true });
for (let n = 1; n <= 114; n++) {
  const surah = require(`quran-json/dist/chapters/id/${n}.json`);
  const ayas = surah.verses.map((v) => `\r${v.id}. ${latin1(v.translation)}`);
  fs.writeFileSync(path.join(out, n + 'sr'), Buffer.from(latin1(surah.transliteration) + ayas.join(' '), 'latin1'));
}
