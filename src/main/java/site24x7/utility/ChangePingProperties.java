/*
 * Raises the ping count settings in Ping.properties files under an install root: the
 * conf/OpManager copy first, then the html copy in each ancillary subdirectory. Each file is read
 * whole, patched by substring replacement and rewritten, with errors logged per file.
 */
package site24x7.utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangePingProperties {
	
	 private static final Logger LOGGER = Logger.getLogger(ChangeConfig.class.getName());

	public static void main(String[] args) {
		changeFiles("E:\\Site24x7OnPremisePoller\\NetworkPlus\\");
	}
	
	public static void changeFiles(String initialPath) {
		
		String filePath = initialPath + File.separator + "conf" + File.separator + "OpManager" + File.separator + "Ping.properties";
		modifyPingProperties(filePath);
	
		String rootFolder = initialPath + File.separator + "ancillary";
		try {
			File folder = new File(rootFolder);
			// If ancillary is missing, list returns null and the loop's exception lands in the
			// catch below, after the conf file is already done.
			String[] subFolders = folder.list();
			
			for(String name : subFolders) {
				String subFolderName = rootFolder + File.separator + name;
				File subFolder = new File(subFolderName);
				
				if(subFolder.isDirectory()) {
					modifyPingProperties(subFolderName + File.separator + "html" + File.separator + "Ping.properties");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.INFO,"Exception occured in change");
		
		}
		
	}
	
	private static void modifyPingProperties(String filePath){
		try {
			LOGGER.log(Level.INFO,"Going to modify file : " + filePath);
			Path path = Paths.get(filePath);
			String fileContent = new String(Files.readAllBytes(path));
		
			// Matching is by substring, so count=25 would also become count=45, while
			// failureCount=2 is not hit because of its capital C.
			if(fileContent.contains("count=2")){
				fileContent = fileContent.replace("count=2", "count=4");
			}
		
			if(fileContent.contains("successCount=1")){
				fileContent = fileContent.replace("successCount=1", "successCount=4");
			}
		
			if(fileContent.contains("failureCount=2")){
				fileContent = fileContent.replace("failureCount=2", "failureCount=4");
			}
		
			// The file is rewritten even when no key matched.
			Files.write(path, fileContent.getBytes()); 
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.INFO,"Exception occured in modifyPingProperties for : " + filePath);
		}
	}

}
