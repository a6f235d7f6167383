package qsbk.app.live.model;

/** A round's best bet: {n user name, w amount won}. */
public class BestBetResult {

    public String n;
    public long w;
}
