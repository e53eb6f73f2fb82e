/*
 * Holds a peer's host, display name and optional alias as a serializable value whose identity is
 * the host alone: equals and hashCode compare only host, so two entries with the same host but
 * different names count as the same peer.
 */
package app.model;

import java.io.Serializable;
import java.util.Objects;

public class PeerAddress implements Serializable {
    public String host;
    public String name;
    public String alias;
    public PeerAddress(String host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj || PeerAddress.class != obj.getClass()) {
            return false;
        }
        PeerAddress o = (PeerAddress)obj;
        return Objects.equals(host, o.host);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(host);
    }
}
