package qsbk.app.doll.model;

public class GiftRankItem {
    public long id;
    public long source;
    public String avatar;
}
