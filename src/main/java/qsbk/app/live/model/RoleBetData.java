package qsbk.app.live.model;

import java.util.List;

/** One bet slot (role 1..6): {id, me own bet, t total bet, gs {rg result slot indexes}}. */
public class RoleBetData {

    public long id;
    public long me;
    public long t;
    public GameResult gs;

    public long getRoleId() {
        return id;
    }

    public long getMeBet() {
        return me;
    }

    public long getTotalBet() {
        return t;
    }

    public GameResult getGameResult() {
        return gs;
    }

    public static class GameResult {
        public List<Integer> rg;

        public List<Integer> getResultGroup() {
            return rg;
        }
    }
}
