package site24x7.utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/** Lays out the test install folders from src/test/resources and reads back what the tool wrote. */
class InstallFolder {

    // strong references, so that the loggers with their handlers are not collected before the tool uses them
    private static final List<Logger> LOGGERS = new ArrayList<>();

    static Path resource(String name) throws Exception {
        // The leading "/" makes the name absolute on the classpath. The resource must be a folder
        // on the file system.
        return Paths.get(InstallFolder.class.getResource("/" + name).toURI());
    }

    static Path copy(String resource, Path target) throws Exception {
        Path source = resource(resource);
        // Files.walk gives a folder before its contents, so every folder is created before its
        // files are copied.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The target is resolved from a string, not a Path, because the resource and the
                // target may be on different file systems.
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // REPLACE_EXISTING lets a copy overwrite a folder that already holds files.
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target;
    }

    static Path file(Path root, String relativePath) {
        // Paths are written with "/" in the tests and mapped to the platform separator here.
        return root.resolve(relativePath.replace("/", File.separator));
    }

    static String read(Path root, String relativePath) throws Exception {
        return new String(Files.readAllBytes(file(root, relativePath)), StandardCharsets.UTF_8);
    }

    /** The string value of an XPath expression on one of the install's XML files. */
    static String xpath(Path root, String relativePath, String expression) throws Exception {
        // A missing node or attribute gives "", not an exception.
        return XPathFactory.newInstance().newXPath().evaluate(expression,
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(root, relativePath).toFile()));
    }

    /** Collects the formatted messages that the named logger writes from now on. */
    static List<String> messages(String loggerName) {
        List<String> messages = new ArrayList<>();
        SimpleFormatter formatter = new SimpleFormatter();
        Logger logger = Logger.getLogger(loggerName);
        LOGGERS.add(logger);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // formatMessage substitutes parameters without adding a time or level, so tests
                // can match the exact text.
                messages.add(formatter.formatMessage(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return messages;
    }
}
