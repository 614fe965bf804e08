/*
 * Serializable base entity; getId falls back to uname, while equality and hashing use both raw
 * fields.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 带ID的基础实体, id无效时以uname作为ID
 */
public class IdBean implements Serializable {
    public long id;

    protected long uname;

    /**
     * Any id of zero or below yields uname; for example, id 0 and uname 42 gives 42.
     */
    public long getId() {
        return id > 0 ? id : uname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUname() {
        return uname;
    }

    public void setUname(long uname) {
        this.uname = uname;
    }

    /**
     * Compares the raw id and uname rather than getId, so id 0 with uname 42 is not equal to id 42
     * with uname 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdBean that = (IdBean) o;

        if (id != that.id) return false;
        return uname == that.uname;

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (uname ^ (uname >>> 32));
        return result;
    }
}
