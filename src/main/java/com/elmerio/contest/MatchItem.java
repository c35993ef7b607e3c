/*
 * Holds one contest match: numeric fields, a name, params, an opponent, and Parse objects for the
 * tournament, the game and the session. setObject copies the fields out of the tournament object
 * at once. getGameId and getTournId instead read object ids live, so gameObj or object must be set
 * first. A new item has matchId -1 and a null opponent.
 */
package com.elmerio.contest;

import com.parse.ParseObject;

public class MatchItem implements BaseItem {

	private int matchId;
	private int type;
	private int status;
	private int players;
	private double fee;
	private double reward;

	private String name;
	private String params;
	/**
	 * The constructor replaces this empty-string start with null, so a fresh item's opponent is
	 * null.
	 */
	private String opponent = "";

	private ParseObject object = null;
	private ParseObject gameObj = null;
	private ParseObject session = null;

	public MatchItem() {
		// matchId stays -1 until setMatchId is called; Contest.onStart seeds the generator from
		// it.
		matchId = -1;
		opponent = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public double getReward() {
		return reward;
	}

	public void setReward(double reward) {
		this.reward = reward;
	}

	public ParseObject getObject() {
		return object;
	}

	/**
	 * Overwrites name, type, status, params, fee, reward and players from the object; fee comes
	 * from require_amount and reward from reward_amount.
	 */
	public void setObject(ParseObject object) {
		this.object = object;

		name = object.getString("name");
		type = object.getInt("type");
		status = object.getInt("status");
		params = object.getString("params");
		fee = object.getDouble("require_amount");
		reward = object.getDouble("reward_amount");
		players = object.getInt("players");
	}

	public ParseObject getGameObj() {
		return gameObj;
	}

	public void setGameObj(ParseObject gameObj) {
		this.gameObj = gameObj;
	}

	public String getOpponent() {
		return opponent;
	}

	public void setOpponent(String opponent) {
		this.opponent = opponent;
	}

	public ParseObject getSession() {
		return session;
	}

	public void setSession(ParseObject session) {
		this.session = session;
	}

	public int getMatchId() {
		return matchId;
	}

	/**
	 * Throws NullPointerException until setGameObj has been given an object.
	 */
	public String getGameId() {
		return gameObj.getObjectId();
	}

	public String getTournId() {
		return object.getObjectId();
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public int getPlayers() {
		return players;
	}

	public void setPlayers(int players) {
		this.players = players;
	}

	@Override
	public boolean isPromoted() {
		return false;
	}
}
