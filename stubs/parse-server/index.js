// Stand-in for the product's Parse backend (back4app) and for the two web services the app calls
// by URL: Google's geocoding API (AddHouseActivity) and Facebook's profile picture (SplashActivity,
// SettingsFragment). One express app on 127.0.0.1:1337:
//   /parse                    parse-server 9 on PostgreSQL/PostGIS
//   /maps/api/geocode/json    geocoding against ../cities.csv
//   /graph/:id/picture        a placeholder PNG
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const fileMailAdapter = require('./mail-adapter');
const FilePushAdapter = require('./push-adapter');

process.chdir(__dirname); // the files adapter stores under ./files
const PORT = Number(process.env.PORT) || 1337;
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;
const MAIL_DIR = process.env.MAIL_DIR || path.join(__dirname, 'mail');
const PUSH_FILE = process.env.PUSH_FILE || path.join(__dirname, 'push', 'pushes.jsonl');

// --- geocoding: the city whose name occurs last in the address (a street may carry a city name)
const COUNTRY_CODES = { Netherlands: 'NL', Belgium: 'BE', Germany: 'DE', 'United Kingdom': 'GB', France: 'FR' };
const cities = fs
  .readFileSync(path.join(__dirname, '..', 'cities.csv'), 'utf8')
  .trim()
  .split(/\r?\n/)
  .slice(1)
  .map(line => {
    const [name, country, latitude, longitude] = line.split(',');
    return { name, country, lat: Number(latitude), lng: Number(longitude) };
  });

function geocode(address) {
  const text = String(address || '').toLowerCase();
  let best = null;
  let bestPos = -1;
  for (const city of cities) {
    const pos = text.lastIndexOf(city.name.toLowerCase());
    if (pos > bestPos || (pos >= 0 && pos === bestPos && city.name.length > best.name.length)) {
      best = city;
      bestPos = pos;
    }
  }
  if (!best) {
    return { results: [], status: 'ZERO_RESULTS' };
  }
  const code = COUNTRY_CODES[best.country] || best.country;
  return {
    results: [
      {
        formatted_address: `${best.name}, ${best.country}`,
        address_components: [
          { long_name: best.name, short_name: best.name, types: ['locality', 'political'] },
          { long_name: best.country, short_name: code, types: ['country', 'political'] },
        ],
        geometry: { location: { lat: best.lat, lng: best.lng }, location_type: 'APPROXIMATE' },
        types: ['locality', 'political'],
      },
    ],
    status: 'OK',
  };
}

// --- profile picture: a solid-colour 64x64 PNG
function solidPng(size, [r, g, b]) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])));
    return Buffer.concat([len, Buffer.from(type), data, crc]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(size, 0);
  header.writeUInt32BE(size, 4);
  header[8] = 8; // bit depth
  header[9] = 2; // RGB
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill([r, g, b]).flat())]);
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}
const PICTURE = solidPng(64, [120, 144, 156]);

async function main() {
  const parseServer = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://roomeasy:roomeasy@127.0.0.1:5432/roomeasy',
    appId: 'RoomEasy',
    clientKey: 'roomeasy-client-key',
    masterKey: process.env.MASTER_KEY || 'roomeasy-master-key',
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    appName: 'RoomEasy',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    verifyUserEmails: true,
    emailAdapter: fileMailAdapter(MAIL_DIR),
    push: { adapter: new FilePushAdapter(PUSH_FILE) },
    filesAdapter: new FSFilesAdapter(),
    // RegisterActivity uploads the photos before the new user signs up
    fileUpload: { enableForPublic: true },
    auth: { facebook: { module: path.join(__dirname, 'facebook-auth.js') } },
  });
  await parseServer.start();

  const app = express();
  app.use('/parse', parseServer.app);
  app.get('/maps/api/geocode/json', (req, res) => res.json(geocode(req.query.address)));
  app.get('/graph/:id/picture', (req, res) => res.type('image/png').send(PICTURE));
  app.listen(PORT, '127.0.0.1', () => console.log(`RoomEasy backend stand-in on ${SERVER_URL}`));
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
