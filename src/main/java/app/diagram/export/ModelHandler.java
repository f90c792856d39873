package app.diagram.export;

/**
 * Post-processes a loaded ElementRecord. Handlers are registered per model type.
 */
interface ModelHandler {

    /**
     * Declares no checked exceptions, so implementations must absorb their own lookup failures.
     */
    void handle(ElementRecord mp);

}
