package com.duapps.ad.video;

/**
 * How a shown ad ended: watched to the end or not, clicked or not.
 */
public class AdResult {
    private final boolean successfulView;
    /**
     * clicked has no getter; it appears only in toString.
     */
    private final boolean clicked;

    public AdResult(boolean successfulView, boolean clicked) {
        this.successfulView = successfulView;
        this.clicked = clicked;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }

    @Override
    public String toString() {
        return "AdResult[successfulView=" + successfulView + ", clicked=" + clicked + "]";
    }
}
