/*
 * Holds a label, an array of input values, and a slots array of the same length.
 */
package app.model;

public class StringTable {
    private String[] slots;
    private String   label;
    private String[] inputValues;

    public String[] getSlots() {
        return slots;
    }

    public String[] getInputValues() {
        return inputValues;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Replaces slots with a fresh all-null array of matching length, discarding earlier slot
     * contents.
     */
    public void setInputValues(String[] inputValues) {
        this.inputValues = inputValues;
        slots = new String[inputValues.length];
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
