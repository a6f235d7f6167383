/*
 * Read-only accessors over the inherited content m for bet and bet-result messages; each returns
 * 0, false or null when m, or the role for the role accessors, is absent. isWin holds only when w
 * is exactly 1.
 */
package qsbk.app.live.model;

/** Types 46 bet (a user's bet, relayed) and 47 bet result; content keys in LiveGameMessage. */
public class GameBetMessage extends LiveGameMessage {

    public RoleBetData getGameRole() {
        return m != null ? m.r : null;
    }

    public long getRoleId() {
        return getGameRole() != null ? m.r.id : 0;
    }

    public long getGameRoleBetTotal() {
        return getGameRole() != null ? m.r.t : 0;
    }

    public boolean isWin() {
        return m != null && m.w == 1;
    }

    public long getWinNum() {
        return m != null ? m.wn : 0;
    }

    public long getBalance() {
        return m != null ? m.b : 0;
    }

    public String getAnchorResult() {
        return m != null ? m.ar : null;
    }
}
