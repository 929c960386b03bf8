/*
 * Copies the install and Site24x7 source resources into a temp folder, creates an output folder
 * holding a stale baseline, and runs ChangeConfig.main once on all three. Each test then reads
 * back one group of files from that shared run. Every xpath or read call parses the file on disk
 * afresh, so the tests see only what the run wrote. The NetFlow check's messages are gathered by a
 * logger handler attached before the run. The tests only read, so their order does not matter.
 */
package site24x7.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static site24x7.utility.InstallFolder.messages;
import static site24x7.utility.InstallFolder.read;
import static site24x7.utility.InstallFolder.resource;
import static site24x7.utility.InstallFolder.xpath;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs ChangeConfig once, as a user runs it, on an install, a Site24x7 source folder and an output folder. */
class ChangeConfigTest {

    @TempDir
    static Path temp;
    static Path install;
    static Path source;
    static Path output;
    static List<String> netflowMessages;

    @BeforeAll
    static void runChangeConfig() throws Exception {
        install = InstallFolder.copy("install", temp.resolve("install"));
        source = InstallFolder.copy("site24x7source", temp.resolve("site24x7source"));
        // createDirectories returns the path it made, so output can be assigned directly.
        output = Files.createDirectories(temp.resolve("output"));
        // an earlier run's new baseline is overwritten
        Files.write(output.resolve("Netflow_ApplicationTemplates_Baseline_New.json"), "{}".getBytes(StandardCharsets.UTF_8));
        // The handler is attached before main, so every VerifyNetFlowTemplates record reaches
        // netflowMessages.
        netflowMessages = messages("site24x7.utility.netflow.VerifyNetFlowTemplates");
        // The arguments are in order: install folder, Site24x7 source folder, output folder.
        ChangeConfig.main(new String[] { install.toString(), source.toString(), output.toString() });
    }

    @Test
    void changesIntervalsAndSettings() throws Exception {
        // Two DATA_COLLECTION entries must now carry pollingPeriod 300.
        assertEquals("2", xpath(install, "conf/OpManager/Polling.conf", "count(//DATA_COLLECTION[@pollingPeriod='300'])"));
        String maintenance = "conf/OpManager/do/DatabaseMaintenance.xml";
        // Cleanup intervals differ by table type: RAW and DAILY 1, EVENTS 2, ALARMS 30.
        assertEquals("1", xpath(install, maintenance, "//DatabaseMaintenance[@TABLETYPE='RAW']/@CLEANUPINTERVAL"));
        assertEquals("1", xpath(install, maintenance, "//DatabaseMaintenance[@TABLETYPE='DAILY']/@CLEANUPINTERVAL"));
        assertEquals("2", xpath(install, maintenance, "//DatabaseMaintenance[@TABLETYPE='EVENTS']/@CLEANUPINTERVAL"));
        assertEquals("30", xpath(install, maintenance, "//DatabaseMaintenance[@TABLETYPE='ALARMS']/@CLEANUPINTERVAL"));
        assertEquals("2", xpath(install, "conf/OpManager/do/IntfTemplateDefinition.xml", "count(/*/*[@pollinterval='300'])"));
        String wlc = "conf/OpManager/do/WLCSettings.xml";
        // The three WLC settings get three different values, checked one PROPNAME at a time.
        assertEquals("3600000", xpath(install, wlc, "//WLCSettings[@PROPNAME='WLC_DISCOVERY_INTERVAL']/@PROPVAL"));
        assertEquals("14400000", xpath(install, wlc, "//WLCSettings[@PROPNAME='WLC_AP_DISCOVERY_INTERVAL']/@PROPVAL"));
        assertEquals("900000", xpath(install, wlc, "//WLCSettings[@PROPNAME='WLC_CLIENT_INTERVAL']/@PROPVAL"));
        assertEquals("1000000", xpath(install, "conf/OpManager/ehcache.xml", "//cache[@alias='PolledDataCache']//heap"));
        assertEquals("5000", xpath(install, "conf/OpManager/ehcache.xml", "//cache[@alias='DeviceCache']//heap"));
        // The prefix pins the exact text, including the blank line between the two settings.
        assertTrue(read(install, "conf/OpManager/threads.conf").startsWith("polling_threads 10\n\ndispatch_threads 1"));
        String seed = "conf/OpManager/seed.file";
        // concat joins the three DISCOVERY flags, so one comparison checks that all three are
        // false.
        assertEquals("false false false", xpath(install, seed, "concat(//DISCOVERY/@DISCOVER, ' ', //DISCOVERY/@ENABLE_ICMP_DISCOVERY, ' ', //DISCOVERY/@REDISCOVERY)"));
        Properties ports = new Properties();
        // Loading through Properties parses key=value lines, so the check does not depend on line
        // order or spacing.
        ports.load(new StringReader(read(install, "conf/OpManager/Ports.properties")));
        assertEquals("8060", ports.getProperty("WEBSERVER_PORT"));
        assertEquals("8443", ports.getProperty("SSL_PORT"));
        assertEquals("true", xpath(install, "conf/OpManager/do/SystemSettings.xml", "//SystemSettings[@PROPNAME='showDBQuery']/@PROPVAL"));
        assertEquals("en", xpath(install, "conf/OpManager/do/SystemSettings.xml", "//SystemSettings[@PROPNAME='language']/@PROPVAL"));
        String graphInfo = "conf/OpManager/do/GraphInfoData.xml";
        // The poll intervals in three different elements of GraphInfoData.xml all end up at 300.
        assertEquals("300 300 300", xpath(install, graphInfo,
            "concat(//POLLDATATEMPLATE/@timeinterval, ' ', //CategoryPollInterval/@pollinterval, ' ', //DevicePackageToGraph/@dtinterval)"));
        // Router.xml needs a rewrite; both of its Graph elements now have period 300.
        assertEquals("2", xpath(install, "conf/OpManager/devicepackage/Router.xml", "count(//Graph[@period='300'])"));
        // a device package already at 300 is not rewritten
        assertEquals(read(resource("install"), "conf/OpManager/devicepackage/Switch.xml"), read(install, "conf/OpManager/devicepackage/Switch.xml"));
        String update = "conf/update_conf.xml";
        // The attribute names are matched exactly as they are spelled in update_conf.xml.
        assertEquals("true", xpath(install, update, "//property[@name='EnableUninstalltion']/@value"));
        // Version and build are compared as exact strings.
        assertEquals("12.8524", xpath(install, update, "//property[@name='ProductVersion']/@value"));
        assertEquals("127000", xpath(install, update, "//property[@name='BuildNumber']/@value"));
    }

    @Test
    void addsRestApis() throws Exception {
        String restApi = "conf/OpManager/do/RestApi.xml";
        // getFlowCountDetails is exposed but not audit-logged, while addLayer2Map is audit-logged.
        assertEquals("true", xpath(install, restApi, "//RestApiOperation[@NAME='getFlowCountDetails']/@EXPOSED_API"));
        assertEquals("false", xpath(install, restApi, "//RestApiOperation[@NAME='getFlowCountDetails']/@AUDITLOG"));
        assertEquals("true", xpath(install, restApi, "//RestApiOperation[@NAME='addLayer2Map']/@AUDITLOG"));
        // Counts operations that lack an ALLOW_MOBILE_APP_REQ property, leaving out the two layer
        // 2 inventory operations; a count of 0 means every other operation received it.
        assertEquals("0", xpath(install, restApi, "count(//RestApiOperation[not(RestApiProperty[@PROP_NAME='ALLOW_MOBILE_APP_REQ'])]"
            + "[@NAME!='addLayer2InventoryMap' and @NAME!='discoverLayer2InventoryMap'])"));
        // an operation that already has the property keeps its one entry
        assertEquals("false", xpath(install, restApi, "//RestApiOperation[@NAME='addLayer2Map']/RestApiProperty/@PROP_VALUE"));
        // Exactly one RestApiProperty of any name remains under addLayer2Map.
        assertEquals("1", xpath(install, restApi, "count(//RestApiOperation[@NAME='addLayer2Map']/RestApiProperty)"));

        // The NetFlow data source and the /s247 module mapping share HANDLERID 4, which links the
        // module to that handler.
        assertEquals("4", xpath(install, restApi,
            "//RestApiDataSource[@CLASSNAME='com.adventnet.netflow.flow.util.NetworkModuleApiHandler']/@HANDLERID"));
        assertEquals("4", xpath(install, restApi, "//RestApiConfig[@MODULEPATH='/s247']/RestApiModuleMapping/@HANDLERID"));
        // getUnifiedData sits under the NFA product of the /s247 module, with method get.
        assertEquals("get", xpath(install, restApi,
            "//RestApiConfig[@MODULEPATH='/s247']/ApiModuleToProduct[@MODULE='NFA']/RestApiProductContext/RestApiOperation[@NAME='getUnifiedData']/@METHOD"));
        // The matching security entry for getUnifiedData needs its three parameters.
        assertEquals("3", xpath(install, "conf/security-netflow.xml",
            "count(//url[@path='/api/json/v2/s247/getUnifiedData']/param[@name='start_time' or @name='end_time' or @name='resolve_dns'])"));

        // The context that holds addLayer2Map is used as the anchor, so the two new operations are
        // found only if they were added beside it.
        String layer2Context = "//RestApiProductContext[RestApiOperation/@NAME='addLayer2Map']";
        assertEquals("ITOMPermission:permission_id:discoveryWrite",
            xpath(install, restApi, layer2Context + "/RestApiOperation[@NAME='addLayer2InventoryMap']/RestApiPermission/@PERMISSION_ID"));
        // discoverLayer2InventoryMap carries two permissions.
        assertEquals("2", xpath(install, restApi, "count(" + layer2Context + "/RestApiOperation[@NAME='discoverLayer2InventoryMap']/RestApiPermission)"));
        // addLayer2InventoryMap is given eleven params in security-topo.xml.
        assertEquals("11", xpath(install, "conf/security-topo.xml", "count(//url[@path='/api/json/discovery/addLayer2InventoryMap']/param)"));
        assertEquals("long", xpath(install, "conf/security-topo.xml", "//url[@path='/api/json/discovery/discoverLayer2InventoryMap']/param[@name='mapId']/@type"));
    }

    @Test
    void changesSecurityFiles() throws Exception {
        // One condition is left in security.zsd, and it is named isLoginRequired.
        assertEquals("1 isLoginRequired", xpath(install, "conf/security.zsd", "concat(count(//condition), ' ', //condition/@name)"));
        // The file name is passed as the failure message, so a failing assertion names the file
        // that still has throttles.
        for (String security : Arrays.asList("security.xml", "security-topo.xml", "security-netflow.xml", "security-opm.xml")) {
            assertEquals("0", xpath(install, "conf/" + security, "count(//throttles)"), security);
        }
        String opm = "conf/security-opm.xml";
        // The extrakey of dataArrayJson gets a max-len of 1000000.
        assertEquals("1000000", xpath(install, opm, "//jsontemplate[@name='dataArrayJson']/extrakey/@max-len"));
        assertEquals("1", xpath(install, opm, "count(//jsontemplate[@name='configureIntfPortsJson']/extrakey)"));
        // There is exactly one extrakey, and an absent attribute evaluates to "", so this shows
        // max-len is not set on it.
        assertEquals("", xpath(install, opm, "//jsontemplate[@name='configureIntfPortsJson']/extrakey/@max-len"));
        String regexes = "conf/security-regexes.xml";
        // Java escapes are doubled: "\\p{L}" in the source is \p{L} in the file, so these literals
        // match the regex text as written to disk.
        assertEquals("[\\p{L}\\p{N}-\\(\\).,_\\/\\s]*", xpath(install, regexes, "//regex[@name='alphanumeric_basic']/@value"));
        assertEquals("^([\\p{L}\\p{N}.!:@#$*\\x{00B7}\\s\\-\\_\\\\\\/\\',])+$", xpath(install, regexes, "//regex[@name='text_basic_symbols']/@value"));
        // The name regex becomes [a-z]*.
        assertEquals("[a-z]*", xpath(install, regexes, "//regex[@name='name']/@value"));
        // The path attribute itself holds a pattern, (v2/)?, and must be matched verbatim.
        assertEquals("boolean", xpath(install, "conf/security.xml",
            "//url[@path='/api/json/(v2/)?discovery/addDiscoveryProfile']/param[@name='skipAdd']/@type"));
        String topo = "conf/security-topo.xml";
        // deviceType and typeName use the TemplateName regex, while vendor uses name.
        assertEquals("TemplateName TemplateName name", xpath(install, topo, "concat(//param[@name='deviceType']/@regex, ' ', "
            + "//param[@name='typeName']/@regex, ' ', //param[@name='vendor']/@regex)"));
        String opUtils = read(install, "conf/security-oputils.xml");
        assertFalse(opUtils.contains("String_With_limited_Symbols"));
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts occurrences even
        // at the end; "aXbX" split on "X" gives ["a","b",""], so 3 - 1 = 2.
        assertEquals(2, opUtils.split("String_With_Extra_Symbols", -1).length - 1);
        // The file must hold exactly these two lines, with no trailing line break.
        assertEquals("lib/framework.jar\nclasses/site24x7utility.jar", read(install, "conf/jarfiles.txt"));
    }

    @Test
    void commentsAccessLogValves() throws Exception {
        // The start of the commented-out valve that both server files should contain.
        String commented = "<!-- <Valve className=\"org.apache.catalina.valves.ITOMAccessLogValve\" directory=\"logs\"";
        // In server.xml the commented valve keeps its prefix attribute; in cs_server.xml it has
        // none.
        assertTrue(read(install, "conf/server.xml").contains(commented + " prefix=\"access\"/> -->"));
        assertTrue(read(install, "server_xml_bkp/cs_server.xml").contains(commented + "/> -->"));
        // a file that already has a commented valve is left as it is
        assertTrue(read(install, "server_xml_bkp/ssl_server.xml").contains("\n<Valve className=\"org.apache.catalina.valves.ITOMAccessLogValve\" directory=\"ssl\"/>"));
    }

    @Test
    void changesPingProperties() throws Exception {
        for (String ping : Arrays.asList("conf/OpManager/Ping.properties", "ancillary/en/html/Ping.properties")) {
            // Both Ping.properties files end up with identical content, down to the trailing line
            // break.
            assertEquals("count=4\nsuccessCount=4\nfailureCount=4\ntimeout=1\n", read(install, ping));
        }
    }

    @Test
    void rewritesNetFlowApplicationsAndProtocols() throws Exception {
        String appNames = "conf/netflow/NetFlowAppNames.xml";
        // concat of the first five APP_NAME values in document order, so the check covers the
        // order as well as the names.
        assertEquals("http domain dummy-telnet https http", xpath(install, appNames, "concat(//ApplicationNames[1]/@APP_NAME, ' ', "
            + "//ApplicationNames[2]/@APP_NAME, ' ', //ApplicationNames[3]/@APP_NAME, ' ', //ApplicationNames[4]/@APP_NAME, ' ', //ApplicationNames[5]/@APP_NAME)"));
        // The renamed entry dummy-telnet keeps END_PORT 900023.
        assertEquals("900023", xpath(install, appNames, "//ApplicationNames[@APP_NAME='dummy-telnet']/@END_PORT"));

        // The "{}" written before the run has no application_templates, so getJSONArray would
        // throw if the file had not been replaced.
        JSONObject baseline = new JSONObject(read(output, "Netflow_ApplicationTemplates_Baseline_New.json"));
        JSONArray templates = baseline.getJSONArray("application_templates");
        // Five templates are expected; the one at index 0 is not checked in detail.
        assertEquals(5, templates.length());
        assertApplication(templates.getJSONObject(1), 2, 100002, "domain", 53);
        // The template is named telnet here, even though NetFlowAppNames.xml holds dummy-telnet.
        assertApplication(templates.getJSONObject(2), 3, 100003, "telnet", 23);
        assertApplication(templates.getJSONObject(3), 4, 100004, "https", 443);
        // The last template is http on 8080, with app_group_id 100001.
        assertApplication(templates.getJSONObject(4), 5, 100001, "http", 8080);

        JSONObject protocols = baseline.getJSONObject("protocols");
        // Protocol numbers are the keys, as strings; there are exactly four of them.
        assertEquals(4, protocols.length());
        // Key 17 maps to UDP-renamed, while the other three keep the names shown.
        assertEquals("ICMP TCP UDP-renamed GRE", protocols.getString("1") + " " + protocols.getString("6") + " "
            + protocols.getString("17") + " " + protocols.getString("47"));
        // NetFlowProtocolMap.xml names its ids itself and is left as it is
        assertEquals(read(resource("install"), "conf/netflow/NetFlowProtocolMap.xml"), read(install, "conf/netflow/NetFlowProtocolMap.xml"));
    }

    /**
     * getLong, getString and getInt throw if a key is missing, so an absent field fails the test
     * as well.
     */
    private static void assertApplication(JSONObject application, long id, long appGroupId, String name, int port) {
        assertEquals(id, application.getLong("id"));
        assertEquals(appGroupId, application.getLong("app_group_id"));
        assertEquals(name, application.getString("name"));
        assertEquals(port, application.getInt("port"));
    }

    @Test
    void reportsFlowExportConfiglets() {
        // Three configlets were loaded from each side, which is why no count mismatch is reported
        // below.
        assertTrue(netflowMessages.contains("Baseline Configlets loaded : 3"));
        assertTrue(netflowMessages.contains("New Configlets loaded : 3"));
        // Juniper FlowExport is in the baseline but not in the new set.
        assertTrue(netflowMessages.contains("Configlet missing : Juniper FlowExport"));
        assertTrue(netflowMessages.contains("Configlet Commands Mismatch found : Cisco FlowExport Disable"));
        // For the mismatched configlet, the new command text is logged on its own line.
        assertTrue(netflowMessages.contains("Configlet Commands - New : no ip flow-export destination"));
        assertTrue(netflowMessages.contains("New Template present : Netflow v5"));
        // its template holds two commands with an encoded line break between them
        assertFalse(netflowMessages.contains("Configlet Commands Mismatch found : Cisco FlowExport"));
        // Backup Config must not be reported as a new template.
        assertFalse(netflowMessages.contains("New Template present : Backup Config"));
        assertFalse(netflowMessages.contains("Count mismatch between Baseline and New Configlets"));
    }
}
