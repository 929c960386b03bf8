package site24x7.utility.netflow;

import java.util.Objects;
import java.util.StringJoiner;

import org.w3c.dom.Element;

/**
 * The class represents Protocol object used in NetFlow verification.
 * <p>
 * Applications refer to protocols by their protocol id.
 */
class Protocol {
    private Integer protocolId;
    private String protocolName;
    
    public Protocol(Integer protocolId, String protocolName) {
        this.protocolId = protocolId;
        this.protocolName = protocolName;
    }
    
    public Protocol(Element protocolDefinitionElement) {
        this.protocolId = Integer.valueOf(protocolDefinitionElement.getAttribute("PROT_ID"));
        this.protocolName = protocolDefinitionElement.getAttribute("PROTOCOLNAME");
    }
    
    /**
     * Clones from existing instance that can be later modified and used in-place of that.
     * @param that The reference Protocol instance for cloning
     */
    private Protocol(Protocol that) {
        this.protocolId = that.protocolId;
        this.protocolName = that.protocolName;
    }
    
    public Integer getProtocolId() {
        return protocolId;
    }
    
    public String getProtocolName() {
        return protocolName;
    }
    
    public void setProtocolId(Integer protocolId) {
        this.protocolId = protocolId;
    }
    
    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }
    
    /**
     * Checks if this Protocol instance has the same protocol id as the passed one.
     * @param o The object to compare with
     * @return true if they represent the same protocol; otherwise, false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Protocol)) return false;
        Protocol that = (Protocol) o;
        return Objects.equals(this.protocolId, that.protocolId);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(protocolId);
    }
    
    @Override
    public String toString() {
        return new StringJoiner(", ", Protocol.class.getSimpleName() + "[", "]")
                .add("protocolId=" + protocolId)
                .add("protocolName='" + protocolName + "'")
                .toString();
    }
    
    /**
     * @return Cloned Protocol instance.
     */
    @Override
    protected Protocol clone() {
        return new Protocol(this);
    }
    
}
