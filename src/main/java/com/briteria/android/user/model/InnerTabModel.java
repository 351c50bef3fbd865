/*
 * Mutable tab descriptor with public fields for a selection flag, a title, an id and two int image
 * fields.
 */
package com.briteria.android.user.model;

import java.io.Serializable;

public class InnerTabModel implements Serializable {

    public boolean selected;
    public String tabTitle;
    public int id, tabImage, tabAnimationImage;

}
