/*
 * Serializable set of doll fields nested in a room record; the presence of this object is what
 * marks a room as a doll room.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class DollData implements Serializable {

    public String doll_pic;
    public String doll_music_url;
    public int doll_music;
    public int doll_machine_id;
    public List<String> doll_design_pics;
    public String doll_specs_pic;
    public float doll_specs_ratio;
}
