package explorer.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs the generator as its README use does: in a folder holding resources/explorer_ui_schema/model.json.
 */
class MetadataGeneratorTest {
    @TempDir
    Path dir;

    @Test
    void writesALinkForEachKindOfProperty() throws Exception {
        Path schema = Files.createDirectories(dir.resolve("resources/explorer_ui_schema"));
        Files.createDirectories(dir.resolve("resources/metadata"));
        Files.copy(Paths.get("src/main/resources/explorer_ui_schema/model.json"), schema.resolve("model.json"));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MetadataGenerator.class.getName())
                .directory(dir.toFile()).redirectOutput(new File(dir.toFile(), "out.txt")).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        JsonObject metadata = JsonParser.parseString(Files.readString(dir.resolve("resources/metadata/metadata.json"))).getAsJsonObject();

        assertEquals("[{\"linkType\":\"parent\"},{\"linkType\":\"children\"},{\"linkType\":\"relationships\",\"allowModelTypes\":[\"Generalization\",\"Association\"]}]",
                metadata.getAsJsonObject("Class").get("links").toString());
        assertEquals(true, metadata.getAsJsonObject("Class").get("isComposite").getAsBoolean());
        // A reference to one model, a reference to several, and the exclusion of Package from the
        // associations with a Note.
        assertEquals("{\"linkType\":\"modelRef\",\"propertyName\":\"type\",\"propertyDisplayName\":\"Type\",\"allowModelTypes\":[\"Class\"]}",
                metadata.getAsJsonObject("Attribute").getAsJsonArray("links").get(1).toString());
        assertEquals("[{\"linkType\":\"parent\"},{\"linkType\":\"modelRefs\",\"propertyName\":\"importedPackages\",\"propertyDisplayName\":\"Imported Packages\","
                + "\"allowModelTypes\":[\"Package\"]},{\"linkType\":\"children\"},{\"linkType\":\"relationships\",\"allowModelTypes\":[]}]",
                metadata.getAsJsonObject("Package").get("links").toString());
        assertEquals("[{\"linkType\":\"modelRef\",\"propertyName\":\"fromModel\",\"propertyDisplayName\":\"From\",\"allowModelTypes\":[\"Class\",\"Actor\",\"UseCase\"]},"
                + "{\"linkType\":\"modelRef\",\"propertyName\":\"toModel\",\"propertyDisplayName\":\"To\",\"allowModelTypes\":[\"Class\",\"Actor\",\"UseCase\"]}]",
                metadata.getAsJsonObject("Generalization").get("links").toString());
    }
}
