/*
 * Reconciles a JSON baseline of NetFlow application templates and protocols with the application
 * and protocol XML files, and regenerates both sides when they disagree. The entry points set the
 * file paths, load the baseline JSON into shared static state, then verify applications before
 * protocols. Each verify step loads both sources into maps, compares them, and fills the static
 * mismatch, new and removed maps. When applications differ, processApplicationFiles rewrites the
 * application XML and replaces the baseline's application_templates; when protocols differ,
 * processProtocolFiles replaces its protocols object. The changed baseline goes to a separate
 * output JSON file only if either check failed.
 */
package site24x7.utility.netflow;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyNetFlowTemplates {


    private static final Logger LOGGER = Logger.getLogger(VerifyNetFlowTemplates.class.getName());

    /**
     * Default paths used when main runs directly; verifyNetFlowFiles overwrites all four before
     * verifying.
     */
    private static String baseline_templates_file_path =  "network_components\\resources\\site24x7source\\Netflow_ApplicationTemplates_Baseline.json";
    private static String opm_applications_file_path =  "opmunified\\netflow\\server\\resources\\conf\\NetFlowAppNames.xml";
    private static String opm_protocols_file_path =  "opmunified\\netflow\\server\\resources\\conf\\NetFlowProtocolMap.xml";

    private static String output_file_path =  "network_components\\resources\\site24x7source\\Netflow_ApplicationTemplates_Baseline_New.json";

    /**
     * Parsed baseline that both process steps edit in place and verify serializes; stays an empty
     * object if loading fails.
     */
    private static JSONObject baselineJson = new JSONObject();

    /**
     * Keyed maps hold a clone of each key as value, so lookups go through Protocol's own equality
     * and the stored value can be changed without touching the key.
     */
    private static LinkedHashMap<Protocol, Protocol> baselineProtocolMap =  new LinkedHashMap<>();
    private static LinkedHashMap<Protocol, Protocol> opmProtocolMap =  new LinkedHashMap<>();

    /**
     * Baseline protocol mapped to the matching OPM protocol whose name differs.
     */
    private static HashMap<Protocol, Protocol> protocolNameMismatchProtocols =  new HashMap<>();
    private static LinkedHashMap<Protocol, Protocol> newProtocols =  new LinkedHashMap<>();
    private static HashMap<Protocol, Protocol> removedProtocols =  new HashMap<>();

    private static LinkedHashMap<Application, Application> baselineApplicationMap =  new LinkedHashMap<>();
    private static LinkedHashMap<Application, Application> opmApplicationMap =  new LinkedHashMap<>();

    /**
     * Both mismatch maps key the baseline application and hold the matching OPM application that
     * carries the differing value.
     */
    private static HashMap<Application, Application> appIdMismatchApplications =  new HashMap<>();
    private static HashMap<Application, Application> appNameMismatchApplications =  new HashMap<>();

    /**
     * LinkedHashMap keeps XML order so new applications get ids in the order they appear in the
     * OPM file.
     */
    private static LinkedHashMap<Application, Application> newApplications =  new LinkedHashMap<>();
    private static HashMap<Application, Application> removedApplications =  new HashMap<>();

    /**
     * Baseline applications sorted by appId; drives the output order and gives the highest id for
     * numbering new entries.
     */
    private static TreeMap<Long, Application> baselineIdVsApplicationMap =  new TreeMap<>();
    /**
     * First appGroupId seen per application name, so new applications sharing a name reuse that
     * group.
     */
    private static HashMap<String, Long> appNameVsAppGroupIdMap =  new HashMap<>();

    /**
     * Derives all input and output paths from three directories, then runs the full verification;
     * any error, including a rethrown load failure, is logged rather than thrown to the caller.
     */
    public static void verifyNetFlowFiles(String opmFilesPath, String site24x7SourceFilePath,String outDir){
        try {

            baseline_templates_file_path =  site24x7SourceFilePath + File.separator + "Netflow_ApplicationTemplates_Baseline.json";
            opm_applications_file_path =  opmFilesPath + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowAppNames.xml";
            opm_protocols_file_path =  opmFilesPath + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowProtocolMap.xml";

            output_file_path = outDir + File.separator + "Netflow_ApplicationTemplates_Baseline_New.json";
            initVerification();
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in verifyNetFlowFiles", e);
        }
    }

    /**
     * Runs with the built-in default relative paths, with no arguments read.
     */
    public static void main(String[] args) {
        initVerification();
    }

    private static void initVerification(){
        loadBaselineFile();
        verify();
    }

    /**
     * A read or parse failure is only logged, leaving baselineJson unchanged, so the later
     * getJSONArray call is where such a run stops.
     */
    private static void loadBaselineFile() {
        try {
            String baselineFile = new String(Files.readAllBytes(Paths.get(baseline_templates_file_path)));
            baselineJson = new JSONObject(baselineFile);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in loadBaselineFile", e);
        }
    }

    /**
     * Application verification must run before protocols, since a failure loading OPM applications
     * is rethrown and ends the run before anything is written.
     */
    private static void verify(){
        boolean verificationResult = verifyApplications();
        LOGGER.log(Level.INFO, "[verify] : VerifyApplications Result : " + verificationResult);
        if(!verificationResult){
            processApplicationFiles();
        }

        boolean protocolVerificationResult = verifyProtocols();
        LOGGER.log(Level.INFO, "[verify] : VerifyProtocols Result : " + protocolVerificationResult);
        if(!protocolVerificationResult){
            processProtocolFiles();
        }
        
        // The output is written if either check failed, and holds both edits because the two
        // process steps changed the same baselineJson.
        if(!protocolVerificationResult || !verificationResult){
            try {
                LOGGER.log(Level.INFO, "[verify] : NewBaselineJson : {0}", baselineJson.toString());
                File file = new File(output_file_path);
                // Proceeds when the file was just created or already exists as a regular file; an
                // existing file is overwritten.
                boolean newFile = file.createNewFile() || file.isFile();
                if (newFile) {
                    try (FileWriter fileWriter = new FileWriter(file)) {
                        fileWriter.write(baselineJson.toString(4));
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "[verify] : Cannot create new baselineJson file");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while writing newBaseline json to file", e);
            }
        }
    }

    /**
     * Applications
     */

    private static boolean verifyApplications(){
        // Returns true only when no OPM application is new and no matched pair differs in id or
        // name; baseline applications absent from OPM are recorded but do not fail the check.
        loadBaselineApplications();
        loadOpmApplications();
        opmApplicationMap.keySet().forEach((opmApp) -> {
            if (baselineApplicationMap.containsKey(opmApp)) {
                Application baselineApplication = baselineApplicationMap.get(opmApp);
                // OPM appIds are positions in the XML, so this flags an application whose position
                // differs from its baseline id.
                if (!Objects.equals(baselineApplication.getAppId(), opmApp.getAppId())) {
                    appIdMismatchApplications.put(baselineApplication, opmApp);
                }
                if (!Objects.equals(baselineApplication.getAppName(), opmApp.getAppName())) {
                    appNameMismatchApplications.put(baselineApplication, opmApp);
                }
            } else {
                newApplications.put(opmApp, opmApp.clone());
            }
        });
        // Anything in the baseline without an OPM match counts as removed.
        baselineApplicationMap.keySet().stream().filter(baselineApp -> !opmApplicationMap.containsKey(baselineApp))
            .forEach(removedApplication -> removedApplications.put(removedApplication, removedApplication.clone()));
        logApplicationStats();
        return appIdMismatchApplications.isEmpty() && appNameMismatchApplications.isEmpty() && newApplications.isEmpty();
    }

    private static void logApplicationStats() {
        LOGGER.log(Level.INFO, "[logApplicationStats] : Stats : BaselineApplications : {0}"
            + " | OpmApplications : {1} | AppIdMismatch : {2} | AppNameMismatch : {3} | RemovedApplications {4} | NewApplications : {5}",
            new Object[]{baselineApplicationMap.size(), opmApplicationMap.size(), appIdMismatchApplications.size(),
                appNameMismatchApplications.size(), removedApplications.size(), newApplications.size()});
        appIdMismatchApplications.forEach((baselineApp, opmApp) -> {
            LOGGER.log(Level.INFO, "[logApplicationStats] : AppId mismatch for : Baseline Application : {0} | " +
                    "Baseline AppId : {1}} , Opm Application : {2}} | Opm AppId : {3}",
                new Object[]{baselineApp, baselineApp.getAppId(), opmApp, opmApp.getAppId()});
        });

        appNameMismatchApplications.forEach((baselineApp, opmApp) -> {
            LOGGER.log(Level.INFO, "[logApplicationStats] : AppName mismatch for : Baseline Application : {0} | " +
                    "Baseline AppName : {1}} , Opm Application : {2}} | Opm AppName : {3}",
                new Object[]{baselineApp, baselineApp.getAppName(), opmApp, opmApp.getAppName() });
        });

        removedApplications.forEach((baselineApp, baselineApp2) -> {
            LOGGER.log(Level.INFO, "[logApplicationStats] : Baseline Application Removed : {0}", baselineApp);
        });

        newApplications.forEach((opmApp, opmApp2) -> {
            LOGGER.log(Level.INFO, "[logApplicationStats] : New Opm Application Added : {0}", opmApp);
        });
    }

    /**
     * Rebuilds the whole application XML: baseline entries first in ascending appId order, then
     * new OPM entries numbered after the highest baseline id. The JSON array is rebuilt alongside
     * and put into baselineJson; removed applications stay in the JSON but get placeholder XML
     * entries.
     */
    private static void processApplicationFiles(){
        try {
            JSONArray newBaselineApplications = new JSONArray();
            Document netflowAppNamesXml = getNewDocument();
            Element netFlowAppNames = netflowAppNamesXml.createElement("NetFlowAppNames");
            netflowAppNamesXml.appendChild(netFlowAppNames);
            // Group ids never go below this floor: new groups start at 100001 when all baseline
            // groups are lower.
            long lastBaselineAppGroupId = 100000l;
            long lastBaselineAppId = baselineIdVsApplicationMap.isEmpty() ? 0 : baselineIdVsApplicationMap.lastKey();
            Application jsonBaselineApplication;
            Application xmlBaselineApplication;
            for(Map.Entry<Long, Application> baselineIdVsApplicationEntry : baselineIdVsApplicationMap.entrySet()){
                jsonBaselineApplication = baselineIdVsApplicationEntry.getValue();

                xmlBaselineApplication = jsonBaselineApplication.clone();

                // The placeholder keeps the removed entry's slot in the XML but shifts its name
                // and ports, e.g. port 80 becomes 900080, so it should not collide with live
                // entries; only the XML copy changes.
                if(removedApplications.containsKey(jsonBaselineApplication)){
                    LOGGER.log(Level.INFO, "[processApplicationFiles] : Going to add dummy xml entry for application : {0}", jsonBaselineApplication.getAppName());
                    xmlBaselineApplication.setAppName("dummy-" + xmlBaselineApplication.getAppName());
                    xmlBaselineApplication.setPort(xmlBaselineApplication.getPort() + 900_000);
                    xmlBaselineApplication.setEndPort(xmlBaselineApplication.getEndPort() + 900_000);
                } else if(appNameMismatchApplications.containsKey(jsonBaselineApplication)) {
                    String newAppName = appNameMismatchApplications.get(jsonBaselineApplication).getAppName();
                    LOGGER.log(Level.INFO, "[processApplicationFiles] : Going to change appName for application : BaselineAppName {0} | NewAppName {1}",
                        new Object[]{jsonBaselineApplication.getAppName(), newAppName});
                    xmlBaselineApplication.setAppName(newAppName);
                    // The rename is applied to the JSON entry too, so the baseline adopts the OPM
                    // name.
                    jsonBaselineApplication.setAppName(newAppName);
                }

                // putIfAbsent keeps the group of the lowest appId when several baseline
                // applications share a name.
                appNameVsAppGroupIdMap.putIfAbsent(jsonBaselineApplication.getAppName(), jsonBaselineApplication.getAppGroupId());
                lastBaselineAppGroupId = Math.max(lastBaselineAppGroupId, jsonBaselineApplication.getAppGroupId());
                netFlowAppNames.appendChild(xmlBaselineApplication.toApplicationNameElement(netflowAppNamesXml));

                newBaselineApplications.put(jsonBaselineApplication.toJsonObject());
            }
            // Both counters now point one past the highest value. Example: baseline ids 1..50 with
            // groups up to 100012 give new appIds from 51 and new groups from 100013.
            lastBaselineAppId += 1;
            lastBaselineAppGroupId += 1;
            LOGGER.log(Level.INFO, "[processApplicationFiles] : New Opm Applications AppIdStart : {0} | AppGroupIdStart : {1}",
                new Object[]{lastBaselineAppId, lastBaselineAppGroupId});

            for(Map.Entry<Application, Application> entry : newApplications.entrySet()){

                Application jsonOpmApplication = entry.getKey();
                Application xmlOpmApplication = entry.getValue();

                String appName = jsonOpmApplication.getAppName();

                // A name already in the baseline or added earlier in this loop reuses its group;
                // otherwise the next counter value is assigned.
                if(!appNameVsAppGroupIdMap.containsKey(appName)){
                    LOGGER.log(Level.INFO,  "[processApplicationFiles] : New AppGroupId Added for AppName : {0} | AppGroupId {1}",
                        new Object[]{appName, lastBaselineAppGroupId});
                    jsonOpmApplication.setAppGroupId(lastBaselineAppGroupId);
                    appNameVsAppGroupIdMap.put(appName, jsonOpmApplication.getAppGroupId());
                }else{
                    jsonOpmApplication.setAppGroupId(appNameVsAppGroupIdMap.get(appName));
                }

                xmlOpmApplication.setAppId(lastBaselineAppId);
                netFlowAppNames.appendChild(xmlOpmApplication.toApplicationNameElement(netflowAppNamesXml));

                jsonOpmApplication.setAppId(lastBaselineAppId);
                newBaselineApplications.put(jsonOpmApplication.toJsonObject());

                lastBaselineAppId++;
                // The group counter advances even when a group was reused, e.g. a first new app
                // reusing a group and a second new name gives the second group 100014, not 100013.
                lastBaselineAppGroupId++;
            }
            baselineJson.put("application_templates", newBaselineApplications);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Overwrites the OPM application XML that was read as input.
            try (OutputStream outputStream = Files.newOutputStream(Paths.get(opm_applications_file_path))) {
                transformer.transform(new DOMSource(netflowAppNamesXml), new StreamResult(outputStream));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in processApplicationFiles", e);
        }
    }

    /**
     * Protocols
     */

    private static boolean verifyProtocols(){
        // Returns false when no OPM protocols loaded, so a missing or unreadable protocol file
        // still triggers a rewrite, from baseline entries only.
        loadBaselineProtocols();
        loadOpmProtocols();
        opmProtocolMap.keySet().forEach(opmProtocol -> {
            if(baselineProtocolMap.containsKey(opmProtocol)){
                Protocol baselineProtocol = baselineProtocolMap.get(opmProtocol);
                if(!Objects.equals(baselineProtocol.getProtocolName(), opmProtocol.getProtocolName())){
                    protocolNameMismatchProtocols.put(baselineProtocol, opmProtocol);
                }
            }else{
                newProtocols.put(opmProtocol , opmProtocol.clone());
            }
        });

        baselineProtocolMap.keySet().stream().filter(baselineProtocol -> !opmProtocolMap.containsKey(baselineProtocol))
            .forEach(removedProtocol -> removedProtocols.put(removedProtocol, removedProtocol.clone()));
        logProtocolStats();
        return !opmProtocolMap.isEmpty() && protocolNameMismatchProtocols.isEmpty() && newProtocols.isEmpty();
    }

    private static void logProtocolStats() {
        LOGGER.log(Level.INFO, "[verifyProtocols] : Stats : baselineProtocols : {0}"
                + " | opmProtocols : {1} | protocolNameMismatch : {2} | removedProtocols : {3} | newProtocols : {4}",
            new Object[]{baselineProtocolMap.size(), opmProtocolMap.size(),
                protocolNameMismatchProtocols.size(), removedProtocols.size(), newProtocols.size()});
        protocolNameMismatchProtocols.forEach((baselineProtocol, opmProtocol) -> {
            LOGGER.log(Level.INFO, "[logProtocolStats] : ProtocolName mismatch for : Baseline Protocol : {0} | " +
                    "Baseline ProtocolName : {1}} , Opm Protocol : {2}} | Opm ProtocolName : {3}",
                new Object[]{baselineProtocol, baselineProtocol.getProtocolName(), opmProtocol, opmProtocol.getProtocolName() });
        });

        removedProtocols.forEach((removedProtocol, removedProtocol2) -> {
            LOGGER.log(Level.INFO, "[logProtocolStats] : Baseline Protocol Removed : {0}", removedProtocol);
        });

        newProtocols.forEach((opmProtocol, opmProtocol2) -> {
            LOGGER.log(Level.INFO, "[logProtocolStats] : New Opm Protocol Added : {0}", opmProtocol);
        });
    }

    /**
     * Keeps every baseline protocol id, including removed ones, with OPM names substituted where
     * they differ, then appends new OPM protocols.
     */
    private static void processProtocolFiles(){
        try {
            JSONObject newBaselineProtocols = new JSONObject();
            for(Protocol baselineProtocol : baselineProtocolMap.keySet()){
                String protocolName = baselineProtocol.getProtocolName();
                if(protocolNameMismatchProtocols.containsKey(baselineProtocol)) {
                    protocolName = protocolNameMismatchProtocols.get(baselineProtocol).getProtocolName();
                    LOGGER.log(Level.INFO, "[processProtocolFiles] : Going to change protocolName for protocol : BaselineProtocolName {0} | NewProtocolName {1}",
                        new Object[]{baselineProtocol.getProtocolName(), protocolName});
                }
                // Keys are protocol ids as strings, the same form loadBaselineProtocols parses
                // back.
                newBaselineProtocols.put(baselineProtocol.getProtocolId().toString(), protocolName);
            }
            for(Protocol opmProtocol : newProtocols.keySet()){
                newBaselineProtocols.put(opmProtocol.getProtocolId().toString(), opmProtocol.getProtocolName());
            }
            baselineJson.put("protocols", newBaselineProtocols);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in processProtocolFiles", e);
        }
    }

    private static void loadBaselineApplications(){
        // The key application_templates must exist as an array, or the JSON library throws out of
        // the verification run.
        JSONArray baselineApplications = baselineJson.getJSONArray("application_templates");
        baselineApplications.forEach(baselineApp ->{
            JSONObject baselineApplicationJson = (JSONObject) baselineApp;
            Application baselineApplication = new Application(baselineApplicationJson);
            baselineApplicationMap.put(baselineApplication, baselineApplication.clone());
            // Stores the key object itself, so renames applied during processing show up in this
            // map's entries.
            baselineIdVsApplicationMap.put(baselineApplication.getAppId(), baselineApplication);
        });
    }

    private static void loadOpmApplications(){
        try {
            Document applicationsXml = parseFile(new File(opm_applications_file_path));
            NodeList applicationNodes = applicationsXml.getElementsByTagName("ApplicationNames");
            for (int i = 0; i < applicationNodes.getLength(); i++) {
                Node applicationNode = applicationNodes.item(i);
                if (applicationNode.getNodeType() == Node.ELEMENT_NODE) {
                    // An OPM application's id is its 1-based position among ApplicationNames
                    // elements, counting every match.
                    Application opmApplication = new Application((long) (i + 1), (Element) applicationNode);
                    opmApplicationMap.put(opmApplication, opmApplication.clone());
                }
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception in loadOpmApplications", e);
            // Rethrown so a missing or unparsable application file stops the run; parseFile
            // returns null on failure, making the next call fail here.
            throw e;
        }
    }

    private static void loadBaselineProtocols(){
        JSONObject baselineProtocols = baselineJson.getJSONObject("protocols");
        baselineProtocols.keys().forEachRemaining(idStr -> {
            // Every key must be an integer string, or parseInt throws out of the load.
            int protocolId = Integer.parseInt(idStr);
            String protocolName = baselineProtocols.getString(idStr);
            Protocol baselineProtocol = new Protocol(protocolId, protocolName);
            baselineProtocolMap.put(baselineProtocol, baselineProtocol.clone());
        });
    }

    private static void loadOpmProtocols(){
        try {
            Document protocolsXml = parseFile(new File(opm_protocols_file_path));
            NodeList list = protocolsXml.getElementsByTagName("ProtocolMap");
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Protocol opmProtocol = new Protocol((Element) node);
                    opmProtocolMap.put(opmProtocol, opmProtocol.clone());
                }
            }
        }catch (Exception e){
            // Unlike applications, failures are only logged, leaving the OPM protocol map empty.
            LOGGER.log(Level.SEVERE, "Exception in loadOpmProtocols", e);
        }
    }

    /**
     * Parses with external entities and external DTD loading disabled; returns null instead of
     * throwing, so callers must handle null.
     */
    public static Document parseFile(File file){
        try{
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities and DTDs from being resolved
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            return dBuilder.parse(file);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in parseFile " + file, e);
            return null;
        }
    }

    /**
     * Returns null on failure, making processApplicationFiles fail inside its own catch and leave
     * application_templates unchanged.
     */
    private static Document getNewDocument(){
        try{
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            return documentBuilder.newDocument();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getNewDocument ", e);
            return null;
        }
    }
}
