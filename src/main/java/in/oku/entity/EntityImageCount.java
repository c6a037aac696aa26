/*
 * Holds an image count together with a visibility state for showing that count.
 */
package in.oku.entity;

import in.oku.enums.ImgCountVisibilityStateEnum;

public class EntityImageCount {
    private int noOfImage;
    private ImgCountVisibilityStateEnum sv;

    public int getNoOfImage() {
        return noOfImage;
    }

    public void setNoOfImage(int noOfImage) {
        this.noOfImage = noOfImage;
    }

    /**
     * Never returns null: an unset state reads as NOT_SHOW, while the field itself may remain
     * null.
     */
    public ImgCountVisibilityStateEnum getSv() {
        return sv == null ? ImgCountVisibilityStateEnum.NOT_SHOW : sv;
    }

    public void setSv(ImgCountVisibilityStateEnum sv) {
        this.sv = sv;
    }
}
