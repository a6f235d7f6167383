/*
 * Callbacks a BaseWebSocketClient makes on the main thread: parsed messages, opens, closes and
 * errors.
 */
package qsbk.app.core.utils.websocket.listener;

public interface OnMessageListener {

    void onReceiveMessage(Object message);

    void onConnect();

    void onDisconnect(int code, String reason);

    void onError(Exception e);
}
