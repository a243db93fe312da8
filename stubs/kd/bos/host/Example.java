/*
 * Example of the host's part (see README): puts three schedule bills in the store, opens the
 * schedule bill list with PayScheBillList, selects a bill of batch B1, runs "freeze", answers the
 * confirm with Yes, and prints what the page showed and the operations that ran.
 */
package kd.bos.host;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.tmc.psd.formplugin.payschebill.PayScheBillList;

public class Example {
    public static void main(String[] args) {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        String[] batchNums = {"B1", "B1", ""};
        for (int i = 0; i < batchNums.length; i++) {
            DynamicObject bill = new DynamicObject("psd_schedulebill");
            bill.set("id", 101L + i);
            bill.set("billno", "PS-00" + (i + 1));
            bill.set("batchnum", batchNums[i]);
            Store.save(bill);
        }
        Host.bind("psd_schedulebill", PayScheBillList::new);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("psd_schedulebill");
        IFormView page = Host.open(list);
        page.select(101L);
        page.invokeOperation("freeze");
        page.answerConfirm(MessageBoxResult.Yes);
        page.getShown().forEach(out::println);
        Host.operations().forEach(op -> out.println("operation: " + op.key() + " on " + op.entity() + " " + op.ids()));
    }
}
