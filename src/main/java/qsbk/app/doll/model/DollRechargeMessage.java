package qsbk.app.doll.model;

/**
 * Recharge notice (201).
 */
public class DollRechargeMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
