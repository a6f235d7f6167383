/*
 * Wraps the GameBetRequest constructor, passing the arguments through in the same order.
 */
package qsbk.app.live.model;

public class GameMessageFactory {

    public static GameBetRequest createGameBetMessage(long userId, long gameId, long roundId, long roleId, long optionId) {
        return new GameBetRequest(userId, gameId, roundId, roleId, optionId);
    }
}
