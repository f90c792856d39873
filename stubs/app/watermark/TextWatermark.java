// Stands in for the modelling tool's text watermark, which the renderer writes on every image.
package app.watermark;

public class TextWatermark {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
