/*
 * Holds one visibility flag, false until setIsVisible changes it.
 */
package com.elvitec.osiris;

public class VisibilityManager {

   private boolean isVisible = false;

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

}
