// Stand-in for the modelling tool's engine: a node text that cannot be parsed (also called
// app.parse.ConversionException by the callers).
package core.parser;

public class NodeParseException extends Exception {
    public NodeParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
