package qsbk.app.doll.model;

import qsbk.app.core.model.User;

/**
 * Doll round (86, 87, 88): op operation, rid round id, pr price, bd coins given back, f send
 * frequency, mu mic user, ch mic channel, au audio publish url, tl time limit (s), r result
 * (1 caught, 2 failed), dn doll name, dp large picture, dd describe.
 */
public class DollLotteryMessage extends LiveMessage {
    private static long sBackDiamondNum;

    public Content m;

    @Override
    public Content getLiveMessageContent() {
        return m;
    }

    public static void setBackDiamondNum(long backDiamondNum) {
        sBackDiamondNum = backDiamondNum;
    }

    public int getOperation() {
        return m.op;
    }

    public long getRoundId() {
        return m.rid;
    }

    public long getPrice() {
        return m.pr;
    }

    public long getBackDiamondNum() {
        return m.bd;
    }

    public long getFrequency() {
        return m.f;
    }

    public User getMicUser() {
        return m.mu;
    }

    public String getChannel() {
        return m.ch;
    }

    public String getAudioPublishUrl() {
        return m.au;
    }

    public int getTimeLimit() {
        return m.tl;
    }

    public int getResult() {
        return m.r;
    }

    public String getDollName() {
        return m.dn;
    }

    public String getDollLargePicture() {
        return m.dp;
    }

    public String getDollDescribe() {
        return m.dd;
    }

    public static class Content {
        public int op;
        public long rid;
        public long pr;
        public long bd;
        public long f;
        public User mu;
        public String ch;
        public String au;
        public int tl;
        public int r;
        public String dn;
        public String dp;
        public String dd;
    }
}
