/*
 * Patches a product installation's configuration files in place, one public method per file or
 * kind of edit, and main runs them in order against a base directory given as the first argument.
 * Most methods build a path from the shared static initial_path and log and skip when the file is
 * missing. Otherwise they parse it into a DOM through parseFile, change attributes or elements,
 * and write it back through saveFile. A few rewrite plain text or a Properties file instead.
 * changeRestapiFile passes its in-memory document to two helpers that also patch
 * security-netflow.xml and security-topo.xml before it serializes the result.
 */
package site24x7.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

import site24x7.utility.netflow.VerifyNetFlowConfiglets;
import site24x7.utility.netflow.VerifyNetFlowTemplates;

/**
 * All members are static and share initial_path, so the class works only as a sequence of calls
 * made after main has set that field; there is no instance state. Apart from the RestApi chain and
 * the order main imposes, the methods do not depend on each other.
 */
public class ChangeConfig {

    /**
     * Installation root that every file path is built from, set only in main from args[0]. It must
     * be set before any other method runs: while it is null, string concatenation turns it into
     * the text null, so every path resolves under a relative directory of that name.
     */
    private static String initial_path;
    /**
     * One java.util.logging logger for the whole run. SEVERE is used for failures and also for
     * several skip and success messages in the RestApi helpers, so the level alone does not tell
     * the outcome.
     */
    private static final Logger CONFIGLOGGER = Logger.getLogger(ChangeConfig.class.getName());

    /**
     * Parses with a default DocumentBuilderFactory, which is not namespace-aware unless
     * configured. Any failure is swallowed, whether the file is missing, unreadable or malformed:
     * the method logs the file name without the exception detail and returns null.
     * updateWLCSettings, updateEhCacheEntries and changeGraphPollIntervals test for null. Most
     * other callers call getElementsByTagName straight away, so a null document makes that call
     * throw a NullPointerException, which their own catch logs, and the file is left untouched.
     */
    public static Document parseFile(final File file) {
        try {
            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
            return dbuilder.parse(file);
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while handling the file " + file);
            return null;
        }
    }

    /**
     * Writes doc to path with an identity Transformer, which copies the tree as it is. The
     * document is marked standalone just before serialization. Any failure is logged with its
     * stack trace and rethrown as IllegalStateException. Each caller wraps its call in a catch of
     * Exception, so the rethrow ends in that caller's log line instead of escaping the method.
     */
    public static void saveFile(final Document doc, final String path) {
        try {
            final Transformer t = TransformerFactory.newInstance().newTransformer();
            doc.setXmlStandalone(true);
            // FileOutputStream truncates an existing file on open. Try-with-resources closes the
            // stream whether or not transform completes.
            try (FileOutputStream outputStream = new FileOutputStream(path)) {
                t.transform(new DOMSource(doc), new StreamResult(outputStream));
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while writing" + path, e);
            throw new IllegalStateException("Could not write " + path, e);
        }
    }

    /**
     * Sets the PROPVAL of two WLCSettings entries, chosen by their PROPNAME, to fixed values and
     * saves the file. It checks for a null document and logs a parse failure rather than letting a
     * NullPointerException reach the catch.
     */
    public static void updateWLCSettings() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "WLCSettings.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "WLCSettings.xml file found");
                final Document doc = parseFile(file);
                if (doc != null) {
                    final NodeList wlcSettingsNodeList = doc.getElementsByTagName("WLCSettings");
                    // changedElement counts matches so the scan can stop once two values have been
                    // set. It does not record which name matched. With entries named
                    // [WLC_DISCOVERY_INTERVAL, WLC_DISCOVERY_INTERVAL, WLC_AP_DISCOVERY_INTERVAL],
                    // the count reaches 2 at index 1 and index 2 is never examined.
                    int changedElement = 0;

                    for (int i = 0; i < wlcSettingsNodeList.getLength(); i++) {

                        // The limit is tested at the top of the next iteration, so the break and
                        // its count log run only when more entries follow the second match. If the
                        // second match is the last WLCSettings element, the loop ends normally and
                        // the count is not logged.
                        if (changedElement >= 2) {
                            CONFIGLOGGER.info("[WLCSettings.xml]: Total Elements changed: " + changedElement);
                            break;
                        }

                        final Node wlcSettingsNode = wlcSettingsNodeList.item(i);
                        if (wlcSettingsNode.getNodeType() == Node.ELEMENT_NODE) {
                            final Element wlcSettingsElement = (Element) wlcSettingsNode;
                            final String attribute = wlcSettingsElement.getAttribute("PROPNAME");
                            if (attribute.equals("WLC_DISCOVERY_INTERVAL")) {
                                wlcSettingsElement.setAttribute("PROPVAL", "3600000");
                                changedElement++;
                            }
                            if (attribute.equals("WLC_AP_DISCOVERY_INTERVAL")) {
                                wlcSettingsElement.setAttribute("PROPVAL", "14400000");
                                changedElement++;
                            }
                        }
                    }
                    // Saved even when no entry matched, so the file is rewritten by the serializer
                    // on every run.
                    saveFile(doc, path);
                    CONFIGLOGGER.log(Level.INFO, "[WLCSettings.xml]: Updated Successfully");
                }
                else {
                    CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                    CONFIGLOGGER.log(Level.SEVERE, "WLCSettings.xml is not parsed properly");
                }
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "WLCSettings.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing WLCSettings.xml", e);
        }
    }

    /**
     * Sets the heap entry count of one ehcache cache, found by its alias attribute, to newEntries.
     * Only the first cache with that alias is considered. Within it, only the first resources
     * descendant and the first heap under that are used. The heap element's whole text content is
     * replaced, so any child nodes inside heap are dropped. main calls this with PolledDataCache
     * and 1000000, which is written as the text 1000000.
     */
    public static void updateEhCacheEntries(final String cacheAlias, final int newEntries) {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "ehcache.xml";
            final File file = new File(path);

            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "ehcache.xml file found");
                final Document doc = parseFile(file);
                if (doc != null) {
                    boolean cacheFound = false;
                    final NodeList cacheNodeList = doc.getElementsByTagName("cache");

                    for (int i = 0; i < cacheNodeList.getLength(); i++) {
                        final Node cacheNode = cacheNodeList.item(i);
                        if (cacheNode.getNodeType() == Node.ELEMENT_NODE) {
                            final Element cacheElement = (Element) cacheNode;
                            final String alias = cacheElement.getAttribute("alias");

                            // The alias test is exact and case-sensitive. A cache element without
                            // an alias attribute never equals a real alias.
                            if (cacheAlias.equals(alias)) {
                                cacheFound = true;

                                final NodeList resourcesNodes = cacheElement.getElementsByTagName("resources");
                                if (resourcesNodes.getLength() > 0) {
                                    final Element resourcesElement = (Element) resourcesNodes.item(0);
                                    final NodeList heapNodes = resourcesElement.getElementsByTagName("heap");

                                    if (heapNodes.getLength() > 0) {
                                        final Element heapElement = (Element) heapNodes.item(0);
                                        heapElement.setTextContent(String.valueOf(newEntries));
                                        CONFIGLOGGER.info("[ehcache.xml]: " + cacheAlias + " heap entries changed to " + newEntries);
                                    }
                                }
                                // The break fires on the first alias match even when no resources
                                // or heap element is found. In that case cacheFound is true, so no
                                // warning is logged although nothing changed.
                                break;
                            }
                        }
                    }
                    if (!cacheFound) {
                        CONFIGLOGGER.log(Level.WARNING, "[ehcache.xml]: Cache with alias '" + cacheAlias + "' not found");
                    }
                    // The document is written back even when the alias was not found, and the
                    // success line is logged in both cases.
                    saveFile(doc, path);
                    CONFIGLOGGER.log(Level.INFO, "[ehcache.xml]: Updated Successfully");
                }
                else {
                    CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                    CONFIGLOGGER.log(Level.SEVERE, "ehcache.xml is not parsed properly");
                }
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "ehcache.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while changing ehcache.xml for cache: " + cacheAlias, e);
        }
    }

    /**
     * Appends propertyLine to threads.conf. FileWriter's append flag keeps the existing content,
     * and println adds the platform line separator after the text. There is no check for an
     * identical existing line, so each run appends another copy. main passes a value that begins
     * with a newline, so the entry starts on a fresh line even when the file lacks a trailing
     * newline, and leaves a blank line when it has one.
     */
    public static void addLineToThreadsConf(final String propertyLine) {

        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "threads.conf";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "threads.conf file found");
                // Closing the PrintWriter flushes it and closes the FileWriter beneath it, so the
                // line is on disk before the success message below.
                try (FileWriter fw = new FileWriter(file, true); PrintWriter pw = new PrintWriter(fw)) {
                    pw.println(propertyLine);
                    CONFIGLOGGER.info("[threads.conf]: Added line - " + propertyLine);
                }
                CONFIGLOGGER.log(Level.INFO, "[threads.conf]: Updated Successfully");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "threads.conf not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while updating threads.conf", e);
        }
    }

    /**
     * Sets pollinterval to 300 on every IntfMonitorValues and DefaultTemplateValues element,
     * handling the two tag names in list order. There is no null check on the parsed document.
     * When parseFile fails, the first getElementsByTagName call throws, the catch logs without the
     * stack trace, and the file is not written. The two info lines are logged whether or not any
     * element matched.
     */
    public static void changeIntfTemplateDefinitionFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "IntfTemplateDefinition.xml";
            final ArrayList<String> tagname = new ArrayList<String>();
            tagname.add("IntfMonitorValues");
            tagname.add("DefaultTemplateValues");
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "IntfTemplateDefinition.xml file found");
                final Document doc = parseFile(file);
                for (int j = 0; j < tagname.size(); j++) {
                    final String val = tagname.get(j);
                    // getElementsByTagName searches the whole document in document order, so
                    // matching elements at any depth are changed. Its results are always elements,
                    // so the node-type test below always passes.
                    final NodeList list = doc.getElementsByTagName(val);
                    for (int i = 0; i < list.getLength(); i++) {
                        final Node cur_node = list.item(i);
                        if (cur_node.getNodeType() == Node.ELEMENT_NODE) {
                            final Element element = (Element) cur_node;
                            element.setAttribute("pollinterval", "300");
                        }
                    }
                }
                CONFIGLOGGER.info("[IntfTemplateDefinition.xml]:In IntfMonitorValues pollinterval changed to 300");
                CONFIGLOGGER.info("[IntfTemplateDefinition.xml]:In DefaultTemplateValues pollinterval changed to 300");
                saveFile(doc, path);
                CONFIGLOGGER.log(Level.INFO, "IntfTemplateDefinition changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "IntfTemplateDefinition.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing IntfTemplateDefinition.xml");
        }
    }

    /**
     * Edits every LOG_USER element: removes its LOGGER_NAME attribute and, when its FileName is
     * one of the five listed names, sets FileCount to 10. ArrayList.contains compares with
     * String.equals, so the FileName match is exact and case-sensitive. Removing an absent
     * attribute changes nothing in DOM, so a rerun leaves the already-edited elements as they are,
     * though the file is rewritten.
     */
    public static void changeLoggingParameters() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "logging_parameters.conf";
            final ArrayList<String> names = new ArrayList<String>();
            names.add("Wmi_Jni.txt");
            names.add("Wmi_Script.txt");
            names.add("Wmi_Script_EventLog.txt");
            names.add("diagnosticsErr.txt");
            names.add("sqlbulkcopy_log.txt");
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "logging_parameters file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("LOG_USER");
                for (int i = 0; i < list.getLength(); i++) {

                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) new_node;
                        // The removal runs before the FileName check and applies to every LOG_USER
                        // element, whether or not its FileName is listed.
                        element.removeAttribute("LOGGER_NAME");
                        if (names.contains(element.getAttribute("FileName"))) {
                            element.setAttribute("FileCount", "10");
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[logging_paramters.conf]: LOGGER_NAME removed for every tag");
                CONFIGLOGGER.info("[logging_paramters.conf]: File_count changed to 10 for some tags");
                CONFIGLOGGER.log(Level.INFO, "logging_parameters.conf changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "logging parameters.conf not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changin Logging_parameters.conf");
        }
    }

    /**
     * Sets pollingPeriod to 300 on every DATA_COLLECTION element at any depth and saves. Existing
     * values are overwritten without comparison, so the file is rewritten on each run even when
     * nothing differs.
     */
    public static void changePolling() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "Polling.conf";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "polling.conf file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("DATA_COLLECTION");
                for (int i = 0; i < list.getLength(); i++) {

                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) new_node;
                        element.setAttribute("pollingPeriod", "300");
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[polling.conf]: pollingperiod changed to 300 for all tagnames");
                CONFIGLOGGER.log(Level.INFO, "Polling.conf changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "Polling.conf not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Error occured while changing polling.conf");
        }
    }

    /**
     * Sets CLEANUPINTERVAL on each DatabaseMaintenance element according to its TABLETYPE. RAW,
     * HOURLY and DAILY get 1 and EVENTS gets 2. Any other type, or an element without a TABLETYPE
     * attribute, is left as it is. Matching is case-sensitive, so a type written raw keeps its
     * interval.
     */
    public static void changeDatabaseMaintenanceFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "DatabaseMaintenance.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "DatabaseMaintenance.xml file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("DatabaseMaintenance");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) new_node;
                        final String type = element.getAttribute("TABLETYPE");
                        if (type.equals("RAW") || type.equals("HOURLY") || type.equals("DAILY")) {
                            element.setAttribute("CLEANUPINTERVAL", "1");
                        }
                        else if (type.equals("EVENTS")) {
                            element.setAttribute("CLEANUPINTERVAL", "2");
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[DatabaseMaintenance.xml]: CLEANUPINTERVAL changed to minimum respective values");
                CONFIGLOGGER.log(Level.INFO, "DatabaseMaintenance.xml changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "DatabaseMaintenance.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception while changing DatabaseMaintenance.xml");
        }
    }

    /**
     * Points the first Connector at port 8060 and the loopback address 127.0.0.1. When
     * isChangeBackup is false the file is conf/server.xml; when true it is the server_xml_bkp copy
     * cs_server.xml. For the backup copy it also sets redirectPort to 8060 on the first Connector,
     * only when that attribute already exists, and sets port 8060 on the second Connector.
     * Connectors are chosen by position in document order, not by protocol, so reordering them in
     * the file changes which one is edited.
     */
    public static void changeServerFile(final boolean isChangeBackup) {

        try {
            String path = "";
            if (isChangeBackup) {
                path = initial_path + File.separator + "server_xml_bkp" + File.separator + "cs_server.xml";
            }
            else {
                path = initial_path + File.separator + "conf" + File.separator + "server.xml";
            }
	    String address = "127.0.0.1";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "Server.xml found file found");
                final Document doc = parseFile(file);
                final NodeList connector_list = doc.getElementsByTagName("Connector");
                // item(0) is null when the file has no Connector. getNodeType then throws into the
                // catch, and nothing is written.
                Node connector_node = connector_list.item(0);
                if (connector_node.getNodeType() == Node.ELEMENT_NODE) {
                    final Element element = (Element) connector_node;
                    element.setAttribute("port", "8060");
                    element.setAttribute("address", address);
                    if (isChangeBackup && element.hasAttribute("redirectPort")) {
                        element.setAttribute("redirectPort", "8060");
                    }
                }
                if (isChangeBackup) {
                    // With only one Connector, item(1) is null and this step throws after the
                    // first connector was edited in memory. saveFile comes later, so the file
                    // stays as it was.
                    connector_node = connector_list.item(1);
                    if (connector_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) connector_node;
                        element.setAttribute("port", "8060");
                    }
                }
                
                CONFIGLOGGER.info("[server.xml]:port is changed to 8060 in connector is changed ");
                saveFile(doc, path);
                CONFIGLOGGER.log(Level.INFO, "server.xml changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "Server.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception while changing server.xml");
        }
    }

    /**
     * Parses RestApi.xml with its own DocumentBuilder rather than parseFile, because that
     * builder's DOMImplementation is reused below for DOM Load and Save serialization. For each
     * RestApiOperation it enables EXPOSED_API where it was false and sets AUDITLOG from METHOD. It
     * also makes sure a direct RestApiProperty child named ALLOW_MOBILE_APP_REQ exists. The two
     * add-helpers then change the same in-memory document, and the file is written only after both
     * return, so all their additions land in one write.
     */
    public static void changeRestapiFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "RestApi.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "Restapi.xml file found");
                final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
                final Document doc = dbuilder.parse(file);
                final NodeList changeList = doc.getElementsByTagName("RestApiOperation");
                int count = 0;
                for (int i = 0; i < changeList.getLength(); i++) {
                    final Node newnode = changeList.item(i);
                    if (newnode.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) newnode;
                        // Only the literal value false is flipped. An operation without an
                        // EXPOSED_API attribute is not given one.
                        if (element.getAttribute("EXPOSED_API").equals("false")) {
                            element.setAttribute("EXPOSED_API", "true");
                            count++;
                        }
                        // The comparison is case-sensitive. An operation with METHOD post ends
                        // with AUDITLOG true; with METHOD POST or get it takes the else branch and
                        // ends with AUDITLOG false.
                        if (element.getAttribute("METHOD").equals("post")) {
                            element.setAttribute("AUDITLOG", "true");
                        }
                        else {
                            element.setAttribute("AUDITLOG", "false");
                        }
                    }
                    // The flag is reset for each operation, and only direct children are
                    // inspected, so a deeper RestApiProperty does not count. An existing
                    // ALLOW_MOBILE_APP_REQ property keeps its PROP_VALUE. Only a missing one is
                    // appended, with PROP_VALUE true, so repeated runs do not add duplicates.
                    boolean istagPresent = false;
                    if (newnode.hasChildNodes()) {

                        final NodeList childNodes = newnode.getChildNodes();
                        for (int j = 0; j < childNodes.getLength(); j++) {

                            final Node childNode = childNodes.item(j);
                            if (childNode.getNodeName().equals("RestApiProperty")) {
                                // The name test rules out whitespace text nodes, whose node name
                                // is #text, so the cast only ever sees elements.
                                final Element element = (Element) childNode;
                                if (element.hasAttribute("PROP_NAME") && element.getAttribute("PROP_NAME").equals("ALLOW_MOBILE_APP_REQ")) {
                                    istagPresent = true;
                                }
                            }
                        }
                    }
                    if (!istagPresent) {
                        final Element element = doc.createElement("RestApiProperty");
                        element.setAttribute("PROP_NAME", "ALLOW_MOBILE_APP_REQ");
                        element.setAttribute("PROP_VALUE", "true");
                        newnode.appendChild(element);
                    }
                }
                // Both helpers see the operations as already modified by the loop above.
                // addNetflowUnifiedDcRestApi deep-clones an existing operation, so its copy
                // carries the AUDITLOG, EXPOSED_API and ALLOW_MOBILE_APP_REQ values set there. The
                // two operations created in addLayer2InventoryRestApi carry only the attributes
                // that helper sets.
                addNetflowUnifiedDcRestApi(doc);
                addLayer2InventoryRestApi(doc);
                // The cast assumes the parser's DOMImplementation also implements
                // DOMImplementationLS. If it does not, ClassCastException goes to the catch before
                // the output file is opened.
                final DOMImplementationLS domImplementationLS = (DOMImplementationLS) dbuilder.getDOMImplementation();
                final LSOutput lsOutput = domImplementationLS.createLSOutput();
                final FileOutputStream outputStream = new FileOutputStream(path);
                try {
                    lsOutput.setByteStream(outputStream);
                    final LSSerializer lsSerializer = domImplementationLS.createLSSerializer();
                    lsSerializer.write(doc, lsOutput);
                }
                finally {
                    outputStream.close();
                }
                CONFIGLOGGER.info("[Restapi.xml]:EXPOSED_API change to true (Enabled)");
                CONFIGLOGGER.info("[Restapi.xml]:AUDIT_LOG change to false (Disabled)");
                CONFIGLOGGER.log(Level.INFO, "Restapi.xml changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "Restapi.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception while changing RestApi.xml");
        }
    }

    /**
     * Adds a /s247 RestApiConfig with a getUnifiedData operation to the given document, in memory
     * only; the caller writes it. changeSecurityNetflowXml runs first and unconditionally, so the
     * matching url entry is ensured even when the API already exists here; that method has its own
     * duplicate check. The absolute XPath means only a RestApiConfig directly under the
     * RESTAPI-CONF root counts as present.
     */
    public static void addNetflowUnifiedDcRestApi(final Document restApi) {
        try {
            changeSecurityNetflowXml();
            if (XPathFactory.newInstance().newXPath().evaluate("/RESTAPI-CONF/RestApiConfig[@MODULEPATH='/s247']", restApi, XPathConstants.NODE) != null) {
                CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : Netflow Unified Dc Api already present, skipping");
                return;
            }
            final NodeList restApiConfNodes = restApi.getElementsByTagName("RESTAPI-CONF");
            // The new data source and config are appended to the first RESTAPI-CONF element, which
            // the absolute XPath above expects to be the document root.
            final Element restApiConf = (Element) restApiConfNodes.item(0);
            // One above the largest existing HANDLERID, so the data source and the module mapping
            // created below both refer to a handler id that no other data source uses.
            final String handlerId = getHandlerId(restApiConf);
            final Element netflowApiDataSource = restApi.createElement("RestApiDataSource");
            netflowApiDataSource.setAttribute("CLASSNAME", "com.adventnet.netflow.flow.util.NetworkModuleApiHandler");
            netflowApiDataSource.setAttribute("HANDLERID", handlerId);
            netflowApiDataSource.setAttribute("DESCRIPTION", "This Api is used by Site24x7 Network Team");
            restApiConf.appendChild(netflowApiDataSource);
            final Element netflowApiConfig = restApi.createElement("RestApiConfig");
            netflowApiConfig.setAttribute("MODULEPATH", "/s247");
            final Element netflowApiModuleMapping = restApi.createElement("RestApiModuleMapping");
            netflowApiModuleMapping.setAttribute("HANDLERID", handlerId);
            netflowApiModuleMapping.setAttribute("VERSION", "v2");
            // The new operation copies getFlowCountDetails from the NFA module. The deep clone
            // keeps its attributes and children, such as permissions and properties, and then only
            // NAME is changed. Its parent RestApiProductContext and grandparent ApiModuleToProduct
            // are cloned shallowly. They keep their attributes but none of their other operations,
            // so the new config holds exactly one operation.
            final Node referenceNode = getReferenceRestApiNode(restApi);
            final Element netflowRestApiOperation = (Element) referenceNode.cloneNode(true);
            netflowRestApiOperation.setAttribute("NAME", "getUnifiedData");
            final Element netflowRestApiProductContext = (Element) referenceNode.getParentNode().cloneNode(false);
            final Element netflowApiModuleToProduct = (Element) referenceNode.getParentNode().getParentNode().cloneNode(false);
            // Appending builds RestApiConfig holding RestApiModuleMapping and ApiModuleToProduct,
            // which holds RestApiProductContext, which holds the operation. The clones start
            // without a parent, so attaching them leaves the originals under /nfadevice in place.
            restApiConf.appendChild(netflowApiConfig);
            netflowApiConfig.appendChild(netflowApiModuleMapping);
            netflowApiConfig.appendChild(netflowApiModuleToProduct);
            netflowApiModuleToProduct.appendChild(netflowRestApiProductContext);
            netflowRestApiProductContext.appendChild(netflowRestApiOperation);
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : Netflow Unified Dc Api added successfully to RestApi.xml");
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while adding netflow api in RestApi.xml");
        }
    }

    /**
     * Adds two operations, addLayer2InventoryMap and discoverLayer2InventoryMap, beside the
     * existing addLayer2Map operation, then patches security-topo.xml. If either new name already
     * exists, the method returns before any change, including to security-topo.xml, so that file
     * is patched only on the run that adds the operations. If no addLayer2Map exists, it logs and
     * returns with nothing changed.
     */
    public static void addLayer2InventoryRestApi(final Document restApi) {
        try {
            Element reference = null;
            final NodeList operations = restApi.getElementsByTagName("RestApiOperation");
            for (int i = 0; i < operations.getLength(); i++) {
                // Items from getElementsByTagName are elements, so the cast holds. When several
                // operations are named addLayer2Map, the last one in document order becomes the
                // reference.
                final Element operation = (Element) operations.item(i);
                final String name = operation.getAttribute("NAME");
                if ("addLayer2InventoryMap".equals(name) || "discoverLayer2InventoryMap".equals(name)) {
                    CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : Layer2 inventory api already present, skipping");
                    return;
                }
                if ("addLayer2Map".equals(name)) {
                    reference = operation;
                }
            }
            if (reference == null) {
                CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : addLayer2Map operation not found, layer2 inventory api not added");
                return;
            }
            // The new operations become the last children of that product context, after its
            // existing operations. Both get the same flags; the discover variant needs mapsWrite
            // as well as discoveryWrite.
            final Node productContext = reference.getParentNode();
            final Element addOperation = restApi.createElement("RestApiOperation");
            addOperation.setAttribute("NAME", "addLayer2InventoryMap");
            addOperation.setAttribute("METHOD", "post");
            addOperation.setAttribute("AUDITLOG", "true");
            addOperation.setAttribute("DEMO", "false");
            addOperation.setAttribute("EXPOSED_API", "true");
            addOperation.setAttribute("MSP_REQ_FLOW", "01");
            addOperation.setAttribute("MSP_REQ_PRIORITY", "true");
            addOperation.appendChild(createRestApiPermission(restApi, "discoveryWrite"));
            productContext.appendChild(addOperation);

            final Element discoverOperation = restApi.createElement("RestApiOperation");
            discoverOperation.setAttribute("NAME", "discoverLayer2InventoryMap");
            discoverOperation.setAttribute("METHOD", "post");
            discoverOperation.setAttribute("AUDITLOG", "true");
            discoverOperation.setAttribute("DEMO", "false");
            discoverOperation.setAttribute("EXPOSED_API", "true");
            discoverOperation.setAttribute("MSP_REQ_FLOW", "01");
            discoverOperation.setAttribute("MSP_REQ_PRIORITY", "true");
            discoverOperation.appendChild(createRestApiPermission(restApi, "discoveryWrite"));
            discoverOperation.appendChild(createRestApiPermission(restApi, "mapsWrite"));
            productContext.appendChild(discoverOperation);
            // security-topo.xml is patched after the in-memory RestApi changes. Its failures are
            // caught inside it, so they do not undo those changes, which changeRestapiFile writes
            // afterwards.
            changeSecurityTopoXml();
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : Layer2 inventory api added successfully to RestApi.xml");
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while adding layer2 inventory api in RestApi.xml");
        }
    }

    /**
     * Builds an unattached RestApiPermission element whose PERMISSION_ID is the fixed prefix
     * followed by the short name; for example, discoveryWrite gives
     * ITOMPermission:permission_id:discoveryWrite. The caller appends it to an operation.
     */
    private static Element createRestApiPermission(final Document restApi, final String permission) {
        final Element restApiPermission = restApi.createElement("RestApiPermission");
        restApiPermission.setAttribute("PERMISSION_ID", "ITOMPermission:permission_id:" + permission);
        return restApiPermission;
    }

    /**
     * Adds url validation entries for the two Layer2 inventory APIs to the first urls element of
     * security-topo.xml and saves. The duplicate check looks only for the add path, so when that
     * entry exists the discover entry is not added either. Both entries require authentication and
     * carry throttles with thresholds 10 and 25. Their param lists declare what each request may
     * send; for example, the discover call requires at least one long mapId.
     */
    private static void changeSecurityTopoXml() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "security-topo.xml";
            final File file = new File(path);
            if (!file.exists()) {
                CONFIGLOGGER.log(Level.SEVERE, "security-topo.xml not found, layer2 inventory api url entries not added");
                return;
            }
            CONFIGLOGGER.log(Level.INFO, "security-topo.xml file found");
            final Document document = parseFile(file);
            final NodeList existingUrls = document.getElementsByTagName("url");
            for (int i = 0; i < existingUrls.getLength(); i++) {
                final String urlPath = ((Element) existingUrls.item(i)).getAttribute("path");
                if ("/api/json/discovery/addLayer2InventoryMap".equals(urlPath)) {
                    CONFIGLOGGER.log(Level.SEVERE, "[security-topo.xml] : Layer2 inventory url already present, skipping");
                    return;
                }
            }
            // Only the first urls element is used. If the file has none, item(0) is null and the
            // appendChild below throws into the catch, so nothing is written.
            final Element urls = (Element) document.getElementsByTagName("urls").item(0);

            final Element addUrl = document.createElement("url");
            addUrl.setAttribute("path", "/api/json/discovery/addLayer2InventoryMap");
            addUrl.setAttribute("method", "POST");
            addUrl.setAttribute("api", "true");
            addUrl.setAttribute("authentication", "required");
            addUrl.appendChild(createThrottles(document, "10"));
            // Each row is an attribute name and value for createParam. This row yields a param
            // named mapName with regex layer2name, min-occurrences 1 and max-len 50.
            addUrl.appendChild(createParam(document, "mapName", new String[][] { { "regex", "layer2name" }, { "min-occurrences", "1" }, { "max-len", "50" } }));
            addUrl.appendChild(createParam(document, "mapId", new String[][] { { "type", "long" } }));
            addUrl.appendChild(createParam(document, "scheduleInterval", new String[][] { { "type", "int" } }));
            addUrl.appendChild(createParam(document, "autoDependency", new String[][] { { "regex", "^(on|off)$" } }));
            addUrl.appendChild(createParam(document, "autoDiscovery", new String[][] { { "regex", "^(on|off)$" } }));
            addUrl.appendChild(createParam(document, "discoverNow", new String[][] { { "regex", "^(true|false)$" }, { "max-occurrences", "1" } }));
            addUrl.appendChild(createParam(document, "ignoreFilter", new String[][] { { "type", "JSONArray" }, { "template", "discoveryFilter" }, { "array-size", "1-30" }, { "max-len", "-1" } }));
            addUrl.appendChild(createParam(document, "ignoreRule", new String[][] { { "type", "boolean" } }));
            addUrl.appendChild(createParam(document, "syncToBV", new String[][] { { "regex", "^(true|false)$" }, { "max-occurrences", "1" } }));
            addUrl.appendChild(createParam(document, "showLabel", new String[][] { { "regex", "^(true|false)$" }, { "max-occurrences", "1" } }));
            addUrl.appendChild(createParam(document, "showTraffic", new String[][] { { "regex", "^(true|false)$" }, { "max-occurrences", "1" } }));
            urls.appendChild(addUrl);

            final Element discoverUrl = document.createElement("url");
            discoverUrl.setAttribute("path", "/api/json/discovery/discoverLayer2InventoryMap");
            discoverUrl.setAttribute("method", "POST");
            discoverUrl.setAttribute("api", "true");
            discoverUrl.setAttribute("authentication", "required");
            discoverUrl.appendChild(createThrottles(document, "25"));
            discoverUrl.appendChild(createParam(document, "mapId", new String[][] { { "type", "long" }, { "min-occurrences", "1" } }));
            urls.appendChild(discoverUrl);

            saveFile(document, path);
            CONFIGLOGGER.log(Level.SEVERE, "[security-topo.xml] : Layer2 inventory api url entries added successfully");
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while adding layer2 inventory api in security-topo.xml");
        }
    }

    /**
     * Builds an unattached throttles element keyed on url.path, with a rolling window at APPSERVER
     * scope. It holds one throttle whose threshold comes from the caller, while duration and
     * lock-period stay at 1M.
     */
    private static Element createThrottles(final Document document, final String threshold) {
        final Element throttles = document.createElement("throttles");
        throttles.setAttribute("key", "url.path");
        throttles.setAttribute("window", "ROLLING");
        throttles.setAttribute("scope", "APPSERVER");
        final Element throttle = document.createElement("throttle");
        throttle.setAttribute("duration", "1M");
        throttle.setAttribute("threshold", threshold);
        throttle.setAttribute("lock-period", "1M");
        throttles.appendChild(throttle);
        return throttles;
    }

    /**
     * Each row of attributes is a pair: index 0 is the attribute name and index 1 its value. Rows
     * are applied in order, so a later row with the same name overwrites an earlier one, and a row
     * named name would replace the name set first. A row with fewer than two entries throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Element createParam(final Document document, final String name, final String[][] attributes) {
        final Element param = document.createElement("param");
        param.setAttribute("name", name);
        for (final String[] attribute : attributes) {
            param.setAttribute(attribute[0], attribute[1]);
        }
        return param;
    }

    /**
     * Returns one more than the largest HANDLERID among all RestApiDataSource descendants.
     * Example: ids 3, 7 and 5 give 8, and with no data sources the loop never runs and the result
     * is 1. A missing or non-numeric HANDLERID makes Integer.parseInt throw NumberFormatException,
     * which reaches addNetflowUnifiedDcRestApi's catch before anything is appended there. If the
     * largest id is Integer.MAX_VALUE, the increment wraps to a negative number.
     */
    private static String getHandlerId(final Element restApiConf) {
        int handlerId = 0;
        final NodeList restApiDataSources = restApiConf.getElementsByTagName("RestApiDataSource");
        for (int i = 0; i < restApiDataSources.getLength(); ++i) {
            final Element restApiDataSource = (Element) restApiDataSources.item(i);
            final String handlerIdString = restApiDataSource.getAttribute("HANDLERID");
            handlerId = Math.max(Integer.parseInt(handlerIdString), handlerId);
        }
        ++handlerId;
        return Integer.toString(handlerId);
    }

    /**
     * Finds getFlowCountDetails under the NFA module of the /nfadevice config by absolute XPath.
     * With XPathConstants.NODE the result is the first match in document order, or null when
     * nothing matches. In that case the caller's cloneNode call throws and its catch logs the
     * failure.
     */
    private static Node getReferenceRestApiNode(final Document restApi) throws XPathExpressionException {
        final String path = "/RESTAPI-CONF/RestApiConfig[@MODULEPATH='/nfadevice']/ApiModuleToProduct[@MODULE='NFA']/RestApiProductContext/RestApiOperation[@NAME='getFlowCountDetails']";
        return (Node) XPathFactory.newInstance().newXPath().evaluate(path, restApi, XPathConstants.NODE);
    }

    /**
     * Ensures security-netflow.xml has a GET url entry for the getUnifiedData path, appended to
     * the first urls element. The entry has required long start_time and end_time params, a
     * boolean resolve_dns with no occurrence minimum, and the NFADEparams param group. The //url
     * XPath searches the whole document, so an existing entry anywhere ends the method before any
     * write. Failures are logged here and never reach addNetflowUnifiedDcRestApi, which continues
     * with its own change.
     */
    private static void changeSecurityNetflowXml() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "security-netflow.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "security-netflow.xml file found");
                final Document document = parseFile(file);
                if (XPathFactory.newInstance().newXPath().evaluate("//url[@path='/api/json/v2/s247/getUnifiedData']", document, XPathConstants.NODE) != null) {
                    CONFIGLOGGER.log(Level.SEVERE, "[security-netflow.xml] : Netflow Unified Dc Api url already present, skipping");
                    return;
                }
                final Element urls = (Element) document.getElementsByTagName("urls").item(0);
                final Element netflowApiUrl = document.createElement("url");
                netflowApiUrl.setAttribute("path", "/api/json/v2/s247/getUnifiedData");
                netflowApiUrl.setAttribute("method", "GET");
                final Element startTimeParam = document.createElement("param");
                startTimeParam.setAttribute("name", "start_time");
                startTimeParam.setAttribute("type", "long");
                startTimeParam.setAttribute("min-occurrences", "1");
                final Element endTimeParam = document.createElement("param");
                endTimeParam.setAttribute("name", "end_time");
                endTimeParam.setAttribute("type", "long");
                endTimeParam.setAttribute("min-occurrences", "1");
                final Element resolveDnsParam = document.createElement("param");
                resolveDnsParam.setAttribute("name", "resolve_dns");
                resolveDnsParam.setAttribute("type", "boolean");
                final Element nfadeParamsGroup = document.createElement("param-group");
                nfadeParamsGroup.setAttribute("name", "NFADEparams");
                netflowApiUrl.appendChild(startTimeParam);
                netflowApiUrl.appendChild(endTimeParam);
                netflowApiUrl.appendChild(resolveDnsParam);
                netflowApiUrl.appendChild(nfadeParamsGroup);
                urls.appendChild(netflowApiUrl);
                saveFile(document, path);
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "[RestApi.xml] : Netflow Unified Dc Api added successfully to security-netflow.xml");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "security-netflow.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while changing security-netflow.xml");
        }
    }

    /**
     * Within the first properties element, sets the property named EnableUninstalltion to true and
     * ProductVersion to the constant version. Only property elements at any depth under that
     * element are visited, and names match exactly. Other properties stay unchanged. If neither
     * name exists, the file is still rewritten and both info lines are logged.
     */
    public static void changeUpdateConfFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "update_conf.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "update_conf.xml file found");
                final Document doc = parseFile(file);
                final Element element = (Element) doc.getElementsByTagName("properties").item(0);
                final NodeList confs = element.getElementsByTagName("property");
                final String version = "12.8524";
                for (int i = 0; i < confs.getLength(); i++) {
                    final Element detail = (Element) confs.item(i);
                    if (detail.getAttribute("name").equals("EnableUninstalltion")) {
                        detail.setAttribute("value", "true");
                    }
                    else if (detail.getAttribute("name").equals("ProductVersion")) {
                        detail.setAttribute("value", version);
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[update_conf.xml]:EnableUninstalltion value is set to true.");
                CONFIGLOGGER.info("[update_conf.xml]:ProductVersion value is set to " + version);
                CONFIGLOGGER.log(Level.INFO, "update_conf changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "update_conf.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "update_conf.xml not found");
        }
    }

    /**
     * Sets three kinds of interval to 300. timeinterval is set on the first POLLDATATEMPLATE of
     * each GRAPHDETAILS under the first GraphInfoData element. pollinterval is set on every
     * CategoryPollInterval and dtinterval on every DevicePackageToGraph anywhere in the document.
     * All three passes change only the in-memory document, and the single saveFile at the end
     * writes them together.
     */
    public static void changeGraphInfoDataFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "GraphInfoData.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "graphdata.xml file found");
                final Document doc = parseFile(file);
                final Element element = (Element) doc.getElementsByTagName("GraphInfoData").item(0);
                final NodeList graphdetails = element.getElementsByTagName("GRAPHDETAILS");
                for (int i = 0; i < graphdetails.getLength(); i++) {
                    final Element detail = (Element) graphdetails.item(i);
                    // item(0) is null for a GRAPHDETAILS without POLLDATATEMPLATE. setAttribute
                    // then throws, the catch logs, and none of the three passes is saved, because
                    // the write comes last.
                    final Element PollDataTemplate = (Element) detail.getElementsByTagName("POLLDATATEMPLATE").item(0);
                    PollDataTemplate.setAttribute("timeinterval", "300");
                }
                CONFIGLOGGER.info("[GraphInfoData.xml]:timeinterval value is set to 300.");
                NodeList categoryList = doc.getElementsByTagName("CategoryPollInterval");
                Node categoryNode = null;
                for (int i = 0; i < categoryList.getLength(); i++) {
                    categoryNode = categoryList.item(i);
                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {
                        final Element CurEle = (Element) categoryNode;
                        CurEle.setAttribute("pollinterval", "300");
                    }
                }
                categoryList = doc.getElementsByTagName("DevicePackageToGraph");
                for (int i = 0; i < categoryList.getLength(); i++) {
                    categoryNode = categoryList.item(i);
                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {
                        final Element CurEle = (Element) categoryNode;
                        CurEle.setAttribute("dtinterval", "300");
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.log(Level.INFO, "graphdata changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "graphdata.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing graphdata.xml");
        }
    }

    /**
     * Sets period to 300 on every Graph element of each .xml file in the devicepackage directory.
     * listFiles returns null when the directory is missing or is not a directory, which ends the
     * method with a log line. Each file is handled inside its own try, so a parse or write failure
     * on one is logged and the loop moves on to the next. Unlike most methods here, a file is
     * written only when at least one period changed.
     */
    public static void changeGraphPollIntervals() {
        final File files = new File(initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "devicepackage");
        final File[] filearr = files.listFiles();
        if (filearr == null) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, files.getName() + " not found");
            return;
        }
        for (final File file : filearr) {
        	String path = file.getAbsolutePath();
        	String fileName = file.getName();
            // tracked per file so unchanged files are not rewritten
            boolean hasChange = false;
            try {
                // Entries whose names do not end in .xml go to the else branch and are only
                // logged; this includes subdirectories without that suffix.
                if (file.exists() && fileName.endsWith(".xml")) {
                    CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                    final Document doc = parseFile(file);
                    if (doc != null) {
                        final NodeList list = doc.getElementsByTagName("Graph");
                        for (int i = 0; i < list.getLength(); i++) {
                            final Node graphNode = list.item(i);
                            if (graphNode.getNodeType() == Node.ELEMENT_NODE) {
                                final Element element = (Element) graphNode;
                                // Comparing with 300 first keeps hasChange false for files already
                                // converted. Example: Graph elements with periods 300 and 600,
                                // plus one without a period attribute, give two changes and one
                                // write. A file whose periods are all 300 is not written.
                                if (!"300".equals(element.getAttribute("period"))) {
                                    element.setAttribute("period", "300");
                                    hasChange = true;
                                }
                            }
                        }
                        if (hasChange) {
                            saveFile(doc, path);
                            CONFIGLOGGER.info("[" + fileName + "]: pollingperiod changed to 300 for all tagnames");
                            CONFIGLOGGER.log(Level.INFO, fileName + " changed");
                        }
                        else {
                            CONFIGLOGGER.info("[" + fileName + "]: No changes");
                        }
                    }
                }
                else {
                    CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                    CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
                }
            }
            catch (final Exception e) {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "Error occured while changing" + fileName);
            }
        }
    }

    /**
     * Turns off DISCOVER, ENABLE_ICMP_DISCOVERY and REDISCOVERY on the first DISCOVERY element of
     * seed.file. It writes the file back through DOM Load and Save, creating a fresh
     * DocumentBuilder only to obtain a DOMImplementationLS. A null result from parseFile, or a
     * file without DISCOVERY, makes the first access throw into the catch. The output stream is
     * opened only after all edits, so the file is left as it was in those cases.
     */
    public static void changeSeedFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "seed.file";
            final File file = new File(path);
            if (file.exists()) {
                final Document doc = parseFile(file);
                CONFIGLOGGER.log(Level.INFO, "seed.file file found");
                final Element element = (Element) doc.getElementsByTagName("DISCOVERY").item(0);
                element.setAttribute("DISCOVER", "false");
                CONFIGLOGGER.info("[seed.file]:In DISCOVERY element DISCOVER attribute set to false.");
                element.setAttribute("ENABLE_ICMP_DISCOVERY", "false");
                CONFIGLOGGER.info("[seed.file]:In DISCOVERY element ENABLE_ICMP_DISCOVERY attribute set to false.");
                element.setAttribute("REDISCOVERY", "false");
                CONFIGLOGGER.info("[seed.file]:In DISCOVERY element REDISCOVERY attribute set to false.");
                final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
                final DOMImplementationLS domImplementationLS = (DOMImplementationLS) dbuilder.getDOMImplementation();
                final LSOutput lsOutput = domImplementationLS.createLSOutput();
                final FileOutputStream outputStream = new FileOutputStream(path);
                try {
                    lsOutput.setByteStream(outputStream);
                    final LSSerializer lsSerializer = domImplementationLS.createLSSerializer();
                    lsSerializer.write(doc, lsOutput);
                }
                finally {
                    outputStream.close();
                }
                CONFIGLOGGER.log(Level.INFO, "Seed.file changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "seed.file not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing seed.file");
        }
    }

    /**
     * Sets PROPVAL to true on every SystemSettings element named showDBQuery under the first
     * SystemSettings_params element; other settings keep their values. If that parent is absent,
     * item(0) is null, the cast passes, getElementsByTagName throws, and the catch leaves the file
     * unwritten.
     */
    public static void changeSystemSettingsFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "do" + File.separator + "SystemSettings.xml";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "SystemSettings.xml file found");
                final Document doc = parseFile(file);
                final Node node = doc.getElementsByTagName("SystemSettings_params").item(0);
                final Element props = (Element) node;
                final NodeList properties = props.getElementsByTagName("SystemSettings");
                for (int i = 0; i < properties.getLength(); i++) {
                    final Element setting = (Element) properties.item(i);
                    if (setting.getAttribute("PROPNAME").equals("showDBQuery")) {
                        setting.setAttribute("PROPVAL", "true");
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[SystemSettings.xml]:showDBQuery value is set to true");
                CONFIGLOGGER.log(Level.INFO, "SystemSettings changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "SystemSetting.xml not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing SystemSettings.xml");
        }
    }

    /**
     * Sets WEBSERVER_PORT to 8060 with java.util.Properties, adding the key if it is absent. The
     * file is read and closed before it is reopened for writing; the order matters because
     * FileWriter truncates on open. Properties.store rewrites the whole file. Original comments,
     * blank lines and key order are not kept, values are escaped in Properties format, and a date
     * comment line is written first. Reading and writing use the platform default charset.
     */
    public static void changePortsFile() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "OpManager" + File.separator + "Ports.properties";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "ports.properties file found");
                final Properties properties = new Properties();
                try (FileReader reader = new FileReader(file)) {
                    properties.load(reader);
                }
                properties.setProperty("WEBSERVER_PORT", "8060");
                try (FileWriter writer = new FileWriter(file)) {
                    properties.store(writer, null);
                }
                CONFIGLOGGER.info("[ports.properties]:WEBSERVER_PORT value is set to 8060");
                CONFIGLOGGER.log(Level.INFO, "ports.properties changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "ports.properties not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing ports.properties");
        }
    }

    
    /**
     * Removes the first condition element named isAuthenticationThresholdNotConfigured, wherever
     * it sits in security.zsd, then saves. The break stops after one removal. Without it the loop
     * would keep walking a live NodeList that shrank, because removing an item shifts the
     * following ones down. If no such condition exists, the file is still rewritten unchanged.
     */
    public static void disableThrottling() {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + "security.zsd";
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, "security.zsd file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("condition");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("name").equals("isAuthenticationThresholdNotConfigured")) {
                            cur_ele.getParentNode().removeChild(cur_ele);
                            break;
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[security.zsd]:Throttling disabled");
                CONFIGLOGGER.log(Level.INFO, "security.zsd changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, "security.zsd not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while disabling throttling");
        }
    }

    /**
     * Deletes every throttles element and all its children from the named file under conf. The
     * NodeList is live, so removing the item at index i moves the next one into that index, and i
     * is decremented to examine the same index again. Example: with throttles A and B, at i 0 A is
     * removed and the list becomes [B]; i drops to -1 and returns to 0, B is removed, and the
     * length is 0.
     */
    public static void removeThrottles(final String fileName) {
        try {
            final String path = initial_path + File.separator + "conf" + File.separator + fileName;
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("throttles");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        cur_ele.getParentNode().removeChild(cur_ele);
                        i--;
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "]:Throttles removed");
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while disabling throttles in " + fileName);
        }
    }

    /**
     * Replaces the value attribute of the first regex element whose name equals nameAttribute,
     * then saves. regexValue is stored as given, and any XML escaping is left to the serializer.
     * When nothing matches, the file is still rewritten and the success lines are still logged.
     */
    public static void changeRegexValue(final String fileName, final String nameAttribute, final String regexValue) {
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("regex");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("name").equals(nameAttribute)) {
                            cur_ele.setAttribute("value", regexValue);
                            break;
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "]:Regex added");
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changeRegexValue");
        }
    }

    /**
     * Adds one extrakey element, allowing extra keys up to 1000000 characters, to the first
     * jsontemplate named nameAttribute that has no extrakey descendant yet. The element is created
     * once before the loop, and a DOM node can have only one parent, so the loop breaks right
     * after appending it. Templates of that name that already have one are logged and skipped, and
     * the scan continues. The file is saved and the added message logged even when nothing was
     * appended.
     */
    public static void addExtraKey(final String fileName, final String nameAttribute) {
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("jsontemplate");
                final Element newelement = doc.createElement("extrakey");
                newelement.setAttribute("xss", "escape");
                newelement.setAttribute("min-len", "0");
                newelement.setAttribute("max-len", "1000000");
                newelement.setAttribute("description", "To allow extra keys and values");

                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("name").equals(nameAttribute)) {
                            if (cur_ele.getElementsByTagName("extrakey").getLength() <= 0) {
                                cur_ele.appendChild(newelement);
                                break;
                            }
                            else {
                                CONFIGLOGGER.info("[" + fileName + "]:Extra key element already exist for " + nameAttribute);
                            }
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "]:Extra key element added");
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while adding extra key element in " + fileName);
        }
    }

    /**
     * Adds one extraparam element to the first url whose path equals pathAttribute. Unlike
     * addExtraKey, the scan stops at that first match whether or not it already had an extraparam,
     * so later urls with the same path are never considered. The existing-element check counts all
     * descendants, not only direct children. The file is rewritten in every case.
     */
    public static void addExtraParam(final String fileName, final String pathAttribute) {
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("url");
                final Element newelement = doc.createElement("extraparam");
                newelement.setAttribute("xss", "escape");
                newelement.setAttribute("min-len", "0");
                newelement.setAttribute("max-len", "1000000");
                newelement.setAttribute("limit", "100");
                newelement.setAttribute("description", "To allow extra keys and values");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("path").equals(pathAttribute)) {
                            if (cur_ele.getElementsByTagName("extraparam").getLength() > 0) {
                                CONFIGLOGGER.info("[" + fileName + "]:Extra param element already exist for " + pathAttribute);
                                break;
                            }
                            cur_ele.appendChild(newelement);
                            break;
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "]:Extra Param element added");
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while adding Extra Param element in " + fileName);
        }
    }

    /**
     * Builds one param element whose attributes are copied from the map and appends it to the
     * first url whose path attribute equals pathAttribute. The comparison is String.equals, so a
     * pathAttribute containing regex syntax such as (v2/)? must match the attribute text character
     * for character. There is no check for an existing param with the same name, so each run adds
     * another copy. If no url matches, nothing is added but the file is still rewritten.
     */
    public static void addParam(final String fileName, final String pathAttribute, final HashMap<String, String> attributes) {
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("url");
                final Element newelement = doc.createElement("param");
                final Set<String> attributeNames = attributes.keySet();
                // The lambda can use newelement because it is effectively final. The HashMap's
                // iteration order, not insertion order, decides the order in which the attributes
                // are set.
                attributeNames.forEach((name) -> {
                    String value = attributes.get(name);
                    newelement.setAttribute(name, value);
                });

                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("path").equals(pathAttribute)) {
                            cur_ele.appendChild(newelement);
                            break;
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "] : New Param element added to API: " + pathAttribute);
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occurred while adding Param element in " + fileName);
        }
    }

    /**
     * Sets regex to TemplateName on the deviceType and typeName children of every url whose path
     * is /api/json/admin/addDeviceTemplate. Only direct element children of the url are inspected,
     * and the name test applies to any child element, not only param. There is no break, so
     * duplicate url entries for that path are all changed.
     */
    public static void changeAddTemplateRegex() {
        final String fileName = "security-topo.xml";
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            final String pathAttribute = "/api/json/admin/addDeviceTemplate";
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final Document doc = parseFile(file);
                final NodeList list = doc.getElementsByTagName("url");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node new_node = list.item(i);
                    if (new_node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element cur_ele = (Element) new_node;
                        if (cur_ele.getAttribute("path").equals(pathAttribute)) {
                            final NodeList innerList = cur_ele.getChildNodes();
                            for (int j = 0; j < innerList.getLength(); j++) {
                                final Node innerNode = innerList.item(j);
                                if (innerNode.getNodeType() == Node.ELEMENT_NODE) {
                                    final Element innerElement = (Element) innerNode;
                                    if (innerElement.getAttribute("name").equals("deviceType") || innerElement.getAttribute("name").equals("typeName")) {
                                        innerElement.setAttribute("regex", "TemplateName");
                                    }
                                }
                            }
                        }
                    }
                }
                saveFile(doc, path);
                CONFIGLOGGER.info("[" + fileName + "]:Regex changed for deviceType,TypeName param in " + pathAttribute);
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing regex in " + fileName);
        }
    }

    /**
     * Rewrites security-oputils.xml as text, replacing each occurrence of
     * String_With_limited_Symbols with String_With_Extra_Symbols. readLine drops the original line
     * endings, and each line is followed by the platform separator instead. replaceAll treats its
     * first argument as a regex, which matches literally here because it holds only letters and
     * underscores.
     */
    public static void changeStringWithLimitedSymbolsRegex() {
        final String fileName = "security-oputils.xml";
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final BufferedReader reader = new BufferedReader(new FileReader(path));
                final StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                final String lineSeparator = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append(lineSeparator);
                }
                // Drops the last character, which is the final character of the separator appended
                // after the last line. Where the separator is a single newline, this removes
                // exactly the trailing newline. An empty file leaves the builder empty, so
                // deleteCharAt(-1) throws StringIndexOutOfBoundsException, and the catch prints
                // the stack trace without writing.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                reader.close();
                String content = stringBuilder.toString();
                content = content.replaceAll("String_With_limited_Symbols", "String_With_Extra_Symbols");
                // FileWriter truncates the file on open; the reader is already closed and the
                // whole content is held in memory by then.
                final FileWriter myWriter = new FileWriter(path);
                myWriter.write(content);
                myWriter.close();

                CONFIGLOGGER.info("[" + fileName + "]:Regex changed from String_With_limited_Symbols to String_With_Extra_Symbols");
                CONFIGLOGGER.log(Level.INFO, fileName + " changed");
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while changing regex in " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Appends the line classes/site24x7utility.jar to conf/jarfiles.txt. The existing content is
     * read one character at a time only to learn whether it ends with a newline; if not, a line
     * separator is written first. Example: content a.jar ends up as a.jar, a separator, then the
     * entry, while an empty file gets only the entry. No separator follows the entry, and there is
     * no check for an existing one, so each run appends it again.
     */
    public static void excludeSite24x7Jar() {
        final String fileName = "jarfiles.txt";
        final String path = initial_path + File.separator + "conf" + File.separator + fileName;
        try {
            final File file = new File(path);
            if (file.exists()) {
                CONFIGLOGGER.log(Level.INFO, fileName + " file found");
                final BufferedReader reader = new BufferedReader(new FileReader(path));
                // Append mode leaves the existing bytes in place, so opening the writer before the
                // read does not change what the read sees.
                final PrintWriter pw = new PrintWriter(new FileWriter(path, true));
                final StringBuilder stringBuilder = new StringBuilder();
                for (int c = reader.read(); c != -1; c = reader.read()) {
                    stringBuilder.append((char) c);
                }
                reader.close();
                final String line = "classes/site24x7utility.jar";
                // Only a newline character is tested, so a file ending in a carriage return and
                // newline also counts as ending with a newline.
                if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) != '\n') {
                    pw.println();
                }
                pw.print(line);
                pw.close();
            }
            else {
                CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
                CONFIGLOGGER.log(Level.SEVERE, fileName + " not found");
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while excludeSite24x7Jar");
            e.printStackTrace();
        }
    }

    /**
     * Wraps the ITOMAccessLogValve element of initial_path/path/fileName in an XML comment,
     * editing the text rather than a DOM. If the commented form is already present nothing is
     * written, so repeated runs leave the file alone. Otherwise the valve start and the first />
     * after it become the comment's start and end. Example: a self-closing ITOMAccessLogValve
     * element with pattern x becomes the same text preceded by <!-- and followed by -->.
     */
    public static void commentAccessLogs(final String fileName, final String path) {

        try {
            final String filepath = initial_path + File.separator + path + File.separator + fileName;
            final String start = "<Valve className=\"org.apache.catalina.valves.ITOMAccessLogValve\"";
            final String commentString = "<!-- <Valve className=\"org.apache.catalina.valves.ITOMAccessLogValve\"";
            final String end = "/>";
            // readCollectedData returns null for a missing or unreadable file. indexOf then throws
            // a NullPointerException, which the catch logs with its stack trace, so a missing
            // server copy only costs log entries.
            String fileContent = readCollectedData(filepath);
            CONFIGLOGGER.log(Level.INFO, "filepath : commentAccessLog" + filepath);
            if (fileContent.indexOf(commentString) < 0) {

                final int firstIndex = fileContent.indexOf(start);
                // A negative index means no valve, and the file is not written. Splitting at the
                // valve start leaves the text before it untouched, so replaceFirst hits the first
                // /> after the valve start rather than an earlier self-closing tag.
                if (firstIndex > 0) {
                    String substr1 = fileContent.substring(0, firstIndex);
                    String substr2 = fileContent.substring(firstIndex);
                    substr2 = substr2.replace(start, commentString).replaceFirst(end, end + " -->");
                    fileContent = substr1.concat(substr2);
                    // The written content keeps the line separators readCollectedData produced,
                    // including the one after the last line.
                    final FileWriter myWriter = new FileWriter(filepath);
                    myWriter.write(fileContent);
                    myWriter.close();
                }
            }
            else {
                CONFIGLOGGER.log(Level.INFO, "Access log valve is not present in file : " + filepath);
            }
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception occured while commentAccessLogs");
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file as a string, with each line followed by System.lineSeparator. Line
     * endings become the platform's, and a final separator is present even if the file had none.
     * Example: a file holding a, a newline, then b with no trailing newline comes back as a,
     * separator, b, separator. Returns null both when the file does not exist and when reading
     * fails, and logs which case happened.
     */
    public static String readCollectedData(final String reportFile) {
        final File f = new File(reportFile);
        if (!f.exists()) {
            CONFIGLOGGER.log(Level.SEVERE, " File " + reportFile + " does not exist.");
            return null;
        }
        BufferedReader reader = null;
        try {
            final StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(f));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append(System.lineSeparator());
            }
            return sb.toString();
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, " File " + reportFile + " Exception Occured while reading the file.");
            e.printStackTrace();
            return null;
        }
        finally {
            // The finally block runs after the return value is computed. A close failure is logged
            // but does not change what is returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (final IOException e) {
                CONFIGLOGGER.log(Level.SEVERE, " File " + reportFile + " Exception Occured while closing the file reader.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects the installation root in args[0]; args[1] and args[2] are used only by the NetFlow
     * verification at the end. A missing args[0] stops the run before any change. Every
     * ChangeConfig step shown here catches its own exceptions, so later steps still run after an
     * earlier one fails.
     */
    public static void main(final String[] args) {
        try {
            ChangeConfig.initial_path = args[0];
            
            // This runs before the removeThrottles calls, so the throttles that
            // changeSecurityTopoXml attaches to the new Layer2 url entries are removed again by
            // removeThrottles on security-topo.xml later in this run.
            ChangeConfig.changeRestapiFile();
            ChangeConfig.changePolling();
            ChangeConfig.changeDatabaseMaintenanceFile();
            ChangeConfig.changeIntfTemplateDefinitionFile();
            ChangeConfig.updateWLCSettings();
            ChangeConfig.updateEhCacheEntries("PolledDataCache", 1000000);
            ChangeConfig.addLineToThreadsConf("\ndispatch_threads 1");
            ChangeConfig.changeSeedFile();
            ChangeConfig.changePortsFile();
            ChangeConfig.changeSystemSettingsFile();
            ChangeConfig.changeGraphInfoDataFile();
            ChangeConfig.changeGraphPollIntervals();
            ChangeConfig.changeUpdateConfFile();
            ChangeConfig.disableThrottling();
            // Each call strips every throttles element from one security file under conf. The list
            // includes security-netflow.xml and security-topo.xml, which the RestApi step may have
            // just edited.
            ChangeConfig.removeThrottles("security.xml");
            ChangeConfig.removeThrottles("security-topo.xml");
            ChangeConfig.removeThrottles("security-fault.xml");
            ChangeConfig.removeThrottles("security-ee.xml");
            ChangeConfig.removeThrottles("security-fwa.xml");
            ChangeConfig.removeThrottles("security-ncm.xml");
            ChangeConfig.removeThrottles("security-netflow.xml");
            ChangeConfig.removeThrottles("security-opm.xml");
            ChangeConfig.removeThrottles("security-perf.xml");
            ChangeConfig.removeThrottles("security-framework.xml");

            ChangeConfig.addExtraKey("security-opm.xml", "dataArrayJson");
            ChangeConfig.addExtraKey("security-opm.xml", "configureIntfPortsJson");
            // Regex
            changeRegexValue("security-regexes.xml", "alphanumeric_basic", "[\\p{L}\\p{N}-\\(\\).,_\\/\\s]*");
            // Each backslash is doubled in the Java literal, so the file receives single
            // backslashes; for example, \\p{L} in source is stored as \p{L}.
            changeRegexValue("security-regexes.xml", "text_basic_symbols", "^([\\p{L}\\p{N}.!:@#$*\\x{00B7}\\s\\-\\_\\\\\\/\\',])+$");
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("name", "skipAdd");
            attributes.put("type", "boolean");
            // The path contains (v2/)?, and addParam compares it as literal text, so only a url
            // whose path attribute is written exactly this way receives the param.
            addParam("security.xml", "/api/json/(v2/)?discovery/addDiscoveryProfile", attributes);

            // Each call targets a different copy of the server configuration. A copy that does not
            // exist only produces log lines, because the resulting exception is caught inside
            // commentAccessLogs.
            ChangeConfig.commentAccessLogs("server.xml", "conf");
            ChangeConfig.commentAccessLogs("cs_server.xml", "server_xml_bkp");
            ChangeConfig.commentAccessLogs("server.xml", "server_xml_bkp");
            ChangeConfig.commentAccessLogs("ssl_server.xml", "server_xml_bkp");
            ChangeConfig.commentAccessLogs("win_ssl_server.xml", "server_xml_bkp");

            changeStringWithLimitedSymbolsRegex();
            changeAddTemplateRegex();
            excludeSite24x7Jar();
            
            ChangePingProperties.changeFiles(initial_path);

            // args[1] and args[2] are read only here, after all the configuration edits above. A
            // run given only the installation root therefore applies every edit before the outer
            // catch logs the missing argument.
            final String site24x7SourcePath = args[1];
            final String outputDir = args[2];
            VerifyNetFlowTemplates.verifyNetFlowFiles(initial_path, site24x7SourcePath,outputDir);
            VerifyNetFlowConfiglets.verifyConfiglets(initial_path, site24x7SourcePath);
        }
        catch (final Exception e) {
            CONFIGLOGGER.log(Level.SEVERE, "---------------------------------------------------------------------------");
            CONFIGLOGGER.log(Level.SEVERE, "Exception in main class");
        }
    }
}
