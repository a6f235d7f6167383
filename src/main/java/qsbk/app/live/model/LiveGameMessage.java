package qsbk.app.live.model;

import java.util.List;

import qsbk.app.doll.model.LiveMessage;

/**
 * Game messages of the room socket (p 42 data, 43 best bet, 44 init, 45 result, 46 bet, 47 bet result, 49 start).
 * Every type carries the same content m (absent keys are 0 / null):
 *   g  game id (4 roll table)          gr round id
 *   b  the receiver's balance (42, 47)  bb best bets [{n name, w win amount}] (43)
 *   rb roles [{id role id 1..6, me own bet, t total bet, gs {rg [slot index the table stops on]}}] (42, 44, 45, 49)
 *   cd countdown seconds (44, 49)       gs game status 0 init / 1 betting / 2 result (49)
 *   r  the bet's role {id, me, t} (46, 47)   o chip option id (46)
 *   w  1 won (47)    wn amount won (47)    ar anchor result text (47)
 * e.g. {"p":46,"i":12,"o":1,"m":{"g":4,"gr":88,"r":{"id":3,"t":1200},"o":2}}
 */
public class LiveGameMessage extends LiveMessage {

    public GameContent m;

    @Override
    public Object getLiveMessageContent() {
        return m;
    }

    public long getGameId() {
        return m != null ? m.g : 0;
    }

    public long getGameRoundId() {
        return m != null ? m.gr : 0;
    }

    public static class GameContent {
        public long g;
        public long gr;
        public long b;
        public List<BestBetResult> bb;
        public List<RoleBetData> rb;
        public long cd;
        public int gs;
        public RoleBetData r;
        public long o;
        public int w;
        public long wn;
        public String ar;
    }
}
