// Stand-in for the Kingdee Cosmic platform: the size of a shown form.
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {
    private String width;
    private String height;
    private String marginLeft;
    private String marginRight;

    public void setMarginLeft(String marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(String marginRight) {
        this.marginRight = marginRight;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
