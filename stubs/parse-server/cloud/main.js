// Cloud functions of the parse-server stand-in: the game's server logic that the app calls.
// Wallets live on the user (real_amount, virtual_amount coins, won_amount, practice_match,
// recharge_match); matches and payments have their own classes. Every answer is computed from
// what is stored and from the call's parameters, in the JSON shape that its caller parses.
const M = { useMasterKey: true };
const PAGE_SIZE = 10;
// A new player's wallet.
const NEW_WALLET = { real_amount: 0, virtual_amount: 100, won_amount: 0, practice_match: false, recharge_match: false };
const WALLET = ['real_amount', 'virtual_amount', 'won_amount', 'practice_match', 'recharge_match'];
// MatchStatus of the app
const WAIT = 1, WON = 2, LOST = 3, TIED = 4;
// Contest.ErrorType of the app
const REAL_AMOUNT = 0, VIRTUAL_AMOUNT = 1, UNKNOWN = 2, NOTHING = 3;

const DAYS = ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'];
const MONTHS = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];
const pad = (n) => String(n).padStart(2, '0');
// The app reads times as "EEE MMM dd yyyy HH:mm:ss Z".
const serverTime = (d) => `${DAYS[d.getUTCDay()]} ${MONTHS[d.getUTCMonth()]} ${pad(d.getUTCDate())} ${d.getUTCFullYear()} `
  + `${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}:${pad(d.getUTCSeconds())} +0000`;

function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  return request.user.fetch(M);
}

const displayName = (user) => (user ? user.get('first_name') || user.get('username') : '');
const pictureUrl = (user) => (user && user.get('picture') ? user.get('picture').url() : '');

async function nextMatchId() {
  const counter = await new Parse.Query('Counters').get('matches', M).catch(() => null)
    || new Parse.Object('Counters', { objectId: 'matches', value: 0 });
  counter.increment('value');
  await counter.save(null, M);
  return counter.get('value');
}

async function findUserMatch(user, matchId) {
  const match = await new Parse.Query('Matches').equalTo('match_id', Number(matchId)).first(M);
  if (!match) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such match');
  const side = match.get('player1').id === user.id ? 1 : (match.get('player2') && match.get('player2').id === user.id ? 2 : 0);
  if (!side) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not a player of this match');
  return { match, side, other: 3 - side };
}

// The status of a match for the player on this side: waiting until both have played.
function statusFor(match, side) {
  const other = 3 - side;
  if (!match.get(`submitted${side}`) || !match.get(`submitted${other}`)) return WAIT;
  const mine = match.get(`score${side}`);
  const theirs = match.get(`score${other}`);
  return mine > theirs ? WON : (mine < theirs ? LOST : TIED);
}

// A new user's wallet is the server's, whatever the client sends.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  const user = request.object;
  if (!user.isNew() || request.master) return;
  WALLET.forEach((field) => user.unset(field));
  user.set(NEW_WALLET);
  if (user.get('is_active') === undefined) user.set('is_active', true);
  if (user.get('is_guest') === undefined) user.set('is_guest', false);
});

Parse.Cloud.define('findUpdate', async (request) => {
  const { app_version, game_id } = request.params;
  const game = await new Parse.Query('Games').get(game_id, M).catch(() => null);
  if (!game) return '';
  return Number(game.get('android_version')) > Number(app_version) ? game.get('update_url') : '';
});

Parse.Cloud.define('GetPlayerInfo', async (request) => {
  const user = await requireUser(request);
  return JSON.stringify({
    REAL_AMOUNT: user.get('real_amount') || 0,
    VIRTUAL_AMOUNT: user.get('virtual_amount') || 0,
    WON_AMOUNT: user.get('won_amount') || 0,
    PRACTICE_MATCH: !!user.get('practice_match'),
    RECHARGE_MATCH: !!user.get('recharge_match'),
  });
});

Parse.Cloud.define('guestEntry', async (request) => {
  const { device_id, unique_id } = request.params;
  const query = new Parse.Query(Parse.User).equalTo('is_guest', true);
  if (device_id) query.equalTo('device_id', device_id); else query.equalTo('username', unique_id);
  const guest = await query.first(M);
  if (guest) return `true;${guest.get('username')}`;
  // A new guest signs in with the device's unique id as name and password.
  // Made as the master, so the wallet is set here rather than by beforeSave.
  const user = new Parse.User({ username: unique_id, password: unique_id, first_name: 'Guest', is_guest: true, is_active: true, ...NEW_WALLET });
  if (device_id) user.set('device_id', device_id);
  await user.signUp(null, M);
  return 'false';
});

Parse.Cloud.define('findMatch', async (request) => {
  const user = await requireUser(request);
  const { game_id, tourn_id, is_root } = request.params;
  const answer = (error, opponent = '', matchId = 0) => JSON.stringify({ OPPONENT_ID: opponent, MATCH_ID: matchId, ERROR_ID: error });
  const tourn = await new Parse.Query('Tournaments').get(tourn_id, M).catch(() => null);
  if (!tourn || !tourn.get('is_active')) return answer(UNKNOWN);

  const type = tourn.get('type');
  const fee = tourn.get('require_amount');
  if (type === 0 && (user.get('real_amount') || 0) < fee) return answer(REAL_AMOUNT);
  if (type === 1 && (user.get('virtual_amount') || 0) < fee) return answer(VIRTUAL_AMOUNT);

  // Join the oldest match of this tournament that waits for a second player, or open a new one.
  const open = await new Parse.Query('Matches').equalTo('tourn_id', tourn_id).equalTo('cancelled', false)
    .doesNotExist('player2').notEqualTo('player1', user).ascending('createdAt').first(M);
  if (open) {
    open.set({ player2: user, is_root2: !!is_root });
    await open.save(null, M);
    return answer(NOTHING, open.get('player1').id, open.get('match_id'));
  }
  const match = new Parse.Object('Matches', {
    match_id: await nextMatchId(), game_id, tourn_id, tourn_name: tourn.get('name'), match_type: type,
    fee, reward: tourn.get('reward_amount'), player1: user, is_root1: !!is_root, cancelled: false,
    started1: false, started2: false, submitted1: false, submitted2: false,
  });
  await match.save(null, M);
  return answer(NOTHING, '', match.get('match_id'));
});

Parse.Cloud.define('matchCancel', async (request) => {
  const user = await requireUser(request);
  const { match, side } = await findUserMatch(user, request.params.match_id);
  if (match.get(`started${side}`)) return 'false';
  if (side === 2) match.unset('player2'); else match.set('cancelled', true);
  await match.save(null, M);
  return 'true';
});

// The fee is taken when the player starts the match.
Parse.Cloud.define('onMatchStart', async (request) => {
  const user = await requireUser(request);
  const { match, side } = await findUserMatch(user, request.params.match_id);
  if (match.get(`started${side}`)) return 'OK';
  const wallet = match.get('match_type') === 0 ? 'real_amount' : 'virtual_amount';
  if ((user.get(wallet) || 0) < match.get('fee')) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'not enough balance');
  user.increment(wallet, -match.get('fee'));
  await user.save(null, M);
  match.set(`started${side}`, true);
  await match.save(null, M);
  return 'OK';
});

// When both have played, the winner gets the reward (won rupees or coins); a tie returns the fees.
async function settle(match) {
  const rupees = match.get('match_type') === 0;
  const players = [match.get('player1'), match.get('player2')];
  await Parse.Object.fetchAll(players, M);
  const status = statusFor(match, 1);
  if (status === TIED) {
    players.forEach((p) => p.increment(rupees ? 'real_amount' : 'virtual_amount', match.get('fee')));
  } else {
    players[status === WON ? 0 : 1].increment(rupees ? 'won_amount' : 'virtual_amount', match.get('reward'));
  }
  await Parse.Object.saveAll(players, M);
}

Parse.Cloud.define('SubmitFinalScore', async (request) => {
  const user = await requireUser(request);
  const { score, is_aborted, is_root } = request.params;
  const { match, side, other } = await findUserMatch(user, request.params.match_id);
  if (!match.get(`submitted${side}`)) {
    match.set({ [`score${side}`]: is_aborted ? 0 : Number(score), [`aborted${side}`]: !!is_aborted,
      [`is_root${side}`]: !!is_root || !!match.get(`is_root${side}`), [`submitted${side}`]: true, [`time${side}`]: new Date() });
    await match.save(null, M);
    if (match.get(`submitted${other}`)) await settle(match);
  }
  const flag = match.get('match_type') === 0 ? 'recharge_match' : 'practice_match';
  const fresh = await user.fetch(M);
  const isFirst = !fresh.get(flag);
  if (isFirst) await fresh.save({ [flag]: true }, M);

  const opponent = match.get(`player${other}`) ? await match.get(`player${other}`).fetch(M) : null;
  return JSON.stringify({
    status: statusFor(match, side),
    name_1: displayName(fresh), name_2: displayName(opponent),
    score_1: match.get(`score${side}`), score_2: match.get(`score${other}`) || 0,
    picture1: pictureUrl(fresh), picture2: pictureUrl(opponent),
    is_first: isFirst,
  });
});

Parse.Cloud.define('gameHistory', async (request) => {
  const user = await requireUser(request);
  const { game_id, skip } = request.params;
  const mine = (n) => new Parse.Query('Matches').equalTo(`player${n}`, user).equalTo(`submitted${n}`, true);
  const matches = await Parse.Query.or(mine(1), mine(2)).equalTo('game_id', game_id)
    .descending('updatedAt').skip(Number(skip) || 0).limit(PAGE_SIZE).include(['player1', 'player2']).find(M);
  return JSON.stringify({
    gameHistory: matches.map((match) => {
      const side = match.get('player1').id === user.id ? 1 : 2;
      return {
        TOURN_NAME: match.get('tourn_name'), OPPO_NAME: displayName(match.get(`player${3 - side}`)),
        MATCH_FEE: match.get('fee'), REWARD: match.get('reward'), MATCH_TYPE: match.get('match_type'),
        MATCH_ID: match.get('match_id'), STATUS: statusFor(match, side), TIME: serverTime(match.updatedAt),
      };
    }),
  });
});

// Players ranked by what they won in the game's matches of one type.
async function ranking(gameId, type) {
  const matches = await new Parse.Query('Matches').equalTo('game_id', gameId).equalTo('match_type', type)
    .equalTo('submitted1', true).equalTo('submitted2', true).include(['player1', 'player2']).limit(1000).find(M);
  const won = new Map();
  matches.forEach((match) => {
    const status = statusFor(match, 1);
    if (status !== WON && status !== LOST) return;
    const winner = match.get(status === WON ? 'player1' : 'player2');
    const entry = won.get(winner.id) || { user: winner, amount: 0 };
    entry.amount += match.get('reward');
    won.set(winner.id, entry);
  });
  const ranks = [...won.values()].sort((a, b) => b.amount - a.amount).slice(0, 20);
  return JSON.stringify({
    UserRank: ranks.map(({ user, amount }) => ({ NAME: displayName(user), AMOUNT: amount, PICTURE: pictureUrl(user), MATCH_TYPE: type })),
  });
}

Parse.Cloud.define('Ranking_REAL', (request) => ranking(request.params.game_id, 0));
Parse.Cloud.define('Ranking_T', (request) => ranking(request.params.game_id, 1));

// type 0: a withdrawal of won rupees as a mobile recharge; type 1: a paid recharge of the wallet.
Parse.Cloud.define('RechargeRequest', async (request) => {
  const user = await requireUser(request);
  const { game_id, mobile, operator, item_id, transaction_id, provider } = request.params;
  const amount = Number(request.params.amount);
  const type = Number(request.params.type);
  if (!(amount > 0)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'invalid amount');
  const wallet = type === 0 ? 'won_amount' : 'real_amount';
  const before = user.get(wallet) || 0;
  if (type === 0 && before < amount) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'not enough balance');
  user.increment(wallet, type === 0 ? -amount : amount);
  await user.save(null, M);
  await new Parse.Object('Payments', {
    user, game_id, amount, type, prev_bal: before, mobile: Number(mobile) || 0, operator: operator || '',
    item_id: item_id || '', transaction_id: Number(transaction_id) || 0, provider: provider || '',
    status: type === 0 ? 0 : 1, name: type === 0 ? `Recharge ${mobile} ${operator}` : `Deposit ${item_id || ''}`.trim(),
  }).save(null, M);
  return 'OK';
});

Parse.Cloud.define('PaymentInfo', async (request) => {
  const user = await requireUser(request);
  const payments = await new Parse.Query('Payments').equalTo('user', user).descending('updatedAt').limit(100).find(M);
  return JSON.stringify({
    ARRAY: payments.map((p) => ({
      NAME: p.get('name'), UPDATED_AT: serverTime(p.updatedAt), AMOUNT: p.get('amount'), PREV_BAL: p.get('prev_bal'), TYPE: p.get('type'),
    })),
  });
});

// Moves won rupees into the playing wallet: "true", or "false" when the won balance is too low.
Parse.Cloud.define('transferBalance', async (request) => {
  const user = await requireUser(request);
  const amount = Number(request.params.amount);
  if (!(amount > 0) || (user.get('won_amount') || 0) < amount) return 'false';
  user.increment('won_amount', -amount);
  user.increment('real_amount', amount);
  await user.save(null, M);
  return 'true';
});
