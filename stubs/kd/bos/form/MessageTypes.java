/* Stand-in of the form platform (see README): the kind of a message. */
package kd.bos.form;

public enum MessageTypes { Default }
