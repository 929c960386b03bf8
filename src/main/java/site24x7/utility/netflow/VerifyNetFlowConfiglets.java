/*
 * Checks the flow-export configlet templates in an OpManager XML file against a JSON baseline that
 * maps each template name to its expected command text, and logs every difference.
 * verifyConfiglets builds both file paths from two directories and then calls processFiles.
 * processFiles loads the baseline into one static map, reads the XML into a second map while
 * logging content mismatches and new names, and then runs compareFiles to report baseline names
 * that the XML lacks. The baseline must be loaded first, because the per-template checks look
 * names up in its map. Neither map is ever cleared, so a second run in the same JVM adds to the
 * entries already held.
 */
package site24x7.utility.netflow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyNetFlowConfiglets {
	
	 /**
	  * Records are logged under VerifyNetFlowTemplates' class name, not this class's name.
	  */
	 private static final Logger LOGGER = Logger.getLogger(VerifyNetFlowTemplates.class.getName());
	 /**
	  * main uses these default paths, which are relative to the working directory;
	  * verifyConfiglets replaces both of them.
	  */
	 static String BASELINE_CONFIGLETS_FILE_PATH = "resources/site24x7source/Netflow_FlowExportConfig_Baseline.json";
	 static String OPM_CONFIGLETS_FILE_PATH = "CustomTemplates12300.xml";
	 
	 /**
	  * Holds the expected command text from the JSON baseline, keyed by template name.
	  */
	 private static HashMap<String,String> baselineConfigletsMap = new HashMap<>();
	 private static HashMap<String,String> newConfigletsMap = new HashMap<>();
	 
	 /**
	  * Any Throwable is caught and logged, so the caller never sees a failure. For example, an
	  * opmFilesPath of "/opt/opm" gives "/opt/opm/conf/ncm/devicemgmt/CustomTemplates12300.xml" on
	  * Unix.
	  */
	 public static void verifyConfiglets(String opmFilesPath,String site24x7SourceFilePath)
	 {
		 try {
			 BASELINE_CONFIGLETS_FILE_PATH = site24x7SourceFilePath+File.separator+"Netflow_FlowExportConfig_Baseline.json";
			 OPM_CONFIGLETS_FILE_PATH = opmFilesPath + File.separator + "conf" + File.separator + "ncm" + File.separator + "devicemgmt" +
						File.separator +"CustomTemplates12300.xml";
		 		processFiles();
		 } catch (Throwable e) {
			    LOGGER.log(Level.SEVERE,"Exception occured in verifyConfiglets");
			    e.printStackTrace();
		 }
	 }
	 
	 /**
	  * The arguments are ignored, so the default paths are used.
	  */
	 public static void main(String[] args) {
		 	processFiles();
	 }

	private static void processFiles() {
		
		readConfigletsBaselineFile();
		readConfigletsFile();
		
		compareFiles();
		
	}

	/**
	 * Names that are new in the XML were already logged during reading; this method only reports
	 * baseline names that are absent, plus a count difference such as 5 against 6.
	 */
	private static void compareFiles() {
		try {
		
			if(baselineConfigletsMap.size() != newConfigletsMap.size()) {
				LOGGER.log(Level.INFO,"Count mismatch between Baseline and New Configlets");
			}
			
			for(String baselineName : baselineConfigletsMap.keySet()) {
				if(!newConfigletsMap.containsKey(baselineName)) {
					LOGGER.log(Level.INFO,"Configlet missing : " + baselineName);
				} 
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured in compareFiles");
		    e.printStackTrace();
		}
		
	}

	private static void readConfigletsFile() {
		try {
			// Only the Flow Export templates are collected and compared with the baseline
			Document configletsXml = VerifyNetFlowTemplates.parseFile(new File(VerifyNetFlowConfiglets.OPM_CONFIGLETS_FILE_PATH));
			NodeList list = configletsXml.getElementsByTagName("NCMTemplate");
			for (int i = 0; i < list.getLength(); i++) {
		        Node node = list.item(i);
		        if (node.getNodeType() == Node.ELEMENT_NODE) {
		            Element element = (Element) node;
		            final String name = element.getAttribute("template_name");
		            final String description = element.getAttribute("description");
		            String contents = element.getAttribute("template_contents");
		            
		            // The match is case-sensitive and checks the name for "FlowExport" and the
		            // description for either spelling.
		            if(name.contains("FlowExport") || description.contains("Flow Export") || description.contains("FlowExport")) {
		            	// Replaces entity text left in the attribute value and removes the command
		            	// wrapper tags, so that "&lt;command prompt='#'&gt;show
		            	// flow&lt;/command&gt;" becomes "show flow". Wrappers that use any other
		            	// prompt stay in the text.
		            	contents = contents.replaceAll("&#10;", "\n").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		            	contents = contents.replaceAll("<command prompt='#'>", "");
		            	contents = contents.replaceAll("<command prompt='>'>", "");
		            	contents = contents.replaceAll("</command>", "");
		            	
		            	// A later template with the same name overwrites the earlier one.
		            	newConfigletsMap.put(name, contents);
		            	
		            	if(baselineConfigletsMap.containsKey(name)) {
		            		// This is an exact string comparison, so any whitespace difference
		            		// counts as a mismatch.
		            		if(!contents.equals(baselineConfigletsMap.get(name))) {
		            			LOGGER.log(Level.INFO,"Configlet Commands Mismatch found : " + name);
		            			LOGGER.log(Level.INFO,"Configlet Commands - Existing : " + baselineConfigletsMap.get(name));
		            			LOGGER.log(Level.INFO,"Configlet Commands - New : " + newConfigletsMap.get(name));
		            		}
		            	} else {
		            		LOGGER.log(Level.INFO,"New Template present : " + name);
		            	}
		            }
		            
		        }
		    }
			LOGGER.log(Level.INFO,"New Configlets loaded : " + newConfigletsMap.size());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured in readApplicationsFile");
		    e.printStackTrace();
		}
		
	}

	private static void readConfigletsBaselineFile() {
		try {
			// If the file is missing, the exception is caught and the map stays empty, so every
			// XML template is then logged as new.
			final String baselineFile = new String (Files.readAllBytes( Paths.get(VerifyNetFlowConfiglets.BASELINE_CONFIGLETS_FILE_PATH)));
			final JSONObject baselineJson = new JSONObject(baselineFile);
			
			Iterator<String> itr = baselineJson.keys();
			while(itr.hasNext()) {
				String name = itr.next();
				// If any entry throws an exception, the loop ends, and the entries already put
				// stay in the map.
				String content = baselineJson.getString(name);
				baselineConfigletsMap.put(name, content);
			}
			LOGGER.log(Level.INFO,"Baseline Configlets loaded : " + baselineConfigletsMap.size());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured in readConfigletsBaselineFile");
		    e.printStackTrace();
		}
	}
}
