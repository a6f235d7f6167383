package qsbk.app.core.model;

public class BarrageItem {

    /** type key */
    public String t;
    /** hint */
    public String h;
    /** price */
    public long p;
}
