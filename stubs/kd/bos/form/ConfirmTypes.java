/* Stand-in of the form platform (see README): the kind of a confirm. */
package kd.bos.form;

public enum ConfirmTypes { Default }
