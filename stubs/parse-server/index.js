// Stand-in for the game's Parse backend (the game's server is not rebuilt here): the real
// parse-server package on PostgreSQL, with the game's cloud functions (cloud/main.js) and its seed
// data (seed.js). Files (pictures, banners) are kept on disk under files/ of the working folder.
// /ready answers once the seed data is in.
const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const seed = require('./seed');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

const config = {
  // The keys that ContestApp passes for the PRODUCTION build.
  appId: 'YOUR_PARSE_PROD_APP_ID',
  clientKey: 'YOUR_PARSE_PROD_CLIENT_KEY',
  masterKey: process.env.MASTER_KEY || 'contest-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: process.env.DATABASE_URI || 'postgres://contest:contest@127.0.0.1:5432/contest',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL,
  filesAdapter: new FSFilesAdapter(),
  allowCustomObjectId: true,
  enforcePrivateUsers: false,
  encodeParseObjectInCloudFunction: true,
  directAccess: false,
  logLevel: 'warn',
};

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  let seeded = false;
  app.use('/parse', server.app);
  app.get('/ready', (req, res) => res.status(seeded ? 200 : 503).end());
  app.listen(port, '127.0.0.1', async () => {
    try {
      await seed(config);
      seeded = true;
      console.log(`parse-server stand-in on ${serverURL}`);
    } catch (e) {
      console.error(e);
      process.exit(1);
    }
  });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
