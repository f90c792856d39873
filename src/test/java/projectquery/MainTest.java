package projectquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void rejectsMissingArgumentsUnknownCommandAndBadJson() {
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[0]));
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {"IsProjectExists"}));
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {"NoSuchCommand", "{}"}));
        assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {"IsProjectExists", "{orgId"}));
    }

    @Test
    void printsWhetherTheProjectExists() throws Exception {
        Main.main(new String[] {"PrepareSchema", "{}"});
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[] {"IsProjectExists", "{\"orgId\": 1, \"projectId\": \"never-converted\"}"});
        } finally {
            System.setOut(out);
        }
        assertEquals("false", printed.toString().trim());
    }
}
