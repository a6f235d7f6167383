package qsbk.app.live.model;

import java.util.List;

/** Types 42 data, 43 best bet, 44 init, 45 result, 49 start; content keys in LiveGameMessage. */
public class GameDataMessage extends LiveGameMessage {

    public long getBalance() {
        return m != null ? m.b : 0;
    }

    public List<BestBetResult> getBestBetResult() {
        return m != null ? m.bb : null;
    }

    public List<RoleBetData> getGameRoleBetData() {
        return m != null ? m.rb : null;
    }

    /** seconds */
    public long getCountDownDuration() {
        return m != null ? m.cd : 0;
    }

    /** 0 init, 1 betting, 2 result */
    public int getGameStatus() {
        return m != null ? m.gs : 0;
    }
}
