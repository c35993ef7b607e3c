/*
 * Describes this app to the contest library: the ContestInfo handed to the ContestApp constructor
 * reports the build type, the game id and the activity class to launch, plus an extras map of
 * messages, payment type and app keys read through ConfigKey entries.
 */
package com.elsatra.realmoneycontest;

import com.elmerio.contest.ConfigKey;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.ContestInfo;

import java.util.HashMap;
import java.util.Map;

public class GameApplication extends ContestApp{

    public static final boolean ENABLE_9GAMES = true;

    public static final boolean ENABLE_DEVELOPMENT_MODE = false;

    public GameApplication(){
        // The anonymous ContestInfo is built inside the super call, so it can only reach static
        // members such as ENABLE_DEVELOPMENT_MODE, not instance fields.
        super(new ContestInfo() {

            @Override
            public BuildType getBuildType() {
                // With ENABLE_DEVELOPMENT_MODE false this returns PRODUCTION.
                return ENABLE_DEVELOPMENT_MODE ? BuildType.DEVELOPMENT : BuildType.PRODUCTION;
            }

            @Override
            public String getGameId() {
                return "YOUR_GAME_ID";
            }

            @Override
            public String getActivity() {
                return "com.elsatra.realmoneycontest.PlayContest";
            }

            @Override
            public Map<String, Object> getExtras() {
                // A new map is built on every call, so changes by the caller do not carry over to
                // the next call.
                Map<String, Object> extras = new HashMap<String, Object>();

                extras.put(ConfigKey.MSG_RCG_MATCH, "SCORE HIGHEST RUNS to Win Mobile Recharge.");
                extras.put(ConfigKey.MSG_PRT_MATCH, "SCORE HIGHEST RUNS to Win against your Opponent.");
                extras.put(ConfigKey.PAYMENT_TYPE, PaymentType.GAME9);

                //Now Attach 9 games keys
                extras.put(ConfigKey.GAME9_APP_ID, "YOUR_APP_ID");
                extras.put(ConfigKey.GAME9_PRI_KEY, "YOUR_PRIVATE_KEY");
                extras.put(ConfigKey.GAME9_PUB_KEY, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9+aCySHmt4lkhT63q3wscitKYdPFKjBRSNa/J1CacVKHm3V/fYghMnxluRaIWy7KZkUGvG/ahYZMYsTEYku/DiwRbV501D3iERDmv4cVvl5RDWCXMA+f+D8tAWm2TUZwx/JF/9q8a3tJgLkqvHAGENPIj5yfHZo4ClA9jDbE4owIDAQAB");

                return extras;
            }
        });
    }

}
