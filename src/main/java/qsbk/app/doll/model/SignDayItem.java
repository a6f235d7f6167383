package qsbk.app.doll.model;

public class SignDayItem {
    public int day;
    public long reward;
}
