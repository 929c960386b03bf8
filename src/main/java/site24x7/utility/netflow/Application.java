package site24x7.utility.netflow;

import java.util.Objects;
import java.util.StringJoiner;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class represents Application object used in NetFlow verification.
 */
class Application {
    private Long appId;
    private String appName;
    private Long appGroupId;
    private Integer protocolId;
    private Integer port;
    private Integer endPort;
    
    public Application(JSONObject json) {
        this.appId = json.getLong("id");
        this.appGroupId = json.getLong("app_group_id");
        this.appName = json.getString("name");
        this.protocolId = json.getInt("prot_id");
        this.port = json.getInt("port");
        this.endPort = json.getInt("end_port");
    }
    
    /**
     * Inflates this Application instance from an existing ApplicationNames element of OpManager.
     * @param appId The id assigned to this application
     * @param appDefinitionElement The ApplicationNames element to read from
     */
    public Application(Long appId, Element appDefinitionElement) {
        this.appId = appId;
        this.appGroupId = null;
    
        this.appName = appDefinitionElement.getAttribute("APP_NAME");
        this.protocolId = Integer.parseInt(appDefinitionElement.getAttribute("PROT_ID"));
        this.port = Integer.parseInt(appDefinitionElement.getAttribute("PORT"));
        this.endPort = Integer.parseInt(appDefinitionElement.getAttribute("END_PORT"));
    }
    
    public Application(Long appId, String appName, Long appGroupId, Integer protocolId, Integer port, Integer endPort) {
        this.appId = appId;
        this.appGroupId = appGroupId;
        this.appName = appName;
        this.protocolId = protocolId;
        this.port = port;
        this.endPort = endPort;
    }
    
    /**
     * Clones from existing instance that can be later modified and used in-place of that.
     * @param that The reference Application instance for cloning
     */
    private Application(Application that) {
        this.appId = that.appId;
        this.appGroupId = that.appGroupId;
        this.appName = that.appName;
        this.protocolId = that.protocolId;
        this.port = that.port;
        this.endPort = that.endPort;
    }
    
    /**
     * Converts this Application instance to an ApplicationNames element for OpManager.
     * @param document The parent document used by parser
     * @return The ApplicationNames element
     */
    public Element toApplicationNameElement(Document document) {
        Element newElement = document.createElement("ApplicationNames");
        newElement.setAttribute("APP_NAME", this.appName);
        newElement.setAttribute("PROT_ID", this.protocolId.toString());
        newElement.setAttribute("PORT", this.port.toString());
        newElement.setAttribute("END_PORT", this.endPort.toString());
        return newElement;
    }
    
    /**
     * Converts this Application instance to a JSON object for Site24x7
     * @return The JSON object with id, app_group_id, name, prot_id, port and end_port
     */
    public JSONObject toJsonObject() {
        return new JSONObject()
                .put("id", this.appId)
                .put("app_group_id", this.appGroupId)
                .put("name", this.appName)
                .put("prot_id", this.protocolId)
                .put("port", this.port)
                .put("end_port", this.endPort);
    }
    
    public Long getAppId() {
        return appId;
    }
    
    public String getAppName() {
        return appName;
    }
    
    public Long getAppGroupId() {
        return appGroupId;
    }
    
    public Integer getProtocolId() {
        return protocolId;
    }
    
    public Integer getPort() {
        return port;
    }
    
    public Integer getEndPort() {
        return endPort;
    }
    
    public void setAppId(Long appId) {
        this.appId = appId;
    }
    
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public void setAppGroupId(Long appGroupId) {
        this.appGroupId = appGroupId;
    }
    
    public void setProtocolId(Integer protocolId) {
        this.protocolId = protocolId;
    }
    
    public void setPort(Integer port) {
        this.port = port;
    }
    
    public void setEndPort(Integer endPort) {
        this.endPort = endPort;
    }
    
    /**
     * Checks if this Application instance has the same protocol and port range as the passed one.
     * @param o The object to compare with
     * @return true if they represent the same application; otherwise, false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Application)) return false;
        Application that = (Application) o;
        return Objects.equals(this.protocolId, that.protocolId) &&
                Objects.equals(this.port, that.port) &&
                Objects.equals(this.endPort, that.endPort);
    }
    
    /**
     * @return The hash code of this Application instance
     */
    @Override
    public int hashCode() {
        return Objects.hash(protocolId, port, endPort);
    }
    
    @Override
    public String toString() {
        return new StringJoiner(", ", Application.class.getSimpleName() + "[", "]")
                .add("appId=" + appId)
                .add("appName='" + appName + "'")
                .add("appGroupId=" + appGroupId)
                .add("protocolId=" + protocolId)
                .add("port=" + port)
                .add("endPort=" + endPort)
                .toString();
    }
    
    /**
     * @return Cloned Application instance.
     */
    @Override
    protected Application clone() {
        return new Application(this);
    }
    
}
