/*
 * Builds the outgoing bet message: the superclass receives type 46 and the user id, and the
 * constructor fills content m with the game, the round, a role object holding only the role id,
 * and the chip option id.
 */
package qsbk.app.live.model;

import qsbk.app.doll.model.OutgoingMessage;

/** p 46: {"p":46,"i":userId,"ci":..,"m":{"g":gameId,"gr":roundId,"r":{"id":roleId},"o":optionId}} */
public class GameBetRequest extends OutgoingMessage {

    /**
     * Content carried under the key m, filled completely by the constructor.
     */
    public Content m;

    public GameBetRequest(long userId, long gameId, long roundId, long roleId, long optionId) {
        super(46, userId);
        m = new Content();
        m.g = gameId;
        m.gr = roundId;
        m.r = new Role();
        m.r.id = roleId;
        m.o = optionId;
    }

    public static class Content {
        public long g;
        public long gr;
        public Role r;
        public long o;
    }

    public static class Role {
        public long id;
    }
}
