package com.zebra.sdk.common.card.graphics.barcode.enumerations;

/**
 * This Class represents available values for controlling the rotation of the barcode.
 */
public enum Rotation {
    ROTATE_0(0), /*No Rotation*/
    ROTATE_90(90), /*Rotated 90 degrees*/
    ROTATE_180(180), /*Rotated 180 degrees*/
    ROTATE_270(270); /*Rotated 270 degrees*/
    private int value;

    Rotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    private boolean compare(int intValue){
        return (this.value == intValue);
    }

    /**
     * Safe method to get rotation value; unknown values map to ROTATE_0.
     */
    public static Rotation fromInteger(int intValue){
        // Any whole turn is brought into 0..359 first, so -90 gives ROTATE_270.
        intValue = ((intValue % 360) + 360) % 360;
        for(Rotation rotation : Rotation.values()){
            if(rotation.compare(intValue)){
                return rotation;
            }
        }
        // Only quarter turns are found. Any other value, such as 45, falls back to ROTATE_0
        // instead of throwing.
        return ROTATE_0;
    }
}
