/* Stand-in of the form platform (see README): the status a bill page opens in. */
package kd.bos.bill;

public enum BillOperationStatus { ADDNEW, EDIT, VIEW }
