/*
 * Serializable user record with identity, origin, display name, avatar URL, level and admin
 * marker.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class User implements Serializable {

    public long id;
    public long origin;
    public String name;
    public String headurl;
    public int level;
    public int is_admin;

    public long getOriginId() {
        return id;
    }

    public long getOrigin() {
        return origin;
    }
}
