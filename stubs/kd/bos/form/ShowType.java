/* Stand-in of the form platform (see README): how a page opens. */
package kd.bos.form;

public enum ShowType { MainNewTabPage, Modal, NonModal, InContainer }
