// Seed data of the parse-server stand-in: the game that GameApplication names, its tournaments
// of both types, the cheat-package list, a more-games promo, two registered players (one
// active, one disabled) and a match they played, for tries and tests. A second game has
// tournaments and two promos but no pay lists and no matches. Objects that exist already are
// left as they are.
const Parse = require('parse/node');

const GAME_ID = 'YOUR_GAME_ID';
const M = { useMasterKey: true };
// A 1x1 green PNG: the promo banner and the players' pictures.
const PNG = 'iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==';

const payList = (prefix) => JSON.stringify([10, 20, 50, 100, 200, 500].map((amount, i) => ({
  id: `${prefix}_item_${i + 1}`, name: `${amount} Rupees`, amount,
})));

// Clients may not create classes, and PostgreSQL needs every queried column: the master makes
// each class with a first object that holds all its fields, then drops it.
async function ensureClass(name, fields) {
  const object = await new Parse.Object(name, fields).save(null, M);
  await object.destroy(M);
}

async function ensureObject(className, id, attrs) {
  const query = new Parse.Query(className);
  const found = await query.get(id, M).catch(() => null);
  if (found) return found;
  const object = new Parse.Object(className, { objectId: id, ...attrs });
  return object.save(null, M);
}

async function ensureUser(username, password, attrs) {
  const found = await new Parse.Query(Parse.User).equalTo('username', username).first(M);
  if (found) return found;
  const user = new Parse.User({ username, password, ...attrs });
  // Signed up as the master, so beforeSave keeps the given wallet.
  return user.signUp(null, M);
}

module.exports = async function seed(config) {
  Parse.initialize(config.appId, undefined, config.masterKey);
  Parse.serverURL = config.serverURL;
  Parse.allowCustomObjectId = true;

  const someone = Parse.User.createWithoutData('nobody');
  const now = new Date();
  await ensureClass('Support', { user_id: someone, question: '', message: '', status: 0 });
  await ensureClass('Matches', {
    match_id: 0, game_id: '', tourn_id: '', tourn_name: '', match_type: 0, fee: 0, reward: 0, cancelled: false,
    player1: someone, player2: someone, is_root1: false, is_root2: false, started1: false, started2: false,
    submitted1: false, submitted2: false, score1: 0, score2: 0, aborted1: false, aborted2: false, time1: now, time2: now,
  });
  await ensureClass('Payments', {
    user: someone, game_id: '', name: '', amount: 0, type: 0, prev_bal: 0, mobile: 0, operator: '',
    item_id: '', transaction_id: 0, provider: '', status: 0,
  });
  await ensureClass('Counters', { value: 0 });

  const picture = await new Parse.File('picture.png', { base64: PNG }).save(M);
  const game = await ensureObject('Games', GAME_ID, {
    name: 'Cricket Contest',
    is_active: true,
    android_version: 1.2,
    update_url: 'market://details?id=com.elsatra.realmoneycontest',
    recharge: [10, 20, 50, 100],
    operator: ['Airtel', 'Idea', 'Jio', 'Vodafone'],
    pay_9game: payList('9game'),
    pay_ipayy: payList('ipayy'),
    questions: ['Payment not received', 'Recharge not received', 'Match result is wrong', 'Other'],
    mobile: [9988776655],
    website: 'http://localhost/support',
  });
  const tournaments = [
    ['practice1', 'Practice 10', 1, 10, 18],
    ['practice2', 'Practice 50', 1, 50, 90],
    ['recharge1', 'Recharge 10', 0, 6, 10],
    ['recharge2', 'Recharge 50', 0, 30, 50],
  ];
  for (const [id, name, type, fee, reward] of tournaments) {
    await ensureObject('Tournaments', id, {
      name, type, status: 0, params: `{"tournament":"${id}","overs":2}`,
      require_amount: fee, reward_amount: reward, players: 2, is_active: true, game_id: game,
    });
  }
  const newGame = await ensureObject('Games', 'NEW_GAME', { name: 'New Game', is_active: true, android_version: 1.2, recharge: [10], operator: ['Jio'] });
  for (const [id, name, type, fee, reward] of [['newpractice', 'Practice 10', 1, 10, 18], ['newrecharge', 'Recharge 10', 0, 6, 10]]) {
    await ensureObject('Tournaments', id, {
      name, type, status: 0, params: '{}', require_amount: fee, reward_amount: reward, players: 2, is_active: true, game_id: newGame,
    });
  }
  for (const [id, name] of [['moregames2', 'Car Racing'], ['moregames3', 'Boat Racing']]) {
    await ensureObject('MORE_GAMES', id, { game_id: newGame, type: '9GAME', name, link: 'market://details?id=com.example.racing' });
  }
  await ensureObject('PACKAGES', 'packages', { pkg_names: ['org.sbtools.gamehack', 'com.forpda.lp', 'com.cheat.engine'] });
  const promo = await ensureObject('MORE_GAMES', 'moregames1', {
    game_id: game, type: '9GAME', name: 'Bike Racing', link: 'market://details?id=com.example.bikeracing',
  });
  const ravi = await ensureUser('9876543210', 'secret1', {
    mobile: 9876543210, first_name: 'Ravi', is_active: true, is_guest: false, device_id: '',
    practice_match: true, recharge_match: true, real_amount: 50, virtual_amount: 500, won_amount: 30,
  });
  const amit = await ensureUser('9876543211', 'secret1', { mobile: 9876543211, first_name: 'Amit', is_active: false, is_guest: false });
  // The files are kept beside the server, not in the database: each start stores them anew.
  await promo.save({ banner: picture }, M);
  await ravi.save({ picture }, M);
  // One finished recharge match, so the ranks of both types have a winner.
  await ensureObject('Matches', 'seedmatch1', {
    match_id: 0, game_id: GAME_ID, tourn_id: 'recharge1', tourn_name: 'Recharge 10', match_type: 0, fee: 6, reward: 10,
    cancelled: false, player1: ravi, player2: amit, started1: true, started2: true, submitted1: true, submitted2: true,
    score1: 64, score2: 40, aborted1: false, aborted2: false, is_root1: false, is_root2: false,
  });
};
