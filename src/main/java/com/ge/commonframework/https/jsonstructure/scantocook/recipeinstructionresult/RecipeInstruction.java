package com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult;

/**
 * One way of cooking a recipe on one appliance.
 */
public class RecipeInstruction {
    public String instructionId;
    public String instructionLabel;
    public String applianceId;
    public String applianceNickname;
    public String applianceType;
}
