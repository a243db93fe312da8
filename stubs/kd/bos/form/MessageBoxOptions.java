/* Stand-in of the form platform (see README): the buttons of a confirm. */
package kd.bos.form;

public enum MessageBoxOptions { YesNo, OKCancel }
