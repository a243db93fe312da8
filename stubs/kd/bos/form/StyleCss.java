/* Stand-in of the form platform (see README): the size of a dialog. */
package kd.bos.form;

public class StyleCss {
    private String height;
    private String width;

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
