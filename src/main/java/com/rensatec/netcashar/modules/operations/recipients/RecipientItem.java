package com.rensatec.netcashar.modules.operations.recipients;

/**
 * Transfer concept ("motivo") as delivered by ConceptsOperation: the concept code is its id and
 * the description its name.
 */
public class RecipientItem {
    private String operation;
    private String concept;
    private String description;
    private String indDDJJ;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndDDJJ(String indDDJJ) {
        this.indDDJJ = indDDJJ;
    }

    public String getId() {
        return concept;
    }

    public String getName() {
        return description;
    }

    /**
     * "S" when the concept needs a sworn statement.
     */
    public String getIndDDJJ() {
        return indDDJJ;
    }
}
