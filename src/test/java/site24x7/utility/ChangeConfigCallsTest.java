/*
 * Runs ChangeConfig.main once with only the install folder, on a fresh copy of the install
 * resource from which Polling.conf has been deleted. Logger handlers are attached before the run,
 * so configMessages and netflowMessages hold what it logs. The first two tests check that the run
 * still edits the install, leaves the NetFlow files alone and reports missing files. The other
 * tests call changeServerFile, addExtraParam and changeLoggingParameters directly, passing no
 * folder, yet read their results from install. They therefore depend on the main call in
 * runChangeConfigOnInstallOnly having run first.
 */
package site24x7.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static site24x7.utility.InstallFolder.messages;
import static site24x7.utility.InstallFolder.read;
import static site24x7.utility.InstallFolder.resource;
import static site24x7.utility.InstallFolder.xpath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ChangeConfig given only the install folder, on an install that lacks Polling.conf, then the calls that main does not make. */
class ChangeConfigCallsTest {

    @TempDir
    static Path temp;
    static Path install;
    static List<String> configMessages;
    static List<String> netflowMessages;

    @BeforeAll
    static void runChangeConfigOnInstallOnly() throws Exception {
        // The tool edits a copy, so the resource itself stays as packaged, which the comparison
        // against resource("install") relies on.
        install = InstallFolder.copy("install", temp.resolve("install"));
        // Removing Polling.conf drives the tool down its not-found path, checked in
        // missingFileIsReportedAsNotFoundAndNotCreated.
        Files.delete(InstallFolder.file(install, "conf/OpManager/Polling.conf"));
        // The handlers must be in place before main runs, or its records are lost.
        configMessages = messages("site24x7.utility.ChangeConfig");
        netflowMessages = messages("site24x7.utility.netflow.VerifyNetFlowTemplates");
        // A single argument, so no Site24x7 source or output folder is given.
        ChangeConfig.main(new String[] { install.toString() });
    }

    @Test
    void onlyTheInstallFolderStillChangesItAndSkipsNetFlowChecks() throws Exception {
        assertEquals("1000000", xpath(install, "conf/OpManager/ehcache.xml", "//cache[@alias='PolledDataCache']//heap"));
        assertTrue(read(install, "conf/OpManager/Ping.properties").startsWith("count=4"));
        assertTrue(read(install, "conf/jarfiles.txt").endsWith("classes/site24x7utility.jar"));
        // An empty list shows that VerifyNetFlowTemplates logged nothing without source and output
        // folders; the list itself is the failure message.
        assertTrue(netflowMessages.isEmpty(), netflowMessages.toString());
        // NetFlowAppNames.xml must match the packaged resource byte for byte.
        assertEquals(read(resource("install"), "conf/netflow/NetFlowAppNames.xml"), read(install, "conf/netflow/NetFlowAppNames.xml"));
    }

    @Test
    void missingFileIsReportedAsNotFoundAndNotCreated() {
        // security-fault.xml is absent from the copied install as well, so it is reported in the
        // same words.
        assertTrue(configMessages.contains("Polling.conf not found"));
        assertTrue(configMessages.contains("security-fault.xml not found"));
        // Neither missing file is created by the run.
        assertFalse(Files.exists(InstallFolder.file(install, "conf/OpManager/Polling.conf")));
        assertFalse(Files.exists(InstallFolder.file(install, "conf/security-fault.xml")));
    }

    @Test
    void changeServerFileSetsTheWebServerConnector() throws Exception {
        // With false the connector is checked in conf/server.xml; with true the checks move to the
        // backup cs_server.xml.
        ChangeConfig.changeServerFile(false);
        assertEquals("8060 127.0.0.1", xpath(install, "conf/server.xml", "concat(//Connector/@port, ' ', //Connector/@address)"));
        ChangeConfig.changeServerFile(true);
        String backup = "server_xml_bkp/cs_server.xml";
        assertEquals("8060 127.0.0.1 8060", xpath(install, backup,
            "concat(//Connector[1]/@port, ' ', //Connector[1]/@address, ' ', //Connector[1]/@redirectPort)"));
        // The second connector has no address attribute, so concat yields "8060" plus a trailing
        // space.
        assertEquals("8060 ", xpath(install, backup, "concat(//Connector[2]/@port, ' ', //Connector[2]/@address)"));
    }

    @Test
    void addExtraParamAddsOneParamToTheUrl() throws Exception {
        ChangeConfig.addExtraParam("security.xml", "/api/json/device/listDevices");
        // The second identical call must not add another extraparam, so the count below stays at
        // 1.
        ChangeConfig.addExtraParam("security.xml", "/api/json/device/listDevices");
        assertEquals("1", xpath(install, "conf/security.xml", "count(//url[@path='/api/json/device/listDevices']/extraparam)"));
        assertEquals("100", xpath(install, "conf/security.xml", "//url[@path='/api/json/device/listDevices']/extraparam/@limit"));
        // No other url in security.xml gains an extraparam.
        assertEquals("0", xpath(install, "conf/security.xml", "count(//url[@path!='/api/json/device/listDevices']/extraparam)"));
    }

    @Test
    void changeLoggingParametersRemovesLoggerNamesAndRaisesFileCounts() throws Exception {
        ChangeConfig.changeLoggingParameters();
        String logging = "conf/OpManager/logging_parameters.conf";
        // A count of 0 means the LOGGER_NAME attribute is gone from every LOG_USER.
        assertEquals("0", xpath(install, logging, "count(//LOG_USER[@LOGGER_NAME])"));
        assertEquals("10", xpath(install, logging, "//LOG_USER[@FileName='Wmi_Jni.txt']/@FileCount"));
        assertEquals("5", xpath(install, logging, "//LOG_USER[@FileName='stdout.txt']/@FileCount"));
    }
}
