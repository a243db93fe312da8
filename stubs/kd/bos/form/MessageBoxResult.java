/* Stand-in of the form platform (see README): the answer to a confirm; OK answers Yes. */
package kd.bos.form;

public enum MessageBoxResult { Yes, No, Cancel }
